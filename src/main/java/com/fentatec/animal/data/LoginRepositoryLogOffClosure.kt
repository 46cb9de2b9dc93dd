/*
 * Singleton function object that sends the logoff request asynchronously when the device is
 * connected, letting LogOffCallback deliver the result; offline, it fails immediately without any
 * request.
 */
package com.fentatec.animal.data

import android.content.Context
import api.ApiService
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.fentatec.animal.R
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.RetrofitUtils

/**
 * des 注销
 */
internal object LoginRepositoryLogOffClosure : (Context, (Boolean, ApiResult<String>?) -> Unit) -> Unit {
    override operator fun invoke(context: Context, method: (success: Boolean, result: ApiResult<String>?) -> Unit) {
        if(NetworkUtils.isConnected()){
            val serveApi =
                RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
            val call = serveApi.logoff()
            RetrofitUtils.executeAsync(call, LogOffCallback(method))
        }else{
            // The caller hears of the failure synchronously, and then a short no-network toast is
            // shown.
            method(false, null)
            ToastUtils.showShort(context.getString(R.string.prompt_no_network))
        }
    }
}
