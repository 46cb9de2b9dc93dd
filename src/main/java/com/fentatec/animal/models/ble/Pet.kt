/*
 * Maps the pet record to and from a fixed 68-byte native-order block. parse and toBytes walk the
 * same fields in the same order, with text zero-padded to 32 and 20 bytes.
 */
package com.fentatec.animal.models.ble

import com.fentatec.animal.utils.getText
import com.fentatec.animal.utils.putText
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Pet on the patch (SET_PET_INFO 0x36 / PATIENT 0x35)
 */
class Pet : Parsable {
    var name = ""
    var gender = 2
    var ageY = 0
    var ageM = 0
    var weight = 0f
    var idCard = ""
    var birthday = 0L

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        name = buffer.getText(32)
        gender = buffer.get().toInt()
        ageY = buffer.get().toInt()
        ageM = buffer.get().toInt()
        // One unused byte after ageM is written as 0, so weight starts at offset 36.
        buffer.get()
        weight = buffer.float
        idCard = buffer.getText(20)
        birthday = buffer.long
        return true
    }

    override fun toBytes(type: Int): ByteArray = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder())
        .putText(name, 32).put(gender.toByte()).put(ageY.toByte()).put(ageM.toByte()).put(0)
        .putFloat(weight).putText(idCard, 20).putLong(birthday).array()

    /**
     * 32 name + 4 single bytes + 4 weight + 20 idCard + 8 birthday = 68.
     */
    override fun bytes(type: Int) = 68

    override fun toString() = "Pet(name=$name, gender=$gender, ageY=$ageY, ageM=$ageM, weight=$weight, birthday=$birthday)"
}
