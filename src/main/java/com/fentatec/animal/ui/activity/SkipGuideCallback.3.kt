package com.fentatec.animal.ui.activity

object SkipGuideCallback : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        println("------------->showGuide\uff1a\u70b9\u51fb\u4e86\u8df3\u8fc7\u6309\u94ae")
    }
}
