/*
 * Holds the MCU and BLE firmware version strings as two zero-padded 16-byte text fields, read and
 * written in that order. The class is open, so subclasses can reuse this 32-byte layout.
 */
package com.fentatec.animal.models.ble

import com.fentatec.animal.utils.getText
import com.fentatec.animal.utils.putText
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Firmware versions (GET_SYS_VERSION 0x19 / SYS_VERSION 0x89)
 */
open class SysVersion : Parsable {
    var mcuVersion = ""
    var bleVersion = ""

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        mcuVersion = buffer.getText(16)
        bleVersion = buffer.getText(16)
        return true
    }

    override fun toBytes(type: Int): ByteArray = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder())
        .putText(mcuVersion, 16).putText(bleVersion, 16).array()

    override fun bytes(type: Int) = 32

    override fun toString() = "SysVersion(mcuVersion=$mcuVersion, bleVersion=$bleVersion)"
}
