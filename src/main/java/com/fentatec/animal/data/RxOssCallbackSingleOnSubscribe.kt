package com.fentatec.animal.data

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.OSSResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.fentatec.animal.models.RxOssCallback
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import com.fentatec.animal.utils.DebugLog
import java.io.IOException

class RxOssCallbackSingleOnSubscribe<R : OSSRequest>(
    private val oss: OSS,
    private val request: R
) : SingleOnSubscribe<RxOssCallback<out OSSRequest, out OSSResult>> {
    private val TAG = RxOssCallbackSingleOnSubscribe::class.java.simpleName

    override fun subscribe(emitter: SingleEmitter<RxOssCallback<out OSSRequest, out OSSResult>>) {
        when (request) {
            is GetObjectRequest -> {
                oss.asyncGetObject(
                    request,
                    object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
                        override fun onFailure(
                            request: GetObjectRequest,
                            clientException: ClientException?,
                            serviceException: ServiceException?
                        ) {
                            DebugLog.d(TAG, "getFailure: ${request.objectKey}")
                            try {
                                if (!emitter.isDisposed)
                                    emitter.onError((clientException ?: serviceException ?: IOException("OSS failed: ${request.objectKey}"))
                                            .let { if (it is IOException) it else IOException(it) })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                            DebugLog.d(TAG, "getSuccess: ${request.objectKey}")
                            try {
                                if (!emitter.isDisposed) emitter.onSuccess(RxOssCallback<GetObjectRequest, GetObjectResult>(request, result))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
            }
            is PutObjectRequest -> {
                oss.asyncPutObject(
                    request,
                    object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                        override fun onFailure(
                            request: PutObjectRequest,
                            clientException: ClientException?,
                            serviceException: ServiceException?
                        ) {
                            DebugLog.d(TAG, "putFailure: ${request.objectKey}")
                            try {
                                if (!emitter.isDisposed)
                                    emitter.onError((clientException ?: serviceException ?: IOException("OSS failed: ${request.objectKey}"))
                                            .let { if (it is IOException) it else IOException(it) })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                            DebugLog.d(TAG, "putSuccess: ${request.objectKey}")
                            try {
                                if (!emitter.isDisposed) emitter.onSuccess(RxOssCallback<PutObjectRequest, PutObjectResult>(request, result))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
            }
        }
        DebugLog.d(TAG, "subscribe: $request")
    }
}
