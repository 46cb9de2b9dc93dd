/*
 * Acts only on confirmation: dismisses the tips popup, marks the activity disconnected, switches
 * the device off through BleRepository, then clears jumped.
 */
package com.fentatec.animal.ui.activity

import com.fentatec.animal.data.BleRepository

class ConfirmDeviceOffCallback(private val activity: EcgMeasureActivity) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            // 关闭弹窗后再关闭设备
            activity.tipsAlertPopup?.dismiss()
            activity.isDisConnected = true
            BleRepository.deviceOff()
            activity.jumped = false
        }
    }
}
