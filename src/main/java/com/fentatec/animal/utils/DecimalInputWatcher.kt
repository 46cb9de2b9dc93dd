/*
 * Trims a number field after each edit to the allowed digits before and after the decimal point.
 */
package com.fentatec.animal.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps a number field to [integerDigits] digits before the point and [decimalDigits] after it
 */
class DecimalInputWatcher(
    private val editText: EditText,
    private val integerDigits: Int,
    private val decimalDigits: Int
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        val text = editable?.toString() ?: return
        val point = text.indexOf('.')
        val integer = if (point < 0) text else text.substring(0, point)
        val decimal = if (point < 0) null else text.substring(point + 1)
        // A leading point gets a 0, so ".5" becomes "0.5". With limits 3 and 1, "12345.678"
        // becomes "123.6".
        var fixed = if (integer.isEmpty() && point == 0) "0" else integer.take(integerDigits)
        if (decimal != null) fixed += "." + decimal.take(decimalDigits)
        // The text is rewritten only when something was cut. setText fires afterTextChanged again,
        // and that call finds the text unchanged and stops, so there is no loop. The caret moves
        // to the end.
        if (fixed != text) {
            editText.setText(fixed)
            editText.setSelection(fixed.length)
        }
    }
}
