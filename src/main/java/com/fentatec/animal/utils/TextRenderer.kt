/*
 * Turns Markdown into simple HTML line by line, joins the lines with <br> and shows the parsed
 * result in a TextView; getInstance gives the same instance for any context.
 */
package com.fentatec.animal.utils

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.widget.TextView

/** Shows the AI reading's Markdown (headings, bold, italics, list items, line breaks) in a TextView. */
class TextRenderer private constructor() {

    fun render(textView: TextView, markdown: String?) {
        textView.text = Html.fromHtml(toHtml(markdown ?: ""), Html.FROM_HTML_MODE_LEGACY)
    }

    private fun toHtml(markdown: String): String = markdown.lines().joinToString("<br>") { line ->
        var html = TextUtils.htmlEncode(line)
        // Escaping first keeps markup in the input literal; ** pairs are replaced before single *
        // so "**a**" becomes <b>a</b> rather than nested italics.
        html = html.replace(Regex("^#{1,6}\\s+(.*)$"), "<b>$1</b>")
            .replace(Regex("^\\s*[-*+]\\s+"), "&#8226; ")
            .replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>")
            .replace(Regex("\\*(.+?)\\*"), "<i>$1</i>")
        html
    }

    companion object {
        private val instance = TextRenderer()

        @JvmStatic
        fun getInstance(context: Context): TextRenderer = instance
    }
}
