/*
 * Shows one About page in a WebView, picked by the AboutItem sent as the "DATA_TYPE" extra.
 * initView binds the WebView with JavaScript on. initData then sets the header title and loads the
 * page: three items get a path prefix built from the device locale, and the other two use fixed
 * site links that switch to English outside Chinese.
 */
package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.fentatec.animal.R
import com.fentatec.animal.data.AboutRepository.AboutItem
import com.fentatec.animal.ui.base.BaseActivity
import java.util.Locale

class WebViewActivity : BaseActivity() {
    lateinit var webView: WebView

    override fun getLayoutId() = R.layout.activity_web_view

    override fun initData() {
        @Suppress("DEPRECATION")
        val item = intent.getSerializableExtra("DATA_TYPE") as AboutItem
        returnIcon.visibility = View.VISIBLE
        headerLayout.visibility = View.VISIBLE
        val lang = Locale.getDefault().language
        val country = Locale.getDefault().country
        // These are the defaults for the last two items, replaced with English pages when the
        // language is not Chinese.
        var cnJumpUrl = "https://www.vetsite.example/cn/channels/71.html"
        var cnMedicalUrl = "https://www.vetsite.example/cn/contents/117/287.html"
        val isChinese = lang == "zh"
        // Path prefix of the localized policy pages
        val language = when {
            // For example, "en" gives "public/en/", "zh" in "CN" gives an empty prefix, and "zh"
            // in "TW" gives "public/zh-HK/".
            !isChinese -> {
                cnJumpUrl = "https://www.vetsite.example/en/channels/145.html"
                cnMedicalUrl = "https://www.vetsite.example/en/contents/124/1.html"
                "public/$lang/"
            }
            country.contains("CN") -> ""
            else -> "public/zh-HK/"
        }
        // Each branch sets the title from a string resource; the first three append a page name to
        // the prefix.
        when (item) {
            AboutItem.隐私政策 -> {
                titleView.text = appContext.getString(R.string.privacy_policy)
                webView.loadUrl("https://api.service.example/${language}pet-privacy-policy")
            }
            AboutItem.用户协议 -> {
                titleView.text = appContext.getString(R.string.user_agreement)
                webView.loadUrl("https://api.service.example/${language}pet-user-agreement")
            }
            AboutItem.免责声明 -> {
                titleView.text = appContext.getString(R.string.disclaimer_of_liability)
                webView.loadUrl("https://api.service.example/${language}pet-disclaimer")
            }
            AboutItem.联系我们 -> {
                titleView.text = appContext.getString(R.string.contact_us)
                webView.loadUrl(cnJumpUrl)
            }
            AboutItem.医师手册 -> {
                titleView.text = appContext.getString(R.string.physician_manual)
                webView.loadUrl(cnMedicalUrl)
            }
        }
    }

    override fun initView() {
        webView = findViewById(R.id.web_view)
        webView.webChromeClient = WebChromeClient()
        webView.settings.javaScriptEnabled = true
    }

    override fun initListener() {
        returnIcon.setOnClickListener { onBackPressed() }
    }

    companion object {
        fun start(context: Context, aboutItem: AboutItem) {
            context.startActivity(Intent(context, WebViewActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The item is sent as a Serializable, matching the getSerializableExtra read in
                // initData.
                putExtra("DATA_TYPE", aboutItem)
            })
        }
    }
}
