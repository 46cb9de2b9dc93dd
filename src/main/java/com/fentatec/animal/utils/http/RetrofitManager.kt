package com.fentatec.animal.utils.http

import com.fentatec.animal.data.ErrorInterceptor
import com.fentatec.animal.data.HttpInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's Retrofit: Gson, the session token (Authorization) and the language header.
 */
class RetrofitManager private constructor() {

    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(Interceptor { chain ->
            val request = chain.request()
            val target = url(request.url.toString())
            chain.proceed(if (target == request.url.toString()) request else request.newBuilder().url(target).build())
        })
        .addInterceptor(httpInterceptor)
        .addInterceptor(ErrorInterceptor())
        .build()

    var retrofit: Retrofit = build("https://cms.vendor.example/api/webApi/")
        private set

    fun setBaseUrl(baseUrl: String) {
        retrofit = build(baseUrl)
    }

    private fun build(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    companion object {
        private val httpInterceptor = HttpInterceptor()
        private val manager by lazy { RetrofitManager() }

        /**
         * The one server setting: when set (e.g. "http://127.0.0.1:8080"), every request of the app goes to
         * this server instead of the host in its URL, with the same path.
         */
        @JvmStatic
        var serverUrl: String? = System.getProperty("app.server.url")

        @JvmStatic
        fun getInstance(): RetrofitManager = manager

        @JvmStatic
        fun setToken(token: String) {
            httpInterceptor.setToken(token)
        }

        /** [url] with its scheme and host replaced by [serverUrl] when that is set. */
        @JvmStatic
        fun url(url: String): String =
            serverUrl?.let { url.replaceFirst(Regex("^[a-zA-Z]+://[^/]+"), it.trimEnd('/')) } ?: url
    }
}
