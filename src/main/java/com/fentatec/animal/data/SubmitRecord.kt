package com.fentatec.animal.data

import api.ReportApi
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.fentatec.animal.R
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.SubmitResult
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.RetrofitUtils
import com.fentatec.animal.utils.http.callback.ResponseCallback
import okhttp3.RequestBody.Companion.toRequestBody

val submitRecord =
    { entity: String, callback: (Boolean, ApiResult<SubmitResult>?) -> Unit ->
        if (NetworkUtils.isConnected()) {
            val call = RetrofitManager.getInstance()
                .retrofit.create(ReportApi::class.java)
                .submitRecord(entity.toRequestBody())
            RetrofitUtils.executeAsync(
                call,
                object : ResponseCallback<ApiResult<SubmitResult>> {
                    override fun onFailure(t: Throwable) {
                        LogUtils.e("---------------> onFailure: ${t.message}")
                        callback.invoke(false, null)
                    }

                    override fun onSuccess(apiResult: ApiResult<SubmitResult>) {
                        callback.invoke(apiResult.success, apiResult)
                    }
                })
        } else {
            callback.invoke(false, null)
            ToastUtils.showShort(R.string.prompt_no_network)
        }
    }
