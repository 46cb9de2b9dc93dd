/*
 * Passes string and boolean preference calls to blankj's default SPUtils store; the String
 * extension removes the entry keyed by that string.
 */
package com.fentatec.animal.utils

import com.blankj.utilcode.util.SPUtils

/**
 * The app's key-value preferences (saved account, password, privacy-policy consent, switches).
 */
object SpUtils {
    @JvmStatic
    fun getString(key: String, defValue: String?): String? = SPUtils.getInstance().getString(key, defValue)

    @JvmStatic
    fun put(key: String, value: String) = SPUtils.getInstance().put(key, value)

    @JvmStatic
    fun remove(key: String) = SPUtils.getInstance().remove(key)

    /**
     * Both types share one store, so reading a key saved as the other type makes SharedPreferences
     * throw ClassCastException.
     */
    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = SPUtils.getInstance().getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = SPUtils.getInstance().put(key, value)
}

fun String.removeKvData() = SpUtils.remove(this)
