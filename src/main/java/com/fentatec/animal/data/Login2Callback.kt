/*
 * Parses a raw login response string into ApiResult<User> and forwards its success flag and the
 * parsed result; transport errors reach the caller as false with null.
 */
package com.fentatec.animal.data

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.User
import com.fentatec.animal.utils.http.callback.StringCallback
import com.google.gson.reflect.TypeToken

class Login2Callback(private val method: (success: Boolean, result: ApiResult<User>?) -> Unit) :
    StringCallback {
    override fun onFailure(t: Throwable) {
        method(false, null)
        LogUtils.e("onFailure: ${t.message}")
    }

    override fun onSuccess(string: String) {
        // An anonymous TypeToken subclass keeps the User type argument that erasure would drop
        // from a class literal.
        val type = object : TypeToken<ApiResult<User>>() {}
        val apiResult:ApiResult<User> = GsonUtils.fromJson(string, type.type)
        // only the outcome is logged; the result carries the session token
        LogUtils.i("onSuccess: ${apiResult.success}")
        method(apiResult.success, apiResult)
    }
}
