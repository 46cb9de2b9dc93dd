/*
 * Reads and writes the medication note as one zero-padded 128-byte text field, cutting longer
 * text. toString prints the runtime class name, so a subclass logs under its own name.
 */
package com.fentatec.animal.models.ble

import com.fentatec.animal.utils.getText
import com.fentatec.animal.utils.putText
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Medication text (SET_MEDICINE 0x46 / MEDICINE 0x45)
 */
open class PMedicine : Parsable {
    var info = ""

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        info = buffer.getText(128)
        return true
    }

    override fun toBytes(type: Int): ByteArray =
        ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder()).putText(info, 128).array()

    override fun bytes(type: Int) = 128

    override fun toString() = "${javaClass.simpleName}(info=$info)"
}
