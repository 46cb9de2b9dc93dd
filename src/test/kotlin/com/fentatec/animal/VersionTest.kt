/*
 * Covers the in-app update flow. The test server lists versions, the privacy Agree button starts
 * the version check, and a newer version shows a popup whose button downloads the APK and hands it
 * to the installer as an outgoing intent. agree() launches without stored consent, asserts that no
 * /version/ request was made before Agree, then clicks it. installed() waits for the single intent
 * caught in host.outside and checks its action, type, authority, flags and the bytes behind its
 * URI. The tests differ only in the versions registered: newer, must-upgrade, newer with its file
 * removed, and equal.
 */
package com.fentatec.animal

import android.content.Intent
import android.widget.ProgressBar
import com.fentatec.animal.ui.activity.LoginActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionTest : AppTest() {
    /**
     * The 300,000 bytes count up and wrap through the byte range, so 256 becomes 0 and 300 becomes
     * 44. This gives the install check varied content to compare byte for byte.
     */
    private val apk = ByteArray(300_000) { it.toByte() }
    private val memo = "New ECG filters"

    /** First start: the privacy gate, then Agree, which runs the version check. */
    private fun agree(): AppHost = AppHost().launch().apply {
        // run(300) lets the popup appear before the request log is checked for an early version
        // call.
        until(LoginActivity::class.java, 3000).also { run(300) }
        assertFalse(server.requests.any { "/version/" in it })
        click("tv_upgrade")
    }

    private fun installed(host: AppHost): Intent {
        // Waits until an intent leaves the app. single() then fails if more than one left.
        host.until(what = "the install intent") { outside.isNotEmpty() }
        val intent = host.outside.single()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.fentatec.animal.fileprovider", intent.data!!.authority)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        // Reads the APK back through the content resolver at the intent's URI, so the downloaded
        // file is compared with what the server holds.
        assertArrayEquals(apk, host.app.contentResolver.openInputStream(intent.data!!)!!.readBytes())
        return intent
    }

    @Test
    fun upgradeDownloadsTheApkAndStartsItsInstall() {
        server.addVersion("AndroidPet", "1.1.0", apk, "animal-1.1.0.apk", memo = memo)
        val host = agree()
        host.until(what = "the upgrade popup") { texts().contains(memo) }
        assertTrue(host.texts().contains("V1.1.0"))
        val login = host.activity
        // The popup's progress bar is looked up by its id name. It starts at 0 and must read 100
        // once the install intent is out.
        val bar = login.findViewById<ProgressBar>(host.app.resources.getIdentifier("progressbar", "id", host.app.packageName))
        assertEquals(0, bar.progress)
        host.click("tv_upgrade")
        installed(host)
        assertEquals(100, bar.progress)
        // The login screen closes once the install starts.
        assertTrue(login.isFinishing || login.isDestroyed)
    }

    @Test
    fun mustUpgradeDownloadsAtOnce() {
        server.addVersion("AndroidPet", "2.0.0", apk, "animal-2.0.0.apk", mustUpgrade = true, memo = memo)
        // A must-upgrade version needs no click: the download follows the check directly, as the
        // file request confirms.
        installed(agree())
        assertTrue(server.requests.contains("GET /files/animal-2.0.0.apk"))
    }

    @Test
    fun failedDownloadShowsTheToastAndClosesThePopup() {
        server.addVersion("AndroidPet", "1.1.0", apk, "animal-1.1.0.apk", memo = memo)
        // Removing the server's files makes the download request fail while the version check
        // still offers 1.1.0.
        server.files.clear()
        val host = agree()
        host.until(what = "the upgrade popup") { texts().contains(memo) }
        host.click("tv_upgrade")
        host.until(what = "the failure toast") { toast() == "Network error, please try again" }
        host.until(what = "the popup to close") { !texts().contains(memo) }
        assertTrue(host.activity is LoginActivity)
        // A failed download sends no install intent.
        assertTrue(host.outside.isEmpty())
    }

    @Test
    fun upToDateShowsNothing() {
        server.addVersion("AndroidPet", "1.0.0", apk, "animal-1.0.0.apk", memo = memo)
        // A higher version registered under another name must not trigger the popup. Only the
        // AndroidPet entry is compared with the app's V1.0.0.
        server.addVersion("SCI321_BLE", "9.0.0", apk, "ble.bin", memo = memo)
        val host = agree()
        // Waits for the check request, then 500 ms more, so that a late popup would still be
        // caught.
        host.until(what = "the version check") { server.requests.contains("POST /version/check") }.run(500)
        assertFalse(host.texts().contains(memo))
    }
}
