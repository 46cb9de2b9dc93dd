package com.fentatec.animal.ui.activity

import android.view.View
import com.fentatec.animal.R
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.DialogV3Util

class EcgResultActivity:BaseActivity() {

    companion object {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ecg_result
    }

    override fun initView() {
        DialogV3Util.init(appContext)
        DialogV3Util.showGuide(appCompatActivity,GuideShownCallback)
    }

    override fun initData() {
        returnIcon.setOnClickListener(View.OnClickListener { view -> onBackClick(view) })
    }

    override fun initListener() {
        returnIcon.visibility = View.VISIBLE
        titleView.text = getString(R.string.ecg_result)
        actionView.visibility = View.VISIBLE
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }
}
