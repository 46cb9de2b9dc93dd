/*
 * isValid accepts 30 through 300 inclusive, while 29 and 301 fail.
 */
package com.fentatec.animal.utils

object HeartRate {
    const val MIN = 30
    const val MAX = 300

    @JvmStatic
    fun isValid(heartRate: Int) = heartRate in MIN..MAX
}
