package com.fentatec.animal.ui.activity

import com.fentatec.animal.data.BleRepository

class ConfirmDeviceOffCallback(private val activity: RealtimeEcgActivity) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            // 关闭弹窗后再关闭设备
            activity.popupView?.u()
            activity.isDeviceOff = true
            BleRepository.deviceOff()
            activity.isShowingDialog = false
        }
    }
}
