/*
 * Displays the ECG result screen. A companion launcher starts it. On setup it shows the back icon,
 * the title and the action view, initialises the dialog helper, and shows a guide whose callback
 * only logs.
 */
package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.fentatec.animal.R
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.models.SubmitResult
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.DialogV3Util

class EcgResultActivity:BaseActivity() {

    companion object {
        fun show(context: Context, petListItem: PetListItem, submitResult: SubmitResult, language: Int) {
            // The new-task flag lets callers start this screen from the application context, as
            // the report callback does.
            context.startActivity(Intent(context, EcgResultActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ecg_result
    }

    override fun initData() {
        DialogV3Util.init(appContext)
        DialogV3Util.showGuide(appCompatActivity,GuideShownCallback)
    }

    override fun initListener() {
        returnIcon.setOnClickListener(View.OnClickListener { view -> onBackClick(view) })
    }

    override fun initView() {
        returnIcon.visibility = View.VISIBLE
        titleView.text = getString(R.string.ecg_result)
        actionView.visibility = View.VISIBLE
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }
}
