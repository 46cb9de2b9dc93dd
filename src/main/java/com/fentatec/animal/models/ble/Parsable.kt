/*
 * Contract for models that read themselves from, and write themselves to, a ByteBuffer in a layout
 * chosen by one of the Source type constants.
 */
package com.fentatec.animal.models.ble

import androidx.annotation.IntDef
import java.nio.ByteBuffer

interface Parsable {

    fun parse(@Source type: Int, buffer: ByteBuffer): Boolean
    fun toBytes(@Source type: Int): ByteArray
    fun bytes(@Source type: Int): Int

    @IntDef(PATCH, CBELT, FILE, HEAD)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Source

    companion object {
        const val PATCH = 1
        const val CBELT = 2
        const val FILE = 3
        const val HEAD = 4
    }
}
