package com.fentatec.animal.utils

object ByteConverter {

    /**
     * A zero-padded fixed-width field to a String (up to the first 0 byte)
     */
    @JvmStatic
    fun bytesToString(bytes: ByteArray): String? {
        var end = bytes.indexOf(0)
        if (end < 0) end = bytes.size
        return String(bytes, 0, end)
    }
}

/**
 * Hex dump, e.g. "7F 00 00 19 19 F7"
 */
fun ByteArray.b2s(): String = joinToString(" ") { String.format("%02X", it) }

/**
 * Reads a zero-padded fixed-width text field
 */
fun java.nio.ByteBuffer.getText(size: Int): String =
    ByteConverter.bytesToString(ByteArray(size).also { get(it) }) ?: ""

/**
 * Writes [text] as a zero-padded fixed-width field (cut to [size] bytes)
 */
fun java.nio.ByteBuffer.putText(text: String?, size: Int): java.nio.ByteBuffer =
    put((text ?: "").toByteArray().copyOf(size))
