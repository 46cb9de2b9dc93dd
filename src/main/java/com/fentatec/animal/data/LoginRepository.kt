/*
 * Wraps the app's login, logout, token, password, version-check and download requests as
 * function-typed properties on one singleton. Each property builds an ApiService proxy or a
 * Retrofit instance, hands the call to RetrofitUtils or DownloadUtil, and reports back through
 * caller-supplied lambdas. For the request calls, those lambdas get a success flag and the parsed
 * result, or false and null on failure. Properties that take a Context first check connectivity
 * and only show a toast when offline. The init block sets the shared base URL on first access to
 * the object, before any property is read.
 */
package com.fentatec.animal.data

import android.content.Context
import api.ApiService
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.fentatec.animal.R
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.AppVersion
import com.fentatec.animal.models.OssToken
import com.fentatec.animal.models.User
import com.fentatec.animal.models.VersionResult
import com.fentatec.animal.utils.AesUtil
import com.fentatec.animal.utils.DownloadUtil
import com.fentatec.animal.utils.KeyUtil
import com.fentatec.animal.utils.RsaUtil
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.RetrofitUtils
import com.fentatec.animal.utils.http.callback.DownLoadCallback
import com.fentatec.animal.utils.http.callback.ResponseCallback
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Keeps no mutable state of its own; every call creates its service proxy or client fresh.
 */
object LoginRepository {

    init {
        println("-------------------> AppConfig.baseUrlhttps://cms.vendor.example/api/webApi/")
        // Runs once, when the object is first touched. Every call made through RetrofitManager's
        // shared retrofit resolves against this base, so changing it here moves login, login2,
        // logOff, getOssToken and changePassword together.
        RetrofitManager.getInstance().setBaseUrl("https://cms.vendor.example/api/webApi/")
    }


    /**
     * 登录
     */
    val login: (Context, String, String, (Boolean, ApiResult<User>?) -> Unit) -> Unit =
        { context, account, pwd, method ->
            if (NetworkUtils.isConnected()) {
                // The offline branch only shows a toast and never invokes method, so a caller
                // waiting on the callback must handle that case itself.
                val request =
                    RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
                RetrofitUtils.executeAsync(
                    request.login(account, pwd),
                    object : ResponseCallback<ApiResult<User>> {
                        override fun onSuccess(t: ApiResult<User>) {
                            // The flag is the server's own success field, so a server that answers
                            // but reports failure yields false together with the full result for
                            // the caller to inspect.
                            method.invoke(t.success, t)
                        }

                        override fun onFailure(e: Throwable) {
                            // Transport or parsing errors collapse to false with a null result;
                            // the Throwable is dropped.
                            method.invoke(false, null)
                        }
                    }
                )
            } else {
                ToastUtils.showShort(context.getString(R.string.prompt_no_network))
            }
        }

    /**
     * 登录
     */
    val login2: (String, String, (Boolean, ApiResult<User>?) -> Unit) -> Unit =
        { account, pwd, method ->
            val request =
                RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
            RetrofitUtils.executeAsync(
                request.login(account, pwd),
                object : ResponseCallback<ApiResult<User>> {
                    // Same request as login but with no connectivity check and no Context, so no
                    // toast is shown when offline and the outcome rests on how executeAsync
                    // handles the failed call.
                    override fun onSuccess(t: ApiResult<User>) {
                        method.invoke(t.success, t)
                    }

                    override fun onFailure(e: Throwable) {
                        method.invoke(false, null)
                    }
                }
            )
        }


    /**
     * 退出登录
     */
    val logOff: (Context, (Boolean, ApiResult<String>?) -> Unit) -> Unit =
        { context, method ->
            if (NetworkUtils.isConnected()) {
                // The logoff request carries no arguments of its own.
                RetrofitUtils.executeAsync(
                    RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
                        .logoff(),
                    object : ResponseCallback<ApiResult<String>> {
                        override fun onSuccess(t: ApiResult<String>) {
                            method.invoke(t.success, t)
                        }

                        // e is declared nullable here and is ignored either way.
                        override fun onFailure(e: Throwable?) {
                            method.invoke(false, null)
                        }
                    }
                )
            } else {
                ToastUtils.showShort(context.getString(R.string.prompt_no_network))
            }
        }

