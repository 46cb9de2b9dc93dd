/*
 * Acts as a boolean callback: on true it shows a loading dialog over the pet info screen and asks
 * BleRepository to erase device storage; on false it does nothing.
 */
package com.fentatec.animal.ui.activity

import com.blankj.utilcode.util.LogUtils
import com.fentatec.animal.R
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.utils.DialogV3Util

class EraseConfirmCallback(private val activity: PetInfoActivity) : Function1<Boolean, Unit> {

    override fun invoke(v: Boolean) {
        onEraseConfirmed(v)
    }

    fun onEraseConfirmed(confirm: Boolean) {
        if (confirm) {
            LogUtils.i("--------------------->擦除存储")
            DialogV3Util.showLoading(
                this.activity.appCompatActivity,
                activity.appContext.getString(R.string.clear_device_data)
            )
            BleRepository.eraseStorage()
        }
    }
}
