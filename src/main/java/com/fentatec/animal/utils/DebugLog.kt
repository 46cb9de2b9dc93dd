/*
 * Forwards tagged debug messages to LogUtils.
 */
package com.fentatec.animal.utils

import com.blankj.utilcode.util.LogUtils

object DebugLog {

    @JvmStatic
    fun d(tag: String, msg: String) {
        LogUtils.dTag(tag, msg)
    }
}
