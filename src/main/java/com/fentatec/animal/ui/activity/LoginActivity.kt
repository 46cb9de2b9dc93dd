/*
 * Runs the login screen, starting with setup: initView binds the views and picks the input
 * backgrounds by night mode. initData then writes saved credentials into those views and builds
 * both popups, so it needs initView to have run first. initListener wires the clicks. It shows the
 * privacy popup until acceptance is stored; once accepted, it starts the version check. A returned
 * version opens the upgrade popup, whose download ends by handing the APK to the package
 * installer. Login saves or clears the remembered credentials, stores the user, requests an OSS
 * token and opens the home screen.
 */
package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.kongzue.dialog.util.DialogSettings
import com.kongzue.dialog.v3.TipDialog
import com.lxj.xpopup.core.BasePopupView
import com.fentatec.animal.R
import com.fentatec.animal.data.AboutRepository
import com.fentatec.animal.data.LoginRepository
import com.fentatec.animal.data.LoginRepositoryLoginClosure
import com.fentatec.animal.data.RxOssClient
import com.fentatec.animal.models.AppVersion
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.ui.base.MyApplication
import com.fentatec.animal.utils.MultiClickUtil
import com.fentatec.animal.views.CustomUpgradePopupView
import com.fentatec.animal.views.PrivacyPolicyPopupView

import com.fentatec.animal.utils.DensityUtil
import com.fentatec.animal.utils.SpUtils

import com.blankj.utilcode.util.AppUtils

import com.lxj.xpopup.XPopup

import com.lxj.xpopup.enums.PopupAnimation

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils

import java.util.Locale

/**
 * The activity is its own click listener, but only the login button is registered with it.
 */
class LoginActivity : BaseActivity(), View.OnClickListener {
    private lateinit var tvLogin: TextView
    private lateinit var etAccount: TextView
    private lateinit var etPwd: TextView
    private lateinit var tvVersion: TextView
    private lateinit var isCheckBox: CheckBox
    private lateinit var llAccount: LinearLayout
    private lateinit var llPwd: LinearLayout
    private lateinit var ivShowPwd: ImageView

    /**
     * Set in initData; doLogin passes the logged-in user to it.
     */
    private lateinit var myApplication: MyApplication
    /**
     * Both popup views are created in initPopups, which must run before showUpgradePopup,
     * downloadApk or showPrivacyPopup touch them.
     */
    private lateinit var customUpgradePopupView: CustomUpgradePopupView
    private lateinit var privacyPolicyPopupView: PrivacyPolicyPopupView

    /**
     * Hold the popups currently shown. privacyPopup is dereferenced with !! in onAgree and
     * onDisagree, which fire only after showPrivacyPopup has assigned it.
     */
    private var upgradePopup: BasePopupView? = null
    private var privacyPopup: BasePopupView? = null
    /**
     * First entry returned by checkVersion; read later by the upgrade popup's callback and by
     * showUpgradePopup.
     */
    private var appVersion: AppVersion? = null
    private var tipDialog: TipDialog? = null
    /**
     * Starts false to match the masked password field; the eye icon handler flips it.
     */
    private var passwordVisible = false

