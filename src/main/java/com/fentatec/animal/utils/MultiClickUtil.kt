package com.fentatec.animal.utils

/**
 * Ignores a click that comes within [MIN_CLICK_DELAY] ms of the last accepted one.
 */
object MultiClickUtil {
    private const val MIN_CLICK_DELAY = 500L
    private var lastClickTime = 0L

    fun clickButton(onClick: () -> Unit) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= MIN_CLICK_DELAY) {
            lastClickTime = now
            onClick()
        }
    }
}
