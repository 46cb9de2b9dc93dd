/*
 * On a confirmed tip, it closes the popup, marks the activity disconnected, turns the device off
 * and clears jumped. A decline does nothing.
 */
package com.fentatec.animal.ui.activity

import com.fentatec.animal.data.BleRepository

class PopupConfirmCallback(
    private val activity: EcgMeasureActivity
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            activity.tipsAlertPopup?.dismiss()
            activity.isDisConnected = true
            BleRepository.deviceOff()
            activity.jumped = false
        }
    }
}
