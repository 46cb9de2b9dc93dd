package com.fentatec.animal.ui.activity

object SkipGuideCallback : (Boolean) -> Unit {
    override fun invoke(skipped: Boolean) {
        println("------------->showGuide：点击了跳过按钮")
    }
}