    /**
     * 获取OSS Token
     */
    val getOssToken: ((Boolean, ApiResult<OssToken>?) -> Unit) -> Unit =
        { method ->
            RetrofitUtils.executeAsync(
                RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
                    .getOssToken(),
                object : ResponseCallback<ApiResult<OssToken>> {
                    // Like login2, no connectivity check is made; the flag comes from the result's
                    // success field.
                    override fun onSuccess(t: ApiResult<OssToken>) {
                        method.invoke(t.success, t)
                    }

                    override fun onFailure(e: Throwable) {
                        method.invoke(false, null)
                    }
                }
            )
        }

    /**
     * 修改密码
     */
    val changePassword: (Context, String, String, (Boolean, ApiResult<String>?) -> Unit) -> Unit =
        { context, oldPwd, newPwd, method ->
            if (NetworkUtils.isConnected()) {
                val request = RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
                // A new key is generated on every call and used only for this one request.
                val key = KeyUtil.generateRandomKey(16)
                // Both passwords are encrypted with the same symmetric key, so the server needs
                // just this one key to read both.
                val oldPassword = AesUtil.encrypt(oldPwd, key)
                val newPassword = AesUtil.encrypt(newPwd, key)
                // The symmetric key is itself encrypted with RSA before sending, so the raw key
                // never appears in the body.
                val encryptKey = RsaUtil.encrypt(key)
                val jsono = JSONObject()
                // These field names form the request contract; "key" carries the RSA-wrapped key,
                // not the raw one.
                jsono.put("oldPassword", oldPassword)
                jsono.put("newPassword", newPassword)
                jsono.put("key", encryptKey)
                // The body is built with no media type, unlike checkAppVersion, which sets
                // application/json explicitly.
                RetrofitUtils.executeAsync(
                    request.changePassword(jsono.toString().toRequestBody()),
                    object : ResponseCallback<ApiResult<String>> {
                        override fun onSuccess(result: ApiResult<String>) {
                            method.invoke(result.success, result)
                        }

                        override fun onFailure(t: Throwable) {
                            method.invoke(false, null)
                            // Logged after the callback has run; a null message prints as "null".
                            LogUtils.e("-------------> onFailure: ${t.message}")
                        }
                    }
                )
            } else {
                ToastUtils.showShort(context.getString(R.string.prompt_no_network))
            }
        }


