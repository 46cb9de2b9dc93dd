/*
 * Logs 401 and 402 responses passing through the OkHttp chain and returns every response
 * unchanged, so callers still handle those codes themselves.
 */
package com.fentatec.animal.data

import okhttp3.Interceptor
import okhttp3.Response

class ErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        when (response.code) {

            401 -> {
                println("------------------------>401,未授权访问")
            }


            402 -> {
                println("------------------------>402,没有token信息")
            }
        }
        return response
    }

}
