/*
 * Handles a typed login response, storing the returned token in RetrofitManager before the
 * caller's callback runs; an unsuccessful body is still passed on, while transport errors give
 * null.
 */
package com.fentatec.animal.data

import com.blankj.utilcode.util.LogUtils
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.User
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.callback.ResponseCallback

/**
 * des 登录回调
 */
class LoginCallback(private val method: (success: Boolean, result: ApiResult<User>?) -> Unit) :
    ResponseCallback<ApiResult<User>> {
    override fun onSuccess(t: ApiResult<User>) {
        if (t.success) {
            // Skipped when data is null; the caller is still notified.
            t.data?.let { RetrofitManager.setToken(it.token) }
            method(t.success, t)
        } else {
            method(false, t)
        }
    }

    override fun onFailure(t: Throwable) {
        method(false, null)
        LogUtils.e("onFailure: ${t.message}")
    }
}
