package com.fentatec.animal.data

import api.ReportApi
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.fentatec.animal.R
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.ui.activity.LoginActivity
import com.fentatec.animal.ui.activity.MainActivity
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.RetrofitUtils
import com.fentatec.animal.utils.http.callback.ResponseCallback
import com.fentatec.animal.utils.JsonUtils
import okhttp3.RequestBody.Companion.toRequestBody

val updateReadState =
    { recordId: Int, callback: (Boolean, ApiResult<String>?) -> Unit ->
        val query = mapOf(
            "recordId" to recordId
        )
        if (NetworkUtils.isConnected()) {
            val call = RetrofitManager.getInstance().retrofit.create(ReportApi::class.java)
                .updateReadState(JsonUtils.toJson(query).toRequestBody())
            RetrofitUtils.executeAsync(call, object : ResponseCallback<ApiResult<String>> {
                override fun onFailure(t: Throwable) {
                    callback.invoke(false, null)
                    LogUtils.e("---------------> onFailure: ${t.message}")
                }

                override fun onSuccess(apiResult: ApiResult<String>) {
                    if (!apiResult.success) {
                        if (apiResult.code == "401" || apiResult.code == "402") {
                            try {
                                ActivityUtils.startActivity(LoginActivity::class.java)
                                ActivityUtils.finishActivity(MainActivity::class.java) //跳转到界面后，最后销毁此界面
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            callback.invoke(false, null)
                        }
                    } else {
                        callback.invoke(true, apiResult)
                    }
                }
            })
        } else {
            callback.invoke(false, null)
            ToastUtils.showShort(R.string.prompt_no_network)
        }
    }
