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
import g8.Observable
import g8.Single
import h5.TypeToken
import java.io.IOException
import w9.MediaType.Companion.toMediaTypeOrNull
import w9.OkHttpClient
import w9.Request
import w9.RequestBody.Companion.toRequestBody
import z1.g_2

class RxOssClient private constructor(
    private val oss: OSS,
    private val bucketName: String
) {

    companion object {

        @JvmStatic
        lateinit var ossToken: OssToken

        const val KEY_AVATAR = "avatar"
        const val KEY_ECG = "ecg"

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
                    override fun getFederationToken(): OSSFederationToken {
                        val client = OkHttpClient()
                        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
                        val body = "json".toRequestBody(mediaType)
                        val request = Request.Builder().url(serverUrl)
                            .header("content-type", "application/json")
                            .header("Authorization", token)
                            .method("POST", body)
                            .build()
                        try {
                            val response = client.newCall(request).execute()
                            if (response.isSuccessful) {
                                val content = response.body?.string()
                                val result =
                                    g_2.e<ApiResult<OssToken>>(
                                        content,
                                        object : TypeToken<ApiResult<OssToken>>() {}.type
                                    )
                                result.data?.let { ossToken ->
                                    return OSSFederationToken(
                                        ossToken.accessKeyId,
                                        ossToken.accessKeySecret,
                                        ossToken.securityToken,
                                        ossToken.expiration
                                    )
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        return OSSFederationToken("", "", "", "")
                    }
                }
            )

            instance = RxOssClient(oss, ossToken.bucketName!!)
        }

        @JvmStatic
        fun getObjectKey(userId: String, key: String, fileName: String): String {
            return "$userId/$key/$fileName"
        }

        @JvmStatic
        lateinit var instance: RxOssClient
            private set
    }

    fun download(objectKey: String): Single<GetObjectResult> {
        return Single.create(RxOssCallbackSingleOnSubscribe(oss, GetObjectRequest(bucketName, objectKey)))
            .map { it.result as GetObjectResult }
    }

    fun upload(objectKey: String, path: String): Single<RxOssCallback<PutObjectRequest, PutObjectResult>> {
        return Single.create(RxOssCallbackSingleOnSubscribe(oss, PutObjectRequest(bucketName, objectKey, path)))
            .map { it }
    }

    fun uploadWithProgress(objectKey: String, path: String): Observable<RxOssCallback<PutObjectRequest, PutObjectResult>> {
        return Observable.create(RxOssCallbackOnSubscribe(oss, PutObjectRequest(bucketName, objectKey, path)))
            .map { it }
    }

}