    companion object {
        fun start(context: Context) {
            // NEW_TASK lets this be started from a context that is not an activity.
            context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onClick(view: View) {
        MultiClickUtil.clickButton {
            // Only the login button id leads anywhere; any other id falls through the when and
            // does nothing.
            when (view.id) {
                R.id.tv_login -> {
                    doLogin()
                }
            }
        }
    }

    override fun initData() {
        myApplication = application as MyApplication
        // These keys are written and removed by doLogin. The checkbox is ticked only when a
        // password was saved, because doLogin stores both values only when it was checked.
        val account = SpUtils.getString("ACCOUNT", null)
        val password = SpUtils.getString("PWD", null)
        if (account != null) {
            etAccount.text = account
        }
        if (password != null) {
            etPwd.text = password
            isCheckBox.isChecked = true
        }
        // A version name of 1.2.0 is shown as V1.2.0.
        tvVersion.text = "V${AppUtils.getAppVersionName()}"
        initPopups()
        println(
            "----------------->language: ${Locale.getDefault().language}" +
                    " country: ${Locale.getDefault().country}" +
                    " languageTag: ${Locale.getDefault().toLanguageTag()}"
        )
    }

    override fun initListener() {
        tvLogin.setOnClickListener(this)
        // Toggles between masked and plain text, swapping the icon so it reflects the new state.
        ivShowPwd.setOnClickListener {
            if (passwordVisible) {
                ivShowPwd.setImageResource(R.drawable.baseline_visibility_off_24)
                etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                passwordVisible = false
                println("------- showPwd: $passwordVisible")
            } else {
                ivShowPwd.setImageResource(R.drawable.round_visibility_24)
                etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                passwordVisible = true
                println("------- showPwd: $passwordVisible")
            }
        }
        // The privacy policy has to be accepted once before the version check runs
        if (StringUtils.isEmpty(SpUtils.getString("PRIVACY_POLICY", ""))) {
            showPrivacyPopup()
        } else {
            checkVersion()
        }
    }

    override fun initView() {
        tvLogin = findViewById(R.id.tv_login)
        etAccount = findViewById(R.id.et_account)
        etPwd = findViewById(R.id.et_pwd)
        tvVersion = findViewById(R.id.tv_version)
        isCheckBox = findViewById(R.id.checkBox)
        llAccount = findViewById(R.id.ll_account)
        llPwd = findViewById(R.id.ll_pwd)
        ivShowPwd = findViewById(R.id.iv_show_pwd)
        // The second background drawable is used under night mode, the first otherwise.
        if (isDarkMode()) {
            llAccount.setBackgroundResource(R.drawable.shape_login_text_bg2)
            llPwd.setBackgroundResource(R.drawable.shape_login_text_bg2)
        } else {
            llAccount.setBackgroundResource(R.drawable.shape_login_text_bg)
            llPwd.setBackgroundResource(R.drawable.shape_login_text_bg)
        }
    }

    /**
     * Keeps only the night bits of uiMode, so night-yes gives true while night-no or undefined
     * gives false.
     */
    private fun isDarkMode() =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    private fun checkVersion() {
        // A failed call or an empty list does nothing, so no upgrade popup appears. Otherwise only
        // the first entry is kept, and its mustUpgrade decides whether the upgrade is forced.
        LoginRepository.checkAppVersion(appContext, AppUtils.getAppVersionName()) { isSuccessful, result ->
            if (isSuccessful) {
                val data = result!!.data
                if (!data.isNullOrEmpty()) {
                    appVersion = data[0]
                    appVersion?.let { showUpgradePopup(it.mustUpgrade) }
                }
            }
        }
    }

    private fun initPopups() {
        // The lambda downloads the file named by appVersion; it does nothing while appVersion or
        // its fileName is null.
        customUpgradePopupView = CustomUpgradePopupView(appContext) {
            appVersion?.fileName?.let { downloadApk(it) }
        }

        privacyPolicyPopupView = PrivacyPolicyPopupView(appContext, object :
            PrivacyPolicyPopupView.PrivacyPolicyListener {
            override fun onPolicyLinkClick(index: Int) {
                println("-----------------> $index")
                // Indices 1 to 3 each open a WebViewActivity page for a different AboutItem; any
                // other index is ignored.
                when (index) {
                    1 -> WebViewActivity.start(activity, AboutRepository.AboutItem.免责声明)
                    2 -> WebViewActivity.start(activity, AboutRepository.AboutItem.用户协议)
                    3 -> WebViewActivity.start(activity, AboutRepository.AboutItem.隐私政策)
                }
            }

            override fun onAgree(clickView: View) {
                privacyPopup!!.dismiss()
                // Storing any non-empty value makes the check in initListener go straight to
                // checkVersion on later launches.
                SpUtils.put("PRIVACY_POLICY", "PRIVACY_POLICY")
                checkVersion()
            }

            override fun onDisagree(clickView: View) {
                privacyPopup!!.dismiss()
                // Declining leaves the app entirely, so the login screen is never usable without
                // acceptance.
                AppUtils.exitApp()
            }
        })
    }

    private fun doLogin() {
        // The button stays disabled until the login callback or the empty-input branch turns it
        // back on, so a second request cannot start meanwhile.
        tvLogin.isEnabled = false
        val account = etAccount.text.toString()
        val password = etPwd.text.toString()
        // Only the account is trimmed before sending; the password is sent and stored exactly as
        // typed.
        if (account.isNotEmpty() && password.isNotEmpty()) {
            tipDialog = TipDialog.build(appCompatActivity)?.apply {
                setTheme(DialogSettings.THEME.LIGHT)
                show()
            }
            val userName = account.trim()
            LoginRepositoryLoginClosure(appContext, userName, password) { isSuccessful, loginResult ->
                if (isSuccessful) {
                    // A ticked box stores both values; an unticked one removes both, so the pair
                    // is never half saved.
                    if (isCheckBox.isChecked) {
                        SpUtils.put("ACCOUNT", userName)
                        SpUtils.put("PWD", password)
                    } else {
                        SpUtils.remove("ACCOUNT")
                        SpUtils.remove("PWD")
                    }
                    loginResult?.let {
                        println("-------------> ${loginResult.data}")
                        myApplication.setUser(loginResult.data)
                        val token = loginResult.data?.token
                        // The OSS token request does not hold up navigation, because HomeActivity
                        // is started right after this call. isOk is ignored, and RxOssClient is
                        // set up only when the result carries data.
                        LoginRepository.getOssToken { isOk, result ->
                            result?.let {
                                result.data?.let { it1 -> RxOssClient.init(appContext, "https://cms.vendor.example/api/webApi/appPet/getPetOssToken", it1, token!!) }
                            }
                        }
                    }
                    tipDialog?.doDismiss()
                    HomeActivity.start(this)
                } else {
                    tipDialog?.doDismiss()
                    // A null result falls back to the generic failure text; otherwise the server's
                    // message is shown.
                    if (loginResult == null) {
                        showToast(appContext.getString(R.string.login_failure))
                    } else {
                        showToast(loginResult.message)
                    }
                }
                tvLogin.isEnabled = true
            }
        } else {
            showToast(appContext.getString(R.string.account_password_empty))
            tvLogin.isEnabled = true
        }
    }

    private fun downloadApk(fileName: String) {
        // Last reported percentage, so the progress bar is only updated on change
        var progress = 0
        // Takes three callbacks in order: progress percentage, finished file, and failure message.
        LoginRepository.downLoadFile(
            appContext,
            fileName,
            { p: Int ->
                if (progress != p) {
                    println("------->p=$p")
                    // Posting to the UI thread keeps the progress bar update on the main thread,
                    // whatever thread reports progress.
                    runOnUiThread { customUpgradePopupView.setProgressBar(p) }
                    progress = p
                }
            },
            { file ->
                if (file != null) {
                    // The APK is exposed through the FileProvider authority as a content URI, and
                    // the read grant lets the installer open it; the login screen then finishes.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(
                        FileProvider.getUriForFile(
                            activity, "com.fentatec.animal.fileprovider", file
                        ), "application/vnd.android.package-archive"
                    )
                    startActivity(intent)
                    finish()
                }
            },
            { s: String ->
                println("------->fail=$s")
                showToast(
                    appContext.getString(R.string.prompt_network_fail)
                )
                // Any failure closes the upgrade popup, so a forced upgrade can be retried only by
                // starting the flow again.
                runOnUiThread { upgradePopup?.dismiss() }
            })
    }

    private fun showPrivacyPopup() {
        // Centered popup whose height leaves a margin below the screen height
        privacyPopup = XPopup.Builder(appContext)
            .hasShadowBg(true)
            .isRequestFocus(true)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .isClickThrough(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .isCenterHorizontal(true)
            .popupHeight(ScreenUtils.getScreenHeight() - DensityUtil.dp2px(appContext, 160F).toInt())
            .asCustom(privacyPolicyPopupView)
            .show()
    }

    private fun showUpgradePopup(mustUpgrade: Boolean) {
        upgradePopup =XPopup.Builder(appContext)
            .hasShadowBg(true)
            .isRequestFocus(true)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .isClickThrough(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .isCenterHorizontal(true)
            .asCustom(customUpgradePopupView)
            .show()
        // A forced upgrade shows the progress bar and starts the download at once; an optional one
        // waits for the popup's own action.
        customUpgradePopupView.setProgressVisible(mustUpgrade)
        appVersion?.let { version ->
            customUpgradePopupView.setContent(version.memo)
            customUpgradePopupView.setVersionNo("V${version.version}")
            version.fileName?.let { fileName ->
                if (mustUpgrade) {
                    downloadApk(fileName)
                }
            }
        }
    }
}
