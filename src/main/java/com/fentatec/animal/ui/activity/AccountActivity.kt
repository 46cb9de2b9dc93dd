/*
 * Account management screen: tapping the modify row opens UserInfoActivity, the header menu button
 * asks to log the account off, and the logout card signs out. Both sign-out paths first ask for
 * confirmation through DialogV3Util, then finish every activity and open LoginActivity, so the
 * user ends up on the login screen. initView binds the two lateinit views that initListener later
 * uses, so it must run first.
 */
package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ActivityUtils
import com.lihang.ShadowLayout
import com.fentatec.animal.R
import com.fentatec.animal.data.LoginRepository
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.DialogV3Util
import com.fentatec.animal.utils.SpUtils

class AccountActivity : BaseActivity() {

    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var lsLogout: ShadowLayout

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onModifyPwdClick(view: View) {
        UserInfoActivity.start(activity)
    }

    private fun onLogOffClick(view: View) {
        val title = appContext.getString(R.string.logoff_prompt)
        DialogV3Util.showConfirm(appCompatActivity, title) {
            if (it) {
                // The saved ACCOUNT and PWD entries are removed and the activity stack is reset
                // only on success; on failure the screen stays open, and a toast appears only if
                // an error object was passed.
                LoginRepository.logOff.invoke(appContext) { success, error ->
                    if (success) {
                        SpUtils.remove("ACCOUNT")
                        SpUtils.remove("PWD")
                        ActivityUtils.finishAllActivities()
                        LoginActivity.start(activity)
                    } else {
                        if (error != null) {
                            showToast(error.message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike log-off, this leaves the ACCOUNT and PWD entries in SpUtils untouched.
     */
    private fun onLogOutClick(view: View) {
        val title = appContext.getString(R.string.log_out)
        DialogV3Util.showConfirm(appCompatActivity, title) {
            if (it) {
                ActivityUtils.finishAllActivities()
                LoginActivity.start(activity)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account
    }

    override fun initData() {
        returnIcon.visibility = View.VISIBLE
        titleView.text = appContext.getString(R.string.account_management)
        headerLayout.visibility = View.VISIBLE

        // The header menu text view is reused as the log-off trigger and given its own colour.
        menuView.text = appContext.getString(R.string.logoff)
        menuView.setTextColor(appContext.getColor(R.color.color_FF6925))
        menuView.visibility = View.VISIBLE

        // Prepares DialogV3Util, which both sign-out click handlers use for their confirm dialog.
        DialogV3Util.init(appContext)
    }

    override fun initListener() {
        returnIcon.setOnClickListener(::onBackClick)
        constraintLayout.setOnClickListener(::onModifyPwdClick)
        menuView.setOnClickListener(::onLogOffClick)
        lsLogout.setOnClickListener(::onLogOutClick)
    }

    override fun initView() {
        constraintLayout = findViewById(R.id.cl_modify_pwd)
        lsLogout = findViewById(R.id.sl_logout)
    }

    companion object {
        val LAUNCHER = Launcher()
    }

    class Launcher {
        fun start(context: Context) {
            val intent = Intent(context, AccountActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
