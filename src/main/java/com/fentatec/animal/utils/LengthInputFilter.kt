/*
 * Caps a text field's total character count and its non-ASCII character count during typing and
 * pasting.
 */
package com.fentatec.animal.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Limits a field to [maxLength] characters, of which at most [maxWideLength] non-ASCII (wide) ones
 */
class LengthInputFilter(private val maxLength: Int, private val maxWideLength: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Counts what remains once the replaced range is removed, so replacing text frees its
        // room.
        val kept = StringBuilder(dest).delete(dstart, dend)
        var length = kept.length
        var wide = kept.count { it.code > 0x7F }
        val accepted = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            val isWide = c.code > 0x7F
            if (length + 1 > maxLength || (isWide && wide + 1 > maxWideLength)) break
            accepted.append(c)
            length++
            if (isWide) wide++
        }
        // Keeps the longest prefix of the new text that fits, and null accepts the input
        // unchanged. With limits 10 and 2 and "ab" present, pasting "ééé" keeps "éé".
        return if (accepted.length == end - start) null else accepted
    }
}
