/*
 * Wraps an OSS client bound to one bucket and exposes downloads and uploads as RxJava Single or
 * Observable streams. `init` must run before `instance` or `ossToken` is read. It stores the
 * token, builds an OSSClient on the token's endpoint and publishes the singleton. The client's
 * credential provider gets fresh credentials by POSTing to the server with the caller's
 * Authorization token, and falls back to an all-empty token on any failure. Object keys are built
 * with `getObjectKey`, then passed to `download`, `upload` or `uploadWithProgress`.
 */
package com.fentatec.animal.data

import android.annotation.SuppressLint
import android.content.Context
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.OssToken
import com.fentatec.animal.models.RxOssCallback
import com.fentatec.animal.utils.http.RetrofitManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.blankj.utilcode.util.GsonUtils

class RxOssClient private constructor(
    private val oss: OSS,
    private val bucketName: String
) {

    companion object {

        /**
         * Holds the token given to `init`. Credential refreshes do not update it, because the
         * refreshed value lives only in a shadowing lambda parameter. Reading it before `init`
         * throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var ossToken: OssToken

        const val KEY_AVATAR = "avatar"
        const val KEY_ECG = "ecg"

        /**
         * Call this once, before using `instance`. `token` is sent as the Authorization header on
         * every credential request, and `serverUrl` is resolved through RetrofitManager.url.
         */
        @SuppressLint("CheckResult")
        @JvmStatic
        fun init(
            context: Context,
            serverUrl: String,
            ossTokenObj: OssToken,
            token: String
        ) {
            ossToken = ossTokenObj
            val endPoint = ossTokenObj.endPoint
            val oss = OSSClient(
                context,
                endPoint,
                object : OSSFederationCredentialProvider() {
                    // Runs a blocking OkHttp `execute`, so it must not be called on the main
                    // thread. A new OkHttpClient is created on every call.
                    override fun getFederationToken(): OSSFederationToken {
                        val client = OkHttpClient()
                        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
                        val body = "json".toRequestBody(mediaType)
                        val request = Request.Builder().url(RetrofitManager.url(serverUrl))
                            .header("content-type", "application/json")
                            .header("Authorization", token)
                            .method("POST", body)
                            .build()
                        try {
                            val response = client.newCall(request).execute()
                            // On success, `string()` reads and closes the body. A non-success
                            // response is closed explicitly, then falls through to the empty-token
                            // return.
                            if (response.isSuccessful) {
                                val content = response.body?.string()
                                val result =
                                    GsonUtils.fromJson<ApiResult<OssToken>>(
                                        content,
                                        object : TypeToken<ApiResult<OssToken>>() {}.type
                                    )
                                // A null `data` payload is not an error here. It falls through to
                                // the empty token, just like a failed request.
                                result.data?.let { ossToken ->
                                    return OSSFederationToken(
                                        ossToken.accessKeyId,
                                        ossToken.accessKeySecret,
                                        ossToken.securityToken,
                                        ossToken.expiration
                                    )
                                }
                            } else response.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // Reached on an HTTP error, an IOException or a missing payload. The SDK
                        // then receives empty credentials instead of an exception.
                        return OSSFederationToken("", "", "", "")
                    }
                }
            )

            // `!!` throws if the token has no bucket name. Since `instance` is assigned last, it
            // then stays uninitialized.
            instance = RxOssClient(oss, ossToken.bucketName!!)
        }

        @JvmStatic
        fun getObjectKey(userId: String, key: String, fileName: String): String {
            // For example, ("42", KEY_ECG, "a.dat") gives "42/ecg/a.dat". No argument is checked
            // or escaped.
            return "$userId/$key/$fileName"
        }

        /**
         * Only `init` can assign this singleton, through the private setter.
         */
        @JvmStatic
        lateinit var instance: RxOssClient
            private set
    }

    fun download(objectKey: String): Single<GetObjectResult> {
        // Emits only the callback's `result` field, cast to GetObjectResult. The request object is
        // dropped.
        return Single.create(RxOssCallbackSingleOnSubscribe(oss, GetObjectRequest(bucketName, objectKey)))
            .map { it.result as GetObjectResult }
    }

    /**
     * `path` is a local file path. The whole callback wrapper is emitted, so subscribers see the
     * request as well as the result.
     */
    fun upload(objectKey: String, path: String): Single<RxOssCallback<PutObjectRequest, PutObjectResult>> {
        return Single.create(RxOssCallbackSingleOnSubscribe(oss, PutObjectRequest(bucketName, objectKey, path)))
            .map { it as RxOssCallback<PutObjectRequest, PutObjectResult> }
    }

    /**
     * Uses an Observable instead of a Single, so RxOssCallbackOnSubscribe may emit more than one
     * callback for a single upload.
     */
    fun uploadWithProgress(objectKey: String, path: String): Observable<RxOssCallback<PutObjectRequest, PutObjectResult>> {
        return Observable.create(RxOssCallbackOnSubscribe(oss, PutObjectRequest(bucketName, objectKey, path)))
            .map { it as RxOssCallback<PutObjectRequest, PutObjectResult> }
    }

}
