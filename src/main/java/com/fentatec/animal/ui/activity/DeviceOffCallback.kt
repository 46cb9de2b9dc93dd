/*
 * On true, closes the activity's drawer popup, marks it connecting, calls BleRepository.deviceOff
 * and clears dismissedByUser; false does nothing.
 */
package com.fentatec.animal.ui.activity

import com.fentatec.animal.data.BleRepository

/**
 * 点击了关闭设备开关
 */
class DeviceOffCallback(private val activity: DynamicEcgActivity) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        if (on) {
            activity.drawerPopupView?.dismiss()

            activity.connecting = true

            BleRepository.deviceOff()

            activity.dismissedByUser = false
        }
    }
}
