/*
 * Forwards FastBle write outcomes to BleRepository's current gattCallback, passing on only the
 * written bytes and dropping the current and total packet counts.
 */
package com.fentatec.animal.data

import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException

class WriteResultCallback : BleWriteCallback() {
    override fun onWriteFailure(exception: BleException) {
        BleRepository.gattCallback?.onWriteFailure(exception)
    }

    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
        BleRepository.gattCallback?.onWriteSuccess(justWrite)
    }
}
