/*
 * Covers login: success with and without "remember", a wrong password, empty fields, and an OSS
 * token request that cannot reach the server. The top-level loginScreen and loginToHome helpers
 * are shared by the other test classes. loginScreen stores the privacy flag before launching, so
 * the app opens straight on LoginActivity. loginToHome fills in the demo credentials, ticks
 * remember and waits for HomeActivity. Assertions read the screen through AppHost, stored values
 * through SpUtils, and the server's request log and objects.
 */
package com.fentatec.animal

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.fentatec.animal.data.LoginRepositoryGetOssTokenClosure
import com.fentatec.animal.data.RxOssClient
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.OssToken
import com.fentatec.animal.ui.activity.HomeActivity
import com.fentatec.animal.ui.activity.LoginActivity
import com.fentatec.animal.ui.base.MyApplication
import com.fentatec.animal.utils.SpUtils
import com.fentatec.animal.utils.http.RetrofitManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The login screen after the privacy gate (agreed before). */
fun loginScreen(): AppHost {
    // With this value stored before launch, the privacy gate counts as already agreed, so until
    // can expect LoginActivity within 3000 ms.
    SpUtils.put("PRIVACY_POLICY", "PRIVACY_POLICY")
    return AppHost().launch().apply { until(LoginActivity::class.java, 3000) }
}

/** Logs in as demo / 123456 with "remember" ticked, up to the home screen. */
fun loginToHome(): AppHost = loginScreen().apply {
    // AppTest clears preferences before each test, so the checkbox starts unticked and this click
    // ticks it.
    type("et_account", "demo").type("et_pwd", "123456").click("checkBox").click("tv_login")
    until(HomeActivity::class.java)
}

class LoginTest : AppTest() {

    @Test
    fun loginOpensHomeAndRemembersTheAccount() {
        val host = loginToHome()
        host.until(what = "the user's names") { texts().contains("Demo Pet Hospital") }
        assertTrue(host.texts().contains("Dr. Demo"))
        assertEquals("demo", MyApplication.instance.user!!.staffCode)
        assertEquals("demo", SpUtils.getString("ACCOUNT", null))
        assertEquals("123456", SpUtils.getString("PWD", null))
        // the OSS client works against the endPoint the server gave, with credentials fetched with the token
        host.until(what = "the OSS client") { runCatching { RxOssClient.ossToken.endPoint }.getOrNull() == server.url }
        // The bytes placed on the server come back through the app's own OSS client, which shows
        // that the endpoint and the fetched credentials both work.
        server.objects["ecg/H001/check.bin"] = byteArrayOf(1, 2, 3)
        val got = RxOssClient.instance.download("ecg/H001/check.bin").blockingGet().objectContent.readBytes()
        assertArrayEquals(byteArrayOf(1, 2, 3), got)

        // the next start fills them in; logging in without "remember" forgets them
        val again = loginScreen()
        assertEquals("demo", again.view<EditText>("et_account").text.toString())
        assertEquals("123456", again.view<EditText>("et_pwd").text.toString())
        assertTrue(again.view<CheckBox>("checkBox").isChecked)
        // The checkbox starts ticked here, so this click unticks it and the login removes ACCOUNT
        // and PWD.
        again.click("checkBox").click("tv_login").until(HomeActivity::class.java)
        assertNull(SpUtils.getString("ACCOUNT", null))
        assertNull(SpUtils.getString("PWD", null))
    }

    @Test
    fun wrongPasswordShowsTheServerMessage() {
        val host = loginScreen()
        host.type("et_account", "demo").type("et_pwd", "nope").click("tv_login")
        // The toast shows the message text from the server's reply, not a fixed string in the app.
        host.until(what = "the failure toast") { toast() == "Wrong account or password" }
        // After a failed login the button must be enabled again so the user can retry.
        assertTrue(host.view<TextView>("tv_login").isEnabled)
        assertTrue(host.activity is LoginActivity)
    }

    @Test
    fun emptyAccountOrPasswordSendsNothing() {
        val host = loginScreen()
        host.type("et_account", "demo").click("tv_login")
        assertEquals("Please enter the account and the password", host.toast())
        // This checks the other half of the rule: a password with the account cleared is also
        // refused.
        host.run(500).type("et_account", "").type("et_pwd", "123456").click("tv_login").run(500)
        assertEquals("Please enter the account and the password", host.toast())
        // Every request is recorded on the server, so no "login" entry shows that both refusals
        // were decided before anything was sent.
        assertFalse(server.requests.any { "login" in it })
        assertTrue(host.view<TextView>("tv_login").isEnabled)
    }

    @Test
    fun anUnreachableServerAnswersTheOssTokenRequestWithAFailure() {
        val host = loginScreen()
        // The URL is changed after the login screen is up; port 1 on loopback is expected to
        // refuse the connection.
        RetrofitManager.serverUrl = "http://127.0.0.1:1"
        var answer: Pair<Boolean, ApiResult<OssToken>?>? = null
        // The closure sends the request when it is constructed, and a failure reaches the callback
        // as ok false with a null result.
        LoginRepositoryGetOssTokenClosure { ok, result -> answer = ok to result }
        host.until(what = "the answer") { answer != null }
        assertEquals(false to null, answer)
    }
}
