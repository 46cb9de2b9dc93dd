/*
 * Maps the extended pet record to and from a fixed 184-byte block. parse reads the fields in
 * declaration order from the buffer's current position. toBytes writes them in the same order into
 * a native-order buffer sized by bytes(). Text fields are zero-padded to fixed widths, and longer
 * text is cut to the width.
 */
package com.fentatec.animal.models.ble

import com.fentatec.animal.utils.getText
import com.fentatec.animal.utils.putText
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Extended pet fields on the patch (SET_EXTEND 0x4A / GET_EXTEND 0x49)
 */
class PExtend : Parsable {
    var recordId = ""
    var doctor = ""
    var patientId = ""
    var firstName = ""
    var lastName = ""
    var species = 0
    var breeds = ""
    var type = 0
    /** 0 dynamic, 1 short-time */
    var checkType = 0
    var postcode = ""

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        recordId = buffer.getText(16)
        doctor = buffer.getText(32)
        patientId = buffer.getText(20)
        firstName = buffer.getText(32)
        lastName = buffer.getText(32)
        species = buffer.int
        breeds = buffer.getText(32)
        this.type = buffer.get().toInt()
        checkType = buffer.get().toInt()
        // Two unused bytes between checkType and postcode are skipped on read and written as 0, so
        // both directions stay aligned.
        buffer.short
        postcode = buffer.getText(12)
        return true
    }

    override fun toBytes(type: Int): ByteArray = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder())
        .putText(recordId, 16).putText(doctor, 32).putText(patientId, 20).putText(firstName, 32)
        .putText(lastName, 32).putInt(species).putText(breeds, 32).put(this.type.toByte())
        .put(checkType.toByte()).putShort(0).putText(postcode, 12).array()

    /**
     * 16+32+20+32+32 text, 4 species, 32 breeds, 1 type, 1 checkType, 2 unused and 12 postcode
     * give 184.
     */
    override fun bytes(type: Int) = 184

    override fun toString() =
        "PExtend(recordId=$recordId, firstName=$firstName, species=$species, breeds=$breeds, checkType=$checkType)"
}
