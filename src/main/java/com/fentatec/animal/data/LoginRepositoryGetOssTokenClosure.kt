/*
 * Singleton function object that starts an asynchronous fetch of the OSS token through the
 * ApiService Retrofit interface, with OssTokenCallback relaying the outcome to the supplied
 * callback.
 */
package com.fentatec.animal.data

import api.ApiService
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.OssToken
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.RetrofitUtils

/**
 * des oss认证
 */
internal object LoginRepositoryGetOssTokenClosure : ((Boolean, ApiResult<OssToken>?) -> Unit) -> Unit {
    override operator fun invoke(method: (success: Boolean, result: ApiResult<OssToken>?) -> Unit) {
        // A new service proxy is created on every call.
        val serveApi = RetrofitManager.getInstance().retrofit.create(
            ApiService::class.java
        )
        val call = serveApi.getOssToken()
        RetrofitUtils.executeAsync(call, OssTokenCallback(method))
    }
}
