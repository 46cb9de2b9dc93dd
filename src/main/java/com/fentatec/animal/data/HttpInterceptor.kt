/*
 * Rewrites each outgoing OkHttp request to add a JSON Content-Type header, an Authorization header
 * once a token has been set, and an Accept-Language header derived from the device's default
 * locale.
 */
package com.fentatec.animal.data

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.Locale

class HttpInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()
        val builder: Request.Builder = request
            .newBuilder()
            .header("Content-Type", "application/json;charset=utf-8")
        token?.let {
            builder.header("Authorization", it)
        }

        // Chinese locales are split by region or script. Taiwan, Hong Kong, Macau or the Hant
        // script map to zh-TW, and every other zh locale maps to zh-CN. Other languages send only
        // the bare language code, so fr_FR gives fr.
        if (Locale.getDefault().language == "zh") {
            val script: String = Locale.getDefault().script
            if (Locale.getDefault().country == "TW" || Locale.getDefault().country == "HK" || Locale.getDefault().country == "MO" || script == "Hant") {
                //繁体中文
                builder.header("Accept-Language", "zh-TW")
            } else {
                //简体中文
                builder.header("Accept-Language", "zh-CN")
            }
        } else {
            builder.header("Accept-Language", Locale.getDefault().language)
        }
        request = builder.build()
        return chain.proceed(request)
    }

    /**
     * Null until setToken is called. It is read on every intercept, so a token set later applies
     * to all requests after that.
     */
    private var token: String? = null
    /**
     * Returns this, so the call can be chained while building the client.
     */
    fun setToken(token: String): HttpInterceptor {
        this.token = token
        return this
    }
}
