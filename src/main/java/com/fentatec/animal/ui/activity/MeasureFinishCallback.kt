/*
 * Handles the end of an ECG measurement. On success it shows a loading dialog and uploads the
 * record. Otherwise it clears queued packets, resets the shared recording flags and reopens the
 * report popup.
 */
package com.fentatec.animal.ui.activity

import com.fentatec.animal.R
import com.fentatec.animal.utils.DialogV3Util

class MeasureFinishCallback(
    private val activity: EcgMeasureActivity
) : (Boolean, Int) -> Unit {
    override fun invoke(finished: Boolean, language: Int) {
        if (finished) {
            activity.jumped = false
            DialogV3Util.showLoading(
                activity.appCompatActivity,
                activity.appContext.getString(R.string.generate_result)
            )
            activity.uploadEcgRecord(language)
        } else {
            // Both branches clear jumped before doing anything else.
            activity.jumped = false
            activity.ecgPackQueue.clear()
            EcgMeasureActivity.recordingStopped = false
            EcgMeasureActivity.popupAllowed = true
            activity.showReportPopup()
        }
    }
}
