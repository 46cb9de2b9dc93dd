package com.fentatec.animal.data

import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

/**
 * Device events that BleRepository reports to the screen registered with BleRepository.setGattCallBack(..)
 */
interface GattStateCallback {

    /** connected (status from the GATT connection), or 500 when the connection failed */
    fun onConnectStatus(status: Int, bleDevice: BleDevice)

    fun onDisconnected(isActiveDisConnected: Boolean, device: BleDevice)

    /** notifications on (true): the device is ready for commands */
    fun onNotifyResult(success: Boolean)

    /** bytes notified by the device */
    fun onNotifyData(data: ByteArray)

    fun onNotifyFailure() {}

    fun onWriteFailure(exception: BleException) {}

    fun onWriteSuccess(data: ByteArray) {}
}
