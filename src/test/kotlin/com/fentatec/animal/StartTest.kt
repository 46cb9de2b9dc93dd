/*
 * Runs the app from launch through the splash screen to the login screen and covers the privacy
 * consent popup and the login form's password toggle. Consent is stored in SpUtils under the key
 * PRIVACY_POLICY. agreed() writes it before launch, so the popup never appears. The tests that
 * leave it unset see the popup over LoginActivity. Each test launches an AppHost, waits for
 * LoginActivity and then looks up views by their resource id names.
 */
package com.fentatec.animal

import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.fentatec.animal.ui.activity.LoginActivity
import com.fentatec.animal.ui.activity.SplashActivity
import com.fentatec.animal.ui.activity.WebViewActivity
import com.fentatec.animal.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.text.Spanned
import android.webkit.WebView

class StartTest : AppTest() {

    /**
     * Stores the same string as both key and value. privacyGateLinksAndAgree reads back exactly
     * this pair after Agree.
     */
    private fun agreed() = SpUtils.put("PRIVACY_POLICY", "PRIVACY_POLICY")

    @Test
    fun splashOpensTheLoginScreen() {
        agreed()
        val host = AppHost().launch()
        // The splash screen is the first activity. After LoginActivity appears, the next check
        // requires the splash to be gone from the stack, not just covered.
        assertTrue(host.activity is SplashActivity)
        host.until(LoginActivity::class.java, 3000)
        assertTrue(host.activities.none { it is SplashActivity })
        host.view<EditText>("et_account")
        host.view<EditText>("et_pwd")
        host.view<CheckBox>("checkBox")
        assertEquals("V1.0.0", host.view<TextView>("tv_version").text.toString())
    }

    @Test
    fun privacyGateLinksAndAgree() {
        val host = AppHost().launch()
        // run(300) gives the popup time to show over the login screen before its text is read.
        host.until(LoginActivity::class.java, 3000); host.run(300)
        val content = host.view<TextView>("tv_content")
        // Collects every ClickableSpan in the popup text. Three are expected, and they are matched
        // to the pages list by index.
        val spans = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(3, spans.size)

        val pages = listOf("Disclaimer" to "pet-disclaimer", "User agreement" to "pet-user-agreement",
            "Privacy policy" to "pet-privacy-policy")
        // Each link must open WebViewActivity with the expected title and a URL ending in the page
        // name. Back returns to LoginActivity before the next span is clicked, so every span acts
        // on the same popup view.
        for ((i, span) in spans.withIndex()) {
            span.onClick(content)
            val web = host.until(WebViewActivity::class.java)
            assertEquals(pages[i].first, web.titleView.text.toString())
            assertTrue(shadowOf(web.webView).lastLoadedUrl.endsWith(pages[i].second))
            host.back().until(LoginActivity::class.java)
        }

        // In the popup, tv_upgrade is the Agree button. It stores consent and dismisses the popup,
        // so the popup text is no longer on screen.
        host.click("tv_upgrade")
        assertEquals("PRIVACY_POLICY", SpUtils.getString("PRIVACY_POLICY", null))
        assertFalse(host.texts().contains(content.text.toString()))

        // the next start shows no popup
        val again = AppHost().launch()
        again.until(LoginActivity::class.java, 3000); again.run(300)
        // The second launch has consent stored, so no shown text may start with the first 10
        // characters of the old popup text.
        assertFalse(again.texts().any { it.startsWith(content.text.substring(0, 10)) })
    }

    @Test
    fun privacyGateDisagreeExits() {
        val host = AppHost().launch()
        host.until(LoginActivity::class.java, 3000); host.run(300)
        // ExitTrap captures the exit that Disagree makes. The Exit exception is swallowed, and
        // close() runs in finally whatever the click throws.
        val exit = ExitTrap()
        try {
            host.view<TextView>("tv_cancel").performClick()
        } catch (e: ExitTrap.Exit) {
        } finally {
            exit.close()
        }
        // Disagree exits with status 0, finishes the activity and leaves consent unset.
        assertEquals(0, exit.status)
        assertTrue(host.activity.isFinishing)
        assertEquals(null, SpUtils.getString("PRIVACY_POLICY", null))
    }

    @Test
    fun eyeIconShowsAndHidesThePassword() {
        agreed()
        val host = AppHost().launch()
        host.until(LoginActivity::class.java, 3000)
        val pwd = host.view<EditText>("et_pwd")
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)
        host.click("iv_show_pwd")
        assertFalse(pwd.transformationMethod is PasswordTransformationMethod)
        host.click("iv_show_pwd")
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)
    }
}
