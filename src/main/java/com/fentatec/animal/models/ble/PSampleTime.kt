/*
 * Carries the record length in hours as a 16-bit value.
 */
package com.fentatec.animal.models.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Record length in hours (SET_SAMPLE_TIME 0x42 / SAMPLE_TIME 0x41)
 */
class PSampleTime : Parsable {
    var hours: Short = 0

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        hours = buffer.short
        return true
    }

    override fun toBytes(type: Int): ByteArray =
        ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder()).putShort(hours).array()

    /**
     * hours fills only the first 2 of these 4 bytes. toBytes leaves the last two at 0 from
     * allocation, and parse never reads them.
     */
    override fun bytes(type: Int) = 4

    override fun toString() = "PSampleTime(hours=$hours)"
}
