/*
 * Callback that ignores its argument and only prints a log line.
 */
package com.fentatec.animal.ui.activity

/**
 * 点击了跳过按钮
 */
object SkipGuideCallback : (Boolean) -> Unit {
    override fun invoke(skip: Boolean) {
        println("------------->showGuide：点击了跳过按钮")
    }
}
