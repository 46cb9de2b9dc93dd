/*
 * Creates a file's parent directories, and closes a stream while ignoring a null stream and any
 * exception from close.
 */
package com.fentatec.animal.utils

import java.io.Closeable
import java.io.File

object FileUtils {

    @JvmStatic
    fun ensureParent(file: File) {
        file.parentFile?.mkdirs()
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
