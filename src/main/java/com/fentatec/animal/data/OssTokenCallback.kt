/*
 * Passes an OSS token response straight to the caller with its own success flag, without the login
 * callbacks' checks; transport errors arrive as false with null and are logged.
 */
package com.fentatec.animal.data

import com.blankj.utilcode.util.LogUtils
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.OssToken
import com.fentatec.animal.utils.http.callback.ResponseCallback

class OssTokenCallback(private val method: (success: Boolean, result: ApiResult<OssToken>?) -> Unit): ResponseCallback<ApiResult<OssToken>>{
    override fun onSuccess(t: ApiResult<OssToken>) {
        method(t.success, t)
    }

    override fun onFailure(t: Throwable) {
        method(false, null)
        LogUtils.e("-------------> onFailure: ${t.message}")
    }
}
