/*
 * Each character is drawn independently from the 62 letters and digits with SecureRandom. A length
 * of 0 gives an empty string.
 */
package com.fentatec.animal.utils

import java.security.SecureRandom

/**
 * Random key of letters and digits
 */
object KeyUtil {

    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    @JvmStatic
    fun generateRandomKey(length: Int): String =
        String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })
}
