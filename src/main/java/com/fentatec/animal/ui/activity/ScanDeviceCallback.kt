/*
 * On confirmation opens PetInfoActivity with the given mode and "SCAN_DEVICE"; on refusal only
 * clears the activity's jumped flag.
 */
package com.fentatec.animal.ui.activity

class ScanDeviceCallback(private val activity: EcgMeasureActivity, private val mode: String) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            PetInfoActivity.start(activity.mContext, mode, "SCAN_DEVICE")
        } else {
            activity.jumped = false
        }
    }
}