    /**
     * 版本检测
     */
    val checkVersion: (
            Context,
            (Boolean, VersionResult<Array<AppVersion>>?) -> Unit
    ) -> Unit =
        { context, method ->
            if (NetworkUtils.isConnected()) {
                // A separate Retrofit is built against another host, passed through
                // RetrofitManager.url, so the shared instance's base URL is neither used nor
                // changed. The Gson converter lets the response parse into VersionResult.
                val retrofit = Retrofit.Builder()
                    .baseUrl(RetrofitManager.url("https://api.vendor.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                val request = retrofit.create(ApiService::class.java)
                RetrofitUtils.executeAsync(
                    request.getVersions(),
                    object : ResponseCallback<VersionResult<Array<AppVersion>>> {
                        override fun onSuccess(result: VersionResult<Array<AppVersion>>) {
                            // Success is judged by code == 200, not a success field. For example,
                            // code 500 gives false while the parsed result is still passed on.
                            method.invoke(result.code == 200, result)
                        }

                        override fun onFailure(t: Throwable) {
                            method.invoke(false, null)
                        }
                    }
                )
            } else {
                ToastUtils.showShort(context.getString(R.string.prompt_no_network))
            }
        }

    /**
     * 版本检测
     */
    val checkAppVersion: (
            Context,
            String,
            (Boolean, VersionResult<Array<AppVersion>>?) -> Unit
    ) -> Unit =
        { context, versionNo, method ->

            if (NetworkUtils.isConnected()) {
                val retrofit = Retrofit.Builder()
                    .baseUrl(RetrofitManager.url("https://api.vendor.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                val request = retrofit.create(ApiService::class.java)
                // The body is a one-element JSON array; versionNo "1.2.0" yields
                // [{"type":"AndroidPet","version":"1.2.0"}].
                val jsonObject = JSONObject()
                jsonObject.put("type", "AndroidPet")
                jsonObject.put("version", versionNo)
                val jsonArray = JSONArray()
                jsonArray.put(jsonObject)
                // Unlike changePassword, the body is given an explicit JSON media type with UTF-8.
                RetrofitUtils.executeAsync(
                    request.checkVersion(jsonArray.toString().toRequestBody("application/json; charset=utf-8".toMediaType())),
                    object : ResponseCallback<VersionResult<Array<AppVersion>>> {
                        override fun onSuccess(result: VersionResult<Array<AppVersion>>) {
                            method.invoke(result.code == 200, result)
                        }

                        override fun onFailure(t: Throwable) {
                            method.invoke(false, null)
                        }
                    }
                )
            } else {
                ToastUtils.showShort(context.getString(R.string.prompt_no_network))
            }
        }


    /**
     * 下载新版本
     */
    val downLoadVersion: (
            Context,
            String,
            () -> Unit,
            (Int, Float, Float) -> Unit,
            (String) -> Unit,
            (String) -> Unit
    ) -> Unit =
        { context, url, onStart, onProgress, onFinish, onFailure ->
            if (NetworkUtils.isConnected()) {
                // Split the URL into the base path (ending with '/') and the file name
                val urlHost = url.substring(0, url.lastIndexOf("/") + 1)
                val urlPath = url.substring(url.lastIndexOf("/") + 1)
                // A new client is built per download with a 10 second connect timeout and 20
                // second read and write timeouts.
                val client = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS).build()
                // No converter factory is added; the raw download is handed to
                // RetrofitUtils.downLoadFile with the relative file name.
                val retrofit = Retrofit.Builder()
                    .client(client)
                    .baseUrl(urlHost).build()
                // The target is the cache directory under the fixed name newVersion.apk.
                // downLoadFile uses the same name and directory, so both write to one path.
                RetrofitUtils.downLoadFile(retrofit, urlPath,
                    object : DownLoadCallback(context.cacheDir.absolutePath, "newVersion.apk") {
                        // Each override forwards its arguments unchanged to the matching lambda.
                        override fun onFailure(msg: String) {
                            onFailure.invoke(msg)
                        }

                        override fun onFinish(path: String) {
                            onFinish.invoke(path)
                        }

                        override fun onStart() {
                            onStart.invoke()
                        }

                        override fun progress(percent: Int, current: Float, total: Float) {
                            onProgress.invoke(percent, current, total)
                        }

                    })
            } else {
                ToastUtils.showShort(context.getString(R.string.prompt_no_network))
            }
        }

    /**
     * 下载文件
     */
    val downLoadFile: (
            Context,
            String,
            (Int) -> Unit,
            (File) -> Unit,
            (String) -> Unit
    ) -> Unit =
        { context: Context, url, onProgress, onFinish, onFailure ->
            if (NetworkUtils.isConnected()) {
                // Goes through DownloadUtil instead of Retrofit, so progress arrives as a single
                // Int rather than percent, current and total.
                DownloadUtil.get()
                    .download(url, context.cacheDir.absolutePath, "newVersion.apk",
                        object : DownloadUtil.OnDownloadListener {
                            override fun onDownloadSuccess(file: File) {
                                onFinish.invoke(file)
                            }

                            override fun onDownloading(progress: Int) {
                                onProgress.invoke(progress)
                            }

                            override fun onDownloadFailed(e: Exception?) {
                                // A null exception or null message becomes the fixed text
                                // "onDownloadFailed", so onFailure always receives a non-null
                                // string.
                                onFailure.invoke(e?.message ?: "onDownloadFailed")
                            }
                        })
            } else {
                ToastUtils.showShort(context.getString(R.string.prompt_no_network))
            }
        }


    /**
     * Sends a POST with the literal body "json" and the given token as the Authorization header,
     * outside RetrofitManager and its base URL.
     */
    fun test(token: String) {
        val client = OkHttpClient()

        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = "json".toRequestBody(mediaType)
        val request = Request.Builder()
            .url("https://cms.vendor.example/api/webApi//appPet/getPetOssToken")
            .addHeader("content-type", "application/json")
            .addHeader("Authorization", token)
            .method("POST", body)
            .build()

        try {
            // execute() blocks the calling thread until the response arrives, so this must not run
            // on Android's main thread.
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val responseBody = response.body.toString()
            }
            // Closing the response releases its connection back to the client.
            response.close()
        } catch (e: IOException) {
        }
    }
}
