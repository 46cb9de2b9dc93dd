/*
 * Wraps the report-related server calls behind function-valued properties on a singleton. Each
 * network member checks connectivity, builds a ReportService call through the shared Retrofit
 * instance, runs it with RetrofitUtils.executeAsync and reports back through a (success, data)
 * callback. getReportStatus counts unread reports via getReportList and pushes the count into a
 * shared status stream. setIntervalQueryStatus hands that stream's emitter to RetrofitUtils
 * polling, so the stream must be subscribed before its emitter exists. requestAI streams an answer
 * over server-sent events with a plain OkHttp client instead of Retrofit.
 */
package com.fentatec.animal.data

import android.text.TextUtils
import api.ReportService
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.fentatec.animal.R
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.PetInfo
import com.fentatec.animal.models.ReportSearch
import com.fentatec.animal.models.SubmitResult
import com.fentatec.animal.ui.activity.LoginActivity
import com.fentatec.animal.ui.activity.MainActivity
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.RetrofitUtils
import com.fentatec.animal.utils.http.callback.DownLoadCallback
import com.fentatec.animal.utils.http.callback.ResponseCallback
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import com.fentatec.animal.utils.JsonUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import java.util.Locale
import java.util.concurrent.TimeUnit

object ReportRepository {

    /**
     * 获取报告列表
     */
    val getReportList =
        { entity: String, method: (success: Boolean, data: ApiResult<MutableList<PetInfo>>?) -> Unit ->
            if (NetworkUtils.isConnected()) {
                // toRequestBody(null) wraps the JSON text as the request body with no media type
                // attached.
                val call =
                    RetrofitManager.getInstance()
                        .retrofit.create(ReportService::class.java)
                        .getReportList(
                            entity.toRequestBody(null)
                        )

                // executeAsync ends in either onFailure with a Throwable or onSuccess with the
                // parsed ApiResult; the branches below map that onto the caller's (success, data)
                // callback.
                RetrofitUtils.executeAsync(
                    call,
                    object : ResponseCallback<ApiResult<MutableList<PetInfo>>> {
                        override fun onFailure(e: Throwable) {
                            method.invoke(false, null)
                            LogUtils.e("---------------> onFailure: ${e.message}")
                        }

                        override fun onSuccess(data: ApiResult<MutableList<PetInfo>>) {
                            if (!data.success) {
                                // Codes 401 and 402 are handled as an ended session: the login
                                // screen opens and the main screen finishes, and in that case the
                                // caller's callback is not invoked; any other failure code reports
                                // (false, null).
                                if (data.code == "401" || data.code == "402") {
                                    // The try block keeps an exception from the activity switch
                                    // from escaping into the response callback.
                                    try {
                                        ActivityUtils.startActivity(LoginActivity::class.java)
                                        ActivityUtils.finishActivity(MainActivity::class.java)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    method.invoke(false, null)
                                }
                                return
                            } else {
                                method.invoke(true, data)
                            }
                        }
                    })
            } else {
                ToastUtils.showShort(R.string.prompt_no_network)
            }
        }

    val searchReportList =
        { pageNum: Int, pageSize: Int, reportSearch: ReportSearch,
          method: (success: Boolean, data: ApiResult<MutableList<PetInfo>>?) -> Unit ->
            if (NetworkUtils.isConnected()) {
                // The search passes a map rather than a JSON body; pageSize goes out under the key
                // length and the species filter under ammalKind, so renaming either key changes
                // what the server receives.
                val map = mapOf(
                    "pageNum" to pageNum,
                    "length" to pageSize,
                    "ammalKind" to reportSearch.species,
                )

                val call =
                    RetrofitManager.getInstance()
                        .retrofit.create(ReportService::class.java)
                        .searchReportList(map)

                RetrofitUtils.executeAsync(
                    call,
                    object : ResponseCallback<ApiResult<MutableList<PetInfo>>> {
                        override fun onFailure(e: Throwable) {
                            method.invoke(false, null)
                        }

                        override fun onSuccess(data: ApiResult<MutableList<PetInfo>>) {
                            if (!data.success) {
                                // Same session handling as getReportList: 401 or 402 opens the
                                // login screen without calling back.
                                if (data.code == "401" || data.code == "402") {
                                    try {
                                        ActivityUtils.startActivity(LoginActivity::class.java)
                                        ActivityUtils.finishActivity(MainActivity::class.java)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    method.invoke(false, null)
                                }
                                return
                            } else {
                                method.invoke(true, data)
                            }
                        }
                    })
            } else {
                // Here the offline branch also reports (false, null) before the toast, so callers
                // always hear back.
                method.invoke(false, null)
                ToastUtils.showShort(R.string.prompt_no_network)
            }
        }

    val submitRecord =
        { entity: String, method: (success: Boolean, data: ApiResult<SubmitResult>?) -> Unit ->
            if (NetworkUtils.isConnected()) {
                val call =
                    RetrofitManager.getInstance()
                        .retrofit.create(ReportService::class.java)
                        .submitRecord(
                            entity.toRequestBody(null)
                        )

                RetrofitUtils.executeAsync(
                    call,
                    object : ResponseCallback<ApiResult<SubmitResult>> {
                        override fun onFailure(e: Throwable) {
                            method.invoke(false, null)
                            LogUtils.e("---------------> onFailure: ${e.message}")
                        }

                        override fun onSuccess(data: ApiResult<SubmitResult>) {
                            // Both outcomes pass the parsed result through, so a caller can still
                            // read the server's result when success is false.
                            method.invoke(data.success, data)
                        }
                    })
            } else {
                method.invoke(false, null)
                ToastUtils.showShort(R.string.prompt_no_network)
            }
        }

    val confirmReport =
        { entity: String, method: (success: Boolean, data: ApiResult<String>?) -> Unit ->
            if (NetworkUtils.isConnected()) {
                val call =
                    RetrofitManager.getInstance()
                        .retrofit.create(ReportService::class.java)
                        .confirmReport(
                            entity.toRequestBody(null)
                        )

                RetrofitUtils.executeAsync(
                    call,
                    object : ResponseCallback<ApiResult<String>> {
                        override fun onFailure(e: Throwable) {
                            method.invoke(false, null)
                            LogUtils.e("---------------> onFailure: ${e.message}")
                        }

                        override fun onSuccess(data: ApiResult<String>) {
                            // As in submitRecord, the server's success flag decides the first
                            // argument and the result is always passed along.
                            method.invoke(data.success, data)
                        }
                    })
            } else {
                method.invoke(false, null)
                ToastUtils.showShort(R.string.prompt_no_network)
            }
        }

    /**
     * Assigned only inside the create block below, so it stays null until something subscribes to
     * statusObservable.
     */
    var statusEmitter: ObservableEmitter<Int>? = null
    var statusObservable: Observable<Int>

    init {
        // share() lets all subscribers use one upstream subscription; the create block, and with
        // it the emitter assignment, runs again only when the subscriber count goes from zero to
        // one.
        statusObservable = Observable.create<Int> {
            statusEmitter = it
        }.share()
    }

    /**
     * Subscribing first is what assigns statusEmitter; reading it before that would hand null to
     * intervalQueryStatus. The returned Disposable is the caller's only handle for ending this
     * subscription.
     */
    val setIntervalQueryStatus: (recordMode: Int) -> Disposable = { recordMode ->
        val statusSubscription: Disposable = statusObservable.subscribe()
        RetrofitUtils.intervalQueryStatus(recordMode, statusEmitter)
        statusSubscription
    }

    /**
     * 获取未读报告个数
     */
    val getReportStatus =
        { recordMode: Int, method: (success: Boolean, count: Int?) -> Unit ->
            val params = mapOf(
                "pageNum" to 1,
                "length" to 10,
                "isRead" to false,
                "recordMode" to recordMode,
            )
            getReportList.invoke(JsonUtils.toJson(params)) { success: Boolean, data: ApiResult<MutableList<PetInfo>>? ->
                if (success) {
                    // The count is the size of the single page requested (pageNum 1, length 10),
                    // not a separate total; e.g. three unread records give the callback (true, 3)
                    // and emit 3, while an empty list gives (false, 0).
                    val unreadList = data?.data
                    // Without a list (or without an emitter) only the emitter is reset to 0
                    unreadList?.let {
                        if (unreadList.isNotEmpty()) {
                            method.invoke(true, unreadList.size)
                            statusEmitter?.onNext(unreadList.size)
                        } else {
                            method.invoke(false, 0)
                            statusEmitter?.onNext(0)
                        }
                    } ?: statusEmitter?.onNext(0)
                } else {
                    // A failed list request becomes (false, 0), and the status stream also
                    // receives 0.
                    method.invoke(false, 0)
                    statusEmitter?.onNext(0)
                }
            }
        }

    /**
     * 更新阅读状态
     */
    val updateReadState =
        { id: Int, method: (success: Boolean, data: ApiResult<String>?) -> Unit ->
            if (NetworkUtils.isConnected()) {
                // The id goes to the service as a direct argument, not wrapped in a JSON body.
                val call =
                    RetrofitManager.getInstance()
                        .retrofit.create(ReportService::class.java)
                        .updateReadState(
                            id
                        )

                RetrofitUtils.executeAsync(
                    call,
                    object : ResponseCallback<ApiResult<String>> {
                        override fun onFailure(e: Throwable) {
                            method.invoke(false, null)
                        }

                        override fun onSuccess(data: ApiResult<String>) {
                            if (data.success) {
                                // The return leaves onSuccess itself because let is inline, so
                                // success with non-null data reports (true, data), while success
                                // with null data falls through to (false, null) like a failure.
                                data.data?.let {
                                    method.invoke(true, data)
                                    return
                                }
                            }
                            method.invoke(false, null)
                        }
                    })
            } else {
                method.invoke(false, null)
                ToastUtils.showShort(R.string.prompt_no_network)
            }
        }

    /**
     * 下载文件
     */
    val downLoadReport =
        { downloadUrl: String, folder: String, fileName: String, method: (success: Boolean, filePath: String?) -> Unit ->
            val callback =
                object : DownLoadCallback(folder, fileName) {
                    // On failure the second argument holds the error message, not a path, so
                    // callers must check success before treating it as a file path.
                    override fun onFailure(msg: String) {
                        LogUtils.i("------------------> onFailure = [$msg]")
                        method.invoke(false, msg)
                    }

                    override fun onFinish(path: String) {
                        // path is the value DownLoadCallback reports when the download finishes.
                        method.invoke(true, path)
                    }
                }
            RetrofitUtils.downLoadFile(downloadUrl, callback)
        }

    /**
     * 请求AI接口
     */
    val requestAI: (petInfo: PetInfo, method: (success: Boolean, string: String) -> Unit) -> Unit =
        { petInfo: PetInfo, method: (success: Boolean, string: String) -> Unit ->
            if (NetworkUtils.isConnected()) {
                // The listener can call method many times: once per server-sent event, each with
                // success true and that event's data, and with (false, "Error") if the stream
                // fails.
                val eventSourceListener = object : EventSourceListener() {
                    override fun onOpen(eventSource: EventSource, response: Response) {
                        println("----------------> SSE connection opened")
                    }

                    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                        method.invoke(true, data)
                    }

                    // Closing the stream does not call method, so callers get no separate
                    // end-of-stream signal.
                    override fun onClosed(eventSource: EventSource) {
                        println("----------------> SSE connection closed")
                    }

                    override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                        println("----------------> SSE connection failed:" + response?.message)
                        System.err.println("----------------> Error occurred: " + t?.message)
                        method.invoke(false, "Error")
                    }
                }

                // A new client is built per request; the 180 s read timeout bounds each wait for
                // the next chunk of the stream, and the 240 s connect timeout covers opening the
                // connection.
                val client = OkHttpClient().newBuilder()
                    .connectTimeout(240, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .build()
                var language = "zh-CN"
                // Device locale mapping: Chinese with country TW, HK or MO, or in Hant script,
                // becomes zh-TW; other Chinese becomes zh-CN; any English becomes en-US; e.g.
                // fr-FR sends just fr.
                language = if (Locale.getDefault().language == "zh") {
                    if (Locale.getDefault().country == "TW" || Locale.getDefault().country == "HK" || Locale.getDefault().country == "MO"
                        || Locale.getDefault().script == "Hant"
                    ) {
                        "zh-TW"
                    } else {
                        "zh-CN"
                    }
                } else if (Locale.getDefault().language == "en") {
                    "en-US"
                } else {
                    Locale.getDefault().language
                }
                // A language code on the record overrides the device locale
                if (!TextUtils.isEmpty(petInfo.languageCode)) {
                    // Record codes map 1 to zh-CN, 2 to zh-TW, 0 to en-US and 3 to ja; any other
                    // non-empty code falls back to the bare device language, which drops the
                    // region mapping above, so a zh-TW device then sends zh.
                    language = when (petInfo.languageCode) {
                        "1" -> {
                            "zh-CN"
                        }

                        "2" -> {
                            "zh-TW"
                        }

                        "0" -> {
                            "en-US"
                        }

                        "3" -> {
                            "ja"
                        }

                        else -> {
                            Locale.getDefault().language
                        }
                    }
                }
                // The URL swaps the webApi segment for transferApi before RetrofitManager.url
                // resolves it. The chosen language travels in Accept-Language, and the JSON body
                // carries only the record id.
                val request = Request.Builder()
                    .url(RetrofitManager.url("https://cms.service.example/api/webApi/ai/ask".replace("webApi", "transferApi")))
                    .header("Accept", "text/event-stream")
                    .header("Accept-Language", language)
                    .post("{\"recordId\":${petInfo.recordId}}".toRequestBody("application/json".toMediaType()))
                    .build()

                // connect enqueues the call on the client's dispatcher, so listener callbacks, and
                // thus method, run off the calling thread.
                val realEventSource = RealEventSource(request, eventSourceListener)
                realEventSource.connect(client)
            } else {
                // Offline, method receives the same (false, "Error") as a stream failure, followed
                // by the no-network toast.
                method.invoke(false, "Error")
                ToastUtils.showShort(R.string.prompt_no_network)
            }
        }
}
