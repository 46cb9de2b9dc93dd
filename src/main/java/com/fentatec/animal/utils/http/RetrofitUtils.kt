/*
 * Sends HTTP requests through whichever Retrofit RetrofitManager holds and hands the outcomes back
 * to the main looper through one shared Handler. post runs through executeAsync and turns the
 * buffered body into text. downLoadFile runs a blocking call on an IO thread and streams the body
 * to a file with percent progress. intervalQueryStatus polls the unread report list on a timer and
 * pushes the counts into an emitter.
 */
package com.fentatec.animal.utils.http

import android.os.Handler
import android.os.Looper
import com.fentatec.animal.data.ReportRepository
import com.fentatec.animal.utils.JsonUtils
import com.fentatec.animal.utils.http.callback.DownLoadCallback
import com.fentatec.animal.utils.http.callback.ResponseCallback
import com.fentatec.animal.utils.http.callback.StringCallback
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs the app's requests; every callback is delivered on the main thread.
 */
object RetrofitUtils {

    internal interface RawService {
        @POST
        fun post(@Url url: String, @Body body: RequestBody): Call<ResponseBody>

        @Streaming
        @GET
        fun download(@Url url: String): Call<ResponseBody>
    }

    /**
     * Bound to the main looper; results, progress and the repository query below are posted
     * through it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun <T> executeAsync(call: Call<T>, callback: ResponseCallback<T>) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // A non-2xx code, or a 2xx with no body such as 204, is turned into an
                // HttpException.
                val body = response.body()
                mainHandler.post {
                    if (response.isSuccessful && body != null) callback.onSuccess(body)
                    else callback.onFailure(HttpException(response))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                mainHandler.post { callback.onFailure(t) }
            }
        })
    }

    /** POST of [params] as JSON to [url] (relative to the base URL); the response text goes to [callback]. */
    @JvmStatic
    fun post(url: String, params: HashMap<String, String>, callback: StringCallback) {
        val body = JsonUtils.toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType())
        // The proxy is built from the current Retrofit on each call, so a base URL set later
        // through setBaseUrl applies at once.
        executeAsync(RetrofitManager.getInstance().retrofit.create(RawService::class.java).post(url, body),
            object : ResponseCallback<ResponseBody> {
                override fun onSuccess(t: ResponseBody) {
                    // Without @Streaming, Retrofit has already buffered the body, so string() here
                    // reads from memory, not the network.
                    callback.onSuccess(t.string())
                }

                override fun onFailure(t: Throwable) {
                    callback.onFailure(t)
                }
            })
    }

    /** Downloads [url] (absolute) with the app's Retrofit. */
    @JvmStatic
    fun downLoadFile(url: String, callback: DownLoadCallback) {
        downLoadFile(RetrofitManager.getInstance().retrofit, url, callback)
    }

    /** Downloads [url] (relative to the base URL of [retrofit], or absolute) into the callback's folder/fileName. */
    @JvmStatic
    fun downLoadFile(retrofit: Retrofit, url: String, callback: DownLoadCallback) {
        // Runs on the caller's thread before the request starts, unlike the later callbacks, which
        // are posted.
        callback.onStart()
        val call = retrofit.create(RawService::class.java).download(url)
        // execute() blocks, so the call runs on an RxJava IO thread.
        Schedulers.io().scheduleDirect {
            try {
                val response = call.execute()
                val body = response.body()
                if (!response.isSuccessful || body == null) throw HttpException(response)
                val file = File(callback.folder, callback.fileName)
                file.parentFile?.mkdirs()
                // contentLength() is -1 when the length is unknown; every progress report then has
                // percent 0 and total -1.
                val total = body.contentLength().toFloat()
                var current = 0L
                var percent = -1
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val len = input.read(buffer)
                            if (len == -1) break
                            output.write(buffer, 0, len)
                            current += len
                            // For example, 40,960 of 409,600 bytes gives 10. A report goes out
                            // only when the whole percent changes, so there are at most 101 per
                            // download instead of one per 8 KB chunk.
                            val p = if (total > 0) (current * 100 / total).toInt() else 0
                            if (p != percent) {
                                percent = p
                                // Copied to a val so the posted lambda keeps this chunk's count,
                                // not the var that keeps growing.
                                val c = current.toFloat()
                                mainHandler.post { callback.progress(p, c, total) }
                            }
                        }
                    }
                }
                mainHandler.post { callback.onFinish(file.absolutePath) }
            } catch (e: Exception) {
                mainHandler.post { callback.onFailure(e.message ?: e.toString()) }
            }
        }
    }

    /**
     * Unread reports of [recordMode]: 1 s after the call and then every 10 s, the number of unread reports is
     * sent to [emitter]; it stops once [emitter] is disposed.
     */
    @JvmStatic
    fun intervalQueryStatus(recordMode: Int, emitter: ObservableEmitter<Int>?): Disposable =
        Observable.interval(1, 10, TimeUnit.SECONDS)
            .takeWhile { emitter != null && !emitter.isDisposed }
            .subscribe {
                // Asks for the first page of up to 10 unread reports, so the count emitted is the
                // size of that page.
                val query = mapOf("pageNum" to 1, "length" to 10, "isRead" to false, "recordMode" to recordMode)
                mainHandler.post {
                    // A failed status or a missing list emits 0. A disposed emitter gets nothing,
                    // and a null emitter ends the interval at its first tick, 1 s in.
                    ReportRepository.getReportList.invoke(JsonUtils.toJson(query)) { status, data ->
                        if (emitter != null && !emitter.isDisposed) emitter.onNext(if (status) data?.data?.size ?: 0 else 0)
                    }
                }
            }
}
