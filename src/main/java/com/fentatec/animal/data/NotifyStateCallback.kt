/*
 * Forwards FastBle notification events to whatever gattCallback BleRepository holds at that
 * moment. When that callback is null, the events are dropped.
 */
package com.fentatec.animal.data

import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.exception.BleException

open class NotifyStateCallback : BleNotifyCallback() {


    override fun onCharacteristicChanged(data: ByteArray) {
        BleRepository.gattCallback?.onNotifyData(data)
    }

    override fun onNotifyFailure(exception: BleException?) {
        BleRepository.gattCallback?.onNotifyResult(false)
    }

    override fun onNotifySuccess() {
        BleRepository.gattCallback?.onNotifyResult(true)
    }
}
