/*
 * Formats epoch milliseconds by pattern in the default locale and time zone, with a new formatter
 * on each call.
 */
package com.fentatec.animal.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    @JvmStatic
    fun formatMillis(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
}
