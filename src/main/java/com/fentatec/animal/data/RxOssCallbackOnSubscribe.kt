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
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import com.fentatec.animal.utils.DebugLog
import java.io.IOException

class RxOssCallbackOnSubscribe<T1 : OSSRequest>(
    private val oss: OSS,
    private val request: T1
) : ObservableOnSubscribe<RxOssCallback<out OSSRequest, out OSSResult>> {
    private val TAG = RxOssCallbackOnSubscribe::class.java.simpleName

    override fun subscribe(emitter: ObservableEmitter<RxOssCallback<out OSSRequest, out OSSResult>>) {
        when (request) {
            is GetObjectRequest -> {
                request.setProgressListener { request, currentSize, totalSize ->
                    DebugLog.d(TAG, "getProgress: $currentSize/$totalSize")
                    try {
                        if (!emitter.isDisposed) emitter.onNext(
                            RxOssCallback<GetObjectRequest, GetObjectResult>(
                                request,
                                currentSize,
                                totalSize
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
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
                                if (!emitter.isDisposed) emitter.onError(
                                    (clientException ?: serviceException ?: IOException("OSS get object failed")).let { if (it is IOException) it else IOException(it) })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                            DebugLog.d(TAG, "getSuccess: ${request.objectKey}")
                            try {
                                if (!emitter.isDisposed) emitter.onNext(RxOssCallback<GetObjectRequest, GetObjectResult>(request, result))
                                if (!emitter.isDisposed) emitter.onComplete()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
            }
            is PutObjectRequest -> {
                request.setProgressCallback { request, currentSize, totalSize ->
                    DebugLog.d(TAG, "putProgress: $currentSize/$totalSize")
                    try {
                        if (!emitter.isDisposed) emitter.onNext(
                            RxOssCallback<PutObjectRequest, PutObjectResult>(
                                request,
                                currentSize,
                                totalSize
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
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
                                if (!emitter.isDisposed) emitter.onError(
                                    (clientException ?: serviceException ?: IOException("OSS put object failed")).let { if (it is IOException) it else IOException(it) })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                            DebugLog.d(TAG, "putSuccess: ${request.objectKey}")
                            try {
                                if (!emitter.isDisposed) emitter.onComplete()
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
