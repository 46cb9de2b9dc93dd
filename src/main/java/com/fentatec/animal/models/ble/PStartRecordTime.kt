package com.fentatec.animal.models.ble

import java.nio.ByteBuffer

/**
 * Start time of a record (SET_START_RECORD_TIME 0x44 / START_RECORD_TIME 0x43), packed as SysTime
 */
class PStartRecordTime : Parsable {
    var time: Long = 0L

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        time = SysTime.unpack(buffer.int)
        return true
    }

    override fun toBytes(type: Int): ByteArray = SysTime(time).toBytes(type)

    override fun bytes(type: Int) = 4

    override fun toString() = "PStartRecordTime(time=$time)"
}
