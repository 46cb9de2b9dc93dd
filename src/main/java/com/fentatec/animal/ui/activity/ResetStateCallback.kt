package com.fentatec.animal.ui.activity

class ResetStateCallback(private val activity: RealtimeEcgActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        activity.isShowingDialog = false
    }
}
