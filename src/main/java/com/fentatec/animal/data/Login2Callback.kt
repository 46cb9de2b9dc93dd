package com.fentatec.animal.data

import com.blankj.utilcode.util.d_2
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.User
import com.fentatec.animal.utils.http.callback.StringCallback
import h5.a_2
import z1.g_2

class Login2Callback(private val method: (success: Boolean, result: ApiResult<User>?) -> Unit) :
    StringCallback {
    override fun onFailure(t: Throwable) {
        method(false, null)
        d_2.k("onFailure: ${t.message}")
    }

    override fun onSuccess(string: String) {
        val type = object : a_2<ApiResult<User>>() {}
        val apiResult:ApiResult<User> = g_2.e(string, type.type)
        // only the outcome is logged; the result carries the session token
        d_2.i("onSuccess: ${apiResult.success}")
        method(apiResult.success, apiResult)
    }
}
