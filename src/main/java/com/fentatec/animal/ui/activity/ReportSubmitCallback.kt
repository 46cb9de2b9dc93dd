/*
 * Completes a report submission. Either way it hides the dialog. On success it deletes the raw and
 * zipped files and opens the result screen. On failure it clears the ECG buffers and shows a
 * toast.
 */
package com.fentatec.animal.ui.activity

import com.blankj.utilcode.util.ToastUtils
import com.fentatec.animal.R
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.SubmitResult
import com.fentatec.animal.utils.DialogV3Util
import com.blankj.utilcode.util.FileUtils

class ReportSubmitCallback(
    private val path: String,
    private val zipPath: String,
    private val activity: EcgMeasureActivity,
    private val language: Int
) : (Boolean, ApiResult<SubmitResult>?) -> Unit {
    override fun invoke(stored: Boolean, response: ApiResult<SubmitResult>?) {
        if (stored) {
            DialogV3Util.dialogHide()
            FileUtils.delete(path)
            FileUtils.delete(zipPath)
            // A null response skips the result screen. A non-null one needs mPetListItem and data
            // to be set, because !! throws otherwise.
            response?.let { apiResult ->
                EcgResultActivity.show(
                    activity.appContext,
                    activity.mPetListItem!!,
                    apiResult.data!!,
                    language
                )
            }
        } else {
            DialogV3Util.dialogHide()
            EcgMeasureActivity.clearEcgBuffers()
            ToastUtils.showShort(activity.appContext.getString(R.string.generate_report_fail))
        }
    }
}
