package com.fentatec.animal

import android.widget.CheckBox
import android.widget.TextView
import com.fentatec.animal.ui.activity.HomeActivity
import com.fentatec.animal.ui.activity.LoginActivity
import com.fentatec.animal.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {

    private fun loginScreen(): AppHost {
        SpUtils.put("PRIVACY_POLICY", "PRIVACY_POLICY")
        return AppHost().launch().apply { until(LoginActivity::class.java, 3000) }
    }

    @Test
    fun loginOpensHomeAndRemembersTheAccount() {
        val host = loginScreen()
        host.type("et_account", "demo").type("et_pwd", "123456").click("checkBox").click("tv_login")
        host.until(HomeActivity::class.java)
        host.until(what = "the user's names") { texts().contains("Demo Pet Hospital") }
        assertTrue(host.texts().contains("Dr. Demo"))
        assertEquals("demo", SpUtils.getString("ACCOUNT", null))
        assertEquals("123456", SpUtils.getString("PWD", null))
        assertTrue(server.requests.contains("POST /api/webApi/appPet/getPetOssToken"))
    }

    @Test
    fun wrongPasswordShowsTheServerMessage() {
        val host = loginScreen()
        host.type("et_account", "demo").type("et_pwd", "nope").click("tv_login")
        host.until(what = "the failure toast") { toast() == "Wrong account or password" }
        assertTrue(host.view<TextView>("tv_login").isEnabled)
        assertTrue(host.activity is LoginActivity)
    }
}
