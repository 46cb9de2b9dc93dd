/*
 * Both calls share one Gson with default settings, and fromJson throws on malformed JSON.
 */
package com.fentatec.animal.utils

import com.google.gson.Gson

/**
 * JSON helper (Gson)
 */
object JsonUtils {

    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)
}
