/*
 * Home menu screen. It binds its layout views, fills the organisation and staff name from the
 * logged-in user held by the application, and routes taps on five menu areas to the matching
 * screens. On destroy it disposes its subscription and disconnects every BLE device through the
 * repository.
 */
package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fentatec.animal.R
import com.fentatec.animal.data.AboutRepository
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.ui.base.MyApplication
import com.fentatec.animal.utils.StatusBarUtil
import io.reactivex.rxjava3.disposables.Disposable

class HomeActivity : BaseActivity(), View.OnClickListener {

    lateinit var org: TextView
    lateinit var doctorName: TextView
    lateinit var slCheckArea: LinearLayout
    lateinit var slReportArea: LinearLayout
    lateinit var slMeArea: LinearLayout
    lateinit var slHelp: LinearLayout
    lateinit var slDoctor: LinearLayout
    var subscription: Disposable? = null
    lateinit var app: MyApplication

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HomeActivity::class.java))
        }
    }

    /**
     * Writes to views that initView assigns, so initView must run first. With no user set, both
     * labels keep their layout text.
     */
    override fun initData() {
        app = activity.application as MyApplication
        app.user?.let {
            org.text = it.hospName
            doctorName.text = it.staffName
        }
    }

    /**
     * One listener serves all five areas, and onClick tells them apart by view id.
     */
    override fun initListener() {
        slCheckArea.setOnClickListener(this)
        slReportArea.setOnClickListener(this)
        slMeArea.setOnClickListener(this)
        slHelp.setOnClickListener(this)
        slDoctor.setOnClickListener(this)
    }

    override fun initView() {
        StatusBarUtil.setColor(activity, getColor(R.color.color_F2F2F2), 0x01)
        org = findViewById(R.id.tv_org)
        doctorName = findViewById(R.id.tv_name)
        slCheckArea = findViewById(R.id.ll_check)
        slReportArea = findViewById(R.id.ll_report)
        slMeArea = findViewById(R.id.ll_setting)
        slHelp = findViewById(R.id.ll_help)
        slDoctor = findViewById(R.id.ll_doctor)
    }

    /**
     * Any other view id falls through and does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_check -> {
                ScanDeviceActivity.start(appContext, "REALTIME")
            }
            R.id.ll_report -> ReportActivity.start(activity)
            R.id.ll_setting -> MineActivity.start(appContext)
            R.id.ll_doctor ->  WebViewActivity.start(activity, AboutRepository.AboutItem.医师手册)
            R.id.ll_help -> {
                VideoActivity.start(activity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposeAll(subscription)
        // Leaving this screen drops every device connection held by the repository, not only the
        // ones made here.
        BleRepository.disconnectAllDevice()
    }
}
