/*
 * Lets the signed-in user change their password. Tapping the header menu item runs
 * submitPasswordChange, which hides the keyboard, rejects an empty field with a toast and sends
 * both passwords to LoginRepository.changePassword. Success removes the "PWD" entry, finishes
 * every activity and opens LoginActivity; failure toasts the returned message.
 */
package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.fentatec.animal.R
import com.fentatec.animal.data.LoginRepository
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.ui.base.MyApplication
import com.fentatec.animal.utils.removeKvData

class UserInfoActivity : BaseActivity(), View.OnClickListener {
    /**
     * These are bound in initView, so initData and submitPasswordChange rely on initView having
     * run first; reading one any earlier throws.
     */
    lateinit var account: TextView
    lateinit var oldPwd: EditText
    lateinit var newPwd: EditText

    override fun getLayoutId() = R.layout.activity_user_info

    override fun initData() {
        MyApplication.instance.user?.let {
            account.text = it.staffCode
        }
    }

    override fun initListener() {
        returnIcon.setOnClickListener { onBackPressed() }
        menuView.setOnClickListener(this)
    }

    override fun initView() {
        returnIcon.visibility = View.VISIBLE
        titleView.text = getString(R.string.edit_info)
        headerLayout.visibility = View.VISIBLE
        menuView.text = appContext.getString(R.string.complete)
        menuView.setTextColor(appContext.getColor(R.color.color_FF6925))
        menuView.visibility = View.VISIBLE

        account = findViewById(R.id.tv_login_name)
        oldPwd = findViewById(R.id.et_old_pwd)
        newPwd = findViewById(R.id.et_new_pwd)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_menu -> submitPasswordChange()
        }
    }

    fun submitPasswordChange() {
        oldPwd.clearFocus()
        newPwd.clearFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).let {
            it.hideSoftInputFromWindow(oldPwd.windowToken, 0)
        }

        // Only emptiness is tested, so a password made of spaces is sent as it is.
        if (TextUtils.isEmpty(oldPwd.text)) {
            showToast(appContext.getString(R.string.old_password_empty))
            return
        }
        if (TextUtils.isEmpty(newPwd.text)) {
            showToast(appContext.getString(R.string.new_password_empty))
            return
        }

        LoginRepository.changePassword(appContext, oldPwd.text.toString(), newPwd.text.toString()) { success, result ->
            if (success) {
                showToast(appContext.getString(R.string.update_password_success))
                "PWD".removeKvData()
                // Every activity is finished before LoginActivity starts, so login is left as the
                // only screen.
                com.blankj.utilcode.util.ActivityUtils.finishAllActivities()
                LoginActivity.start(appContext)
            } else {
                // For code "51001" the message is shown unchanged; for any other failure, a
                // missing message falls back to the network-failure text.
                if (result?.code == "51001") {
                    showToast(result?.message)
                } else {
                    showToast(result?.message ?: appContext.getString(R.string.prompt_network_fail))
                }
            }
        }
    }

    companion object {
        fun start(context: Context) {
            // NEW_TASK lets callers pass a non-Activity context such as the application context.
            context.startActivity(Intent(context, UserInfoActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
