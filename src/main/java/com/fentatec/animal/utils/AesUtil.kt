/*
 * Encrypts a UTF-8 string with AES in ECB mode and returns Base64 without line breaks.
 */
package com.fentatec.animal.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES encryption (AES/ECB/PKCS5Padding, 16-character key, Base64 result)
 */
object AesUtil {

    @JvmStatic
    fun encrypt(content: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // The key's UTF-8 bytes must be 16, 24 or 32 long, otherwise init throws
        // InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
