package com.fentatec.animal.models.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Patch status (GET_SYS_STATUS 0x11 / SYS_STATUS 0x82)
 */
class SysStatus : Parsable {
    /** 0-4 level, 6 charging, 7 full */
    var battery = 0
    /** bit 0, bit 1: the leads attached (3 both, 1 for the single-lead 311V) */
    var channelStatus = 0
    /** 0 out of the box, else in its charging box */
    var dock = 0
    /** 0 idle, 1 recording */
    var record = 0
    /** storage in minutes */
    var storage = 0
    /** free storage in minutes */
    var remain = 0

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        battery = buffer.get().toInt()
        channelStatus = buffer.get().toInt()
        dock = buffer.get().toInt()
        record = buffer.get().toInt()
        storage = buffer.int
        remain = buffer.int
        return true
    }

    override fun toBytes(type: Int): ByteArray = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder())
        .put(battery.toByte()).put(channelStatus.toByte()).put(dock.toByte()).put(record.toByte())
        .putInt(storage).putInt(remain).array()

    override fun bytes(type: Int) = 12

    override fun toString() =
        "SysStatus(battery=$battery, channelStatus=$channelStatus, dock=$dock, record=$record, storage=$storage, remain=$remain)"
}
