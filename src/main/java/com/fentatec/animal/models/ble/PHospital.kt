/*
 * Maps the hospital stay to and from four zero-padded text fields of 32, 16, 20 and 32 bytes.
 * parse reads them and toBytes writes them in that order, into a native-order buffer.
 */
package com.fentatec.animal.models.ble

import com.fentatec.animal.utils.getText
import com.fentatec.animal.utils.putText
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Hospital stay (SET_HOSPITAL 0x40 / HOSPITAL 0x39)
 */
class PHospital : Parsable {
    var department = ""
    var sickbedNo = ""
    var patientNo = ""
    var staff = ""

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        department = buffer.getText(32)
        sickbedNo = buffer.getText(16)
        patientNo = buffer.getText(20)
        staff = buffer.getText(32)
        return true
    }

    override fun toBytes(type: Int): ByteArray = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder())
        .putText(department, 32).putText(sickbedNo, 16).putText(patientNo, 20).putText(staff, 32).array()

    /**
     * 32 + 16 + 20 + 32 = 100, which must match the widths used in parse and toBytes.
     */
    override fun bytes(type: Int) = 100

    override fun toString() = "PHospital(department=$department, sickbedNo=$sickbedNo, patientNo=$patientNo)"
}
