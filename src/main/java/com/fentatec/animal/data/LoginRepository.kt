package com.fentatec.animal.data

import android.content.Context
import api.ApiService
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.d_2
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
import w9.b0_2
import w9.c0_2
import w9.x_2
import w9.z_2
import wa.u_2
import xa.a_2
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object LoginRepository {

    init {
        println("-------------------> AppConfig.baseUrlhttps://cms.vendor.example/api/webApi/")
        RetrofitManager.getInstance().setBaseUrl("https://cms.vendor.example/api/webApi/")
    }


    /**
     * 登录
     */
    val login: (Context, String, String, (Boolean, ApiResult<User>?) -> Unit) -> Unit =
        { context, key, secretKey, method ->
            if (NetworkUtils.c()) {
                val request =
                    RetrofitManager.getInstance().retrofit.b(ApiService::class.java)
                RetrofitUtils.executeAsync(
                    request.login(key, secretKey),
                    object : ResponseCallback<ApiResult<User>> {
                        override fun onSuccess(t: ApiResult<User>) {
                            method.invoke(t.success, t)
                        }

                        override fun onFailure(e: Throwable) {
                            method.invoke(false, null)
                        }
                    }
                )
            } else {
                ToastUtils.x(context.getString(R.string.prompt_no_network))
            }
        }

    /**
     * 登录
     */
    val login2: (String, String, (Boolean, ApiResult<User>?) -> Unit) -> Unit =
        { key, secretKey, method ->
            val request =
                RetrofitManager.getInstance().retrofit.b(ApiService::class.java)
            RetrofitUtils.executeAsync(
                request.login(key, secretKey),
                object : ResponseCallback<ApiResult<User>> {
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
            if (NetworkUtils.c()) {
                RetrofitUtils.executeAsync(
                    RetrofitManager.getInstance().retrofit.b(ApiService::class.java)
                        .logoff(),
                    object : ResponseCallback<ApiResult<String>> {
                        override fun onSuccess(t: ApiResult<String>) {
                            method.invoke(t.success, t)
                        }

                        override fun onFailure(e: Throwable?) {
                            method.invoke(false, null)
                        }
                    }
                )
            } else {
                ToastUtils.x(context.getString(R.string.prompt_no_network))
            }
        }

    /**
     * 获取OSS Token
     */
    val getOssToken: ((Boolean, ApiResult<OssToken>?) -> Unit) -> Unit =
        { method ->
            RetrofitUtils.executeAsync(
                RetrofitManager.getInstance().retrofit.b(ApiService::class.java)
                    .getOssToken(),
                object : ResponseCallback<ApiResult<OssToken>> {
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
            if (NetworkUtils.c()) {
                val request = RetrofitManager.getInstance().retrofit.b(ApiService::class.java)
                val key = KeyUtil.generateRandomKey(16)
                val oldPassword = AesUtil.encrypt(oldPwd, key)
                val newPassword = AesUtil.encrypt(newPwd, key)
                val encryptKey = RsaUtil.encrypt(key)
                val jsono = JSONObject()
                jsono.put("oldPassword", oldPassword)
                jsono.put("newPassword", newPassword)
                jsono.put("key", encryptKey)
                RetrofitUtils.executeAsync(
                    request.changePassword(c0_2.b(jsono.toString())),
                    object : ResponseCallback<ApiResult<String>> {
                        override fun onSuccess(result: ApiResult<String>) {
                            method.invoke(result.success, result)
                        }

                        override fun onFailure(t: Throwable) {
                            method.invoke(false, null)
                            d_2.k("-------------> onFailure: ${t.message}")
                        }
                    }
                )
            } else {
                ToastUtils.x(context.getString(R.string.prompt_no_network))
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
            if (NetworkUtils.c()) {
                val apiService = u_2.b_2()
                    .b("https://api.vendor.example/")
                    .a(a_2.f())
                    .d()
                val request = apiService.b(ApiService::class.java)
                RetrofitUtils.executeAsync(
                    request.getVersions(),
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
                ToastUtils.x(context.getString(R.string.prompt_no_network))
            }
        }

    /**
     * 版本检测
     */
    val checkVersion2: (
            Context,
            String,
            (Boolean, VersionResult<Array<AppVersion>>?) -> Unit
    ) -> Unit =
        { context, versionNo, method ->

            if (NetworkUtils.c()) {
                val apiService = u_2.b_2()
                    .b("https://api.vendor.example/")
                    .a(a_2.f())
                    .d()
                val request = apiService.b(ApiService::class.java)
                val jsonObject = JSONObject()
                jsonObject.put("type", "AndroidPet")
                jsonObject.put("version", versionNo)
                val jsonArray = JSONArray()
                jsonArray.put(jsonObject)
                RetrofitUtils.executeAsync(
                    request.checkVersion(c0_2.b(jsonArray.toString(), x_2.g.b("application/json; charset=utf-8"))),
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
                ToastUtils.x(context.getString(R.string.prompt_no_network))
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
            if (NetworkUtils.c()) {
                // Split the URL into the base path (ending with '/') and the file name
                val urlHost = url.substring(0, url.lastIndexOf("/") + 1)
                val urlPath = url.substring(url.lastIndexOf("/") + 1)
                val client = z_2.a_2()
                    .e(10, TimeUnit.SECONDS)
                    .Q(20, TimeUnit.SECONDS)
                    .S(20, TimeUnit.SECONDS).c()
                val retrofit = u_2.b_2()
                    .f(client)
                    .b(urlHost).d()
                RetrofitUtils.downLoadFile(retrofit, urlPath,
                    object : DownLoadCallback(context.cacheDir.absolutePath, "newVersion.apk") {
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
                ToastUtils.x(context.getString(R.string.prompt_no_network))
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
            if (NetworkUtils.c()) {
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
                                onFailure.invoke(e?.message ?: "onDownloadFailed")
                            }
                        })
            } else {
                ToastUtils.x(context.getString(R.string.prompt_no_network))
            }
        }


    fun test(token: String) {
        val client = z_2()

        val mediaType = x_2.g.b("application/json; charset=utf-8")
        val body = c0_2.b("json", mediaType)
        val request = b0_2.a_2()
            .n("https://cms.vendor.example/api/webApi//appPet/getPetOssToken")
            .a("content-type", "application/json")
            .a("Authorization", token)
            .j("POST", body)
            .b()

        try {
            val response = client.b(request).n()
            if (response.M()) {
                val responseBody = response.a().toString()
            }
        } catch (e: IOException) {
        }
    }
}
