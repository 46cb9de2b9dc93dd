/*
 * Encrypts a short UTF-8 string with the embedded RSA public key and returns Base64 without line
 * breaks. With PKCS#1 padding the input must be at least 11 bytes shorter than the key. That fits
 * a short value such as a generated key, not a whole request body.
 */
package com.fentatec.animal.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA public-key encryption (RSA/ECB/PKCS1Padding, Base64 result); the server decrypts with its private key
 */
object RsaUtil {

    /**
     * Base64 of an X.509 SubjectPublicKeyInfo, the form X509EncodedKeySpec expects.
     */
    private const val PUBLIC_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtd3Sx+VEf/JSJvC2VEE89UZ9A+jzfTB2jBRPgT13ocOw+uSHQRfyqNhYOfcTdkCorDC2gc2TdPYbJMrB0nuc8rjRxyIaEbcVZJA/6x5kMPXkMu2+kXhXRIHfsbIdpZenGHBAkQE2bKnaP2dotf9666hH8qRAfgGkooeJtcyL/ddsDlsR0l+4SOyaHyodWL9mrhHM4F2W7putGiQdTTuZC07pBCb6sa6s9+/CIP/OpqR1RCo5k7xfR4G/ECdxztD0zjxJZ5K4V2B73YvYBa3X6aEE9M7az+V7DE3dwn3wlXHtIRCfFJACsptpSch49HR2nr2eEEEhoGRJt+WGZ0090QIDAQAB"

    @JvmStatic
    fun encrypt(content: String): String {
        // The public key is decoded again on every call.
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
