/*
 * Turns a logoff response into the caller's callback: only a result whose success flag is true is
 * passed on, while a failed body or a transport error both arrive as false with null.
 */
package com.fentatec.animal.data

import com.blankj.utilcode.util.LogUtils
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.utils.http.callback.ResponseCallback

class LogOffCallback(private val method: (success: Boolean, result: ApiResult<String>?) -> Unit): ResponseCallback<ApiResult<String>> {
    override fun onSuccess(t: ApiResult<String>) {
        if (t.success) {
            method(t.success, t)
        } else {
            method(false, null)
        }
    }

    override fun onFailure(t: Throwable) {
        method(false, null)
        LogUtils.e("onFailure: ${t.message}")
    }
}
