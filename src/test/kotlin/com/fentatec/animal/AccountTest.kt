/*
 * Drives the account screens through AppHost the way a user would. Each test then checks both what
 * is on screen and the test server's accounts and tokens. Each test starts logged in as demo,
 * opens Mine from the home screen's setting tile and taps the Account row. It then changes the
 * password, deregisters, logs out or meets an expired token.
 */
package com.fentatec.animal

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.fentatec.animal.ui.activity.AccountActivity
import com.fentatec.animal.ui.activity.HomeActivity
import com.fentatec.animal.ui.activity.LoginActivity
import com.fentatec.animal.ui.activity.MineActivity
import com.fentatec.animal.ui.activity.UserInfoActivity
import com.fentatec.animal.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : AppTest() {

    /**
     * Each until waits for the new activity to be on top before the next step, because a started
     * screen appears only after the host runs the app.
     */
    private fun account(): AppHost = loginToHome().click("ll_setting").apply { until(MineActivity::class.java) }
        .tap("Account").apply { until(AccountActivity::class.java) }

    /** Waits for the one screen left: a fresh login screen. */
    private fun onlyLogin(host: AppHost): LoginActivity =
        host.until(what = "only the login screen") { activities.size == 1 && activity is LoginActivity }.activity as LoginActivity

    @Test
    fun changePassword() {
        val host = account().click("cl_modify_pwd")
        host.until(UserInfoActivity::class.java)
        assertEquals("demo", host.view<TextView>("tv_login_name").text.toString())
        host.click("tv_menu")
        // Empty fields are checked in order: the old password first, then the new one.
        assertEquals("Please enter the old password", host.toast())
        host.type("et_old_pwd", "123456").click("tv_menu")
        assertEquals("Please enter the new password", host.toast())
        host.type("et_old_pwd", "wrong").type("et_new_pwd", "654321").click("tv_menu")
        host.until(what = "the server's message") { toast() == "The old password is wrong" }
        // The refused change leaves the stored password as it was.
        assertEquals("123456", server.accounts["demo"]!!.password)

        // et_new_pwd still holds 654321 from the failed attempt, so only the old password is
        // retyped.
        host.type("et_old_pwd", "123456").click("tv_menu")
        onlyLogin(host)
        assertEquals("654321", server.accounts["demo"]!!.password)
        // A changed password clears the remembered password but keeps the account name, which
        // prefills the login screen.
        assertNull(SpUtils.getString("PWD", null))
        assertEquals("demo", host.view<EditText>("et_account").text.toString())
        host.type("et_pwd", "654321").click("tv_login").until(HomeActivity::class.java)
    }

    @Test
    fun logOffRemovesTheAccount() {
        val host = account().click("tv_menu")
        assertTrue(host.texts().contains("Deregister this account? Its data will be deleted."))
        host.click("tv_confirm")
        val login = onlyLogin(host)
        assertFalse(server.accounts.containsKey("demo"))
        assertNull(SpUtils.getString("ACCOUNT", null))
        assertNull(SpUtils.getString("PWD", null))
        // Deregistering clears the remembered account too, unlike logging out below.
        assertEquals("", host.view<EditText>("et_account").text.toString())
        host.type("et_account", "demo").type("et_pwd", "123456").click("tv_login")
        host.until(what = "the failure toast") { toast() == "Wrong account or password" }
        // The failed login keeps the same login activity on top instead of starting another.
        assertSame(login, host.activity)
    }

    @Test
    fun logOutKeepsTheRememberedFields() {
        val host = account().click("sl_logout")
        assertTrue(host.texts().contains("Log out"))
        host.click("tv_confirm")
        onlyLogin(host)
        // Logging out keeps the remembered account, password and checkbox, and the server account.
        assertEquals("demo", host.view<EditText>("et_account").text.toString())
        assertEquals("123456", host.view<EditText>("et_pwd").text.toString())
        assertTrue(host.view<CheckBox>("checkBox").isChecked)
        assertTrue(server.accounts.containsKey("demo"))
    }

    /** Calls after login carry the token (log off above works); a token the server no longer knows gets code 401. */
    @Test
    fun expiredTokenIsRefused() {
        val host = account()
        // With its tokens cleared, the server no longer knows the app's session. The deregister
        // request is refused, so both the account and the Account screen remain.
        server.tokens.clear()
        host.click("tv_menu").click("tv_confirm")
        host.until(what = "the server's message") { toast() == "Login expired, please log in again" }
        assertTrue(server.accounts.containsKey("demo"))
        assertTrue(host.activity is AccountActivity)
    }
}
