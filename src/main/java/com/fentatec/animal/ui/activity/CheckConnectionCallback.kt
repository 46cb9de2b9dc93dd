package com.fentatec.animal.ui.activity

class CheckConnectionCallback(private val activity: RealtimeEcgActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (!activity.isConnected) {
            activity.isShowingDialog = false
        }
    }
}
