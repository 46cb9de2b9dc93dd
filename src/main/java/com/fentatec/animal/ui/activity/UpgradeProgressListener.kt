/*
 * Sends integer progress values to ScanDeviceActivity's upgrade popup on the UI thread, but only
 * when a value differs from the one last stored in the shared AtomicReference. So 5, 5, 6 gives
 * two updates, and a null start always shows the first value.
 */
package com.fentatec.animal.ui.activity

import java.util.concurrent.atomic.AtomicReference

class UpgradeProgressListener(
    private val progress: AtomicReference<Int?>,
    private val activity: ScanDeviceActivity,
) : Function1<Int, Unit> {

    override fun invoke(p1: Int) {
        updateProgress(p1)
    }

    private fun showProgressOnUi(activity: ScanDeviceActivity, i1: Int) {
        activity.upgradePopupView.setProgressBar(i1)
    }

    private fun updateProgress(p: Int) {
        if (progress.get() != p) {
            println("------->p=$p")
            activity.runOnUiThread(Runnable{showProgressOnUi(activity,p)})
            progress.set(p)
        }
    }
}
