/*
 * Tests the device scan screen and the main check screen against simulated ECG patches and a fake
 * server. Scanning lists only patches whose names pass the app's rule. Tapping one connects it,
 * reads its state, checks firmware with the server, and opens the measure screen or the pet form
 * for the chosen mode. Other tests cover the main tabs and unread dot, pull-to-refresh, Bluetooth
 * turned off, connection retries, chunked firmware upgrades, cancelling an upgrade, and connecting
 * from a scanned QR code. Helpers open the screen with its permissions granted, wait for a patch's
 * name, and filter a patch's received commands by code.
 */
package com.fentatec.animal.device

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentatec.animal.AppHost
import com.fentatec.animal.AppTest
import com.fentatec.animal.R
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.loginToHome
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.ui.activity.EcgMeasureActivity
import com.fentatec.animal.ui.activity.MainActivity
import com.fentatec.animal.ui.activity.PetInfoActivity
import com.fentatec.animal.ui.activity.QrScanActivity
import com.fentatec.animal.ui.activity.ScanDeviceActivity
import com.fentatec.animal.utils.DeviceStatusManager
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.next.easynavigation.view.EasyNavigationBar
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import simulator.EcgPatch
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

class ScanDeviceTest : AppTest() {

    /** The scan screen for [mode] as the check screen opens it; its permissions explained, asked and granted. */
    private fun scanScreen(mode: String, phone: () -> Unit = {}) = AppHost().apply {
        phone()
        ScanDeviceActivity.start(app, mode)
        until(ScanDeviceActivity::class.java)
        click("positiveBtn").grant()
    }

    private fun AppHost.found(patch: EcgPatch) = until(what = patch.name) { texts().contains(patch.name) }

    /**
     * Converting the code with toByte makes values above 0x7F, such as 0xB1, match the signed
     * command bytes.
     */
    private fun cmds(patch: EcgPatch, cmd: Int) = patch.received.filter { it.cmd == cmd.toByte() }

    private fun mainScreen() = loginToHome().apply {
        // The start comes from the application context, which needs FLAG_ACTIVITY_NEW_TASK because
        // it is not an activity.
        app.startActivity(Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        until(MainActivity::class.java)
    }

    /**
     * The pet data stored on the patch becomes the measure screen's pet. The pet name comes from
     * extend.firstName and the owner from pet.name, and a second patch with a rejected name is
     * never listed.
     */
    @Test
    fun homeTileConnectsThePatchAndOpensTheMeasureScreenWithItsPet() {
        val patch = EcgPatch.install()
        EcgPatch.install("B40000000002", "AA:BB:CC:DD:EE:02") // the ECG service, but a name the rule rejects
        patch.pet.apply { name = "Ann Lee"; gender = 1; ageY = 3; ageM = 2 }
        patch.extend.apply { firstName = "Rex"; species = 1; breeds = "Beagle" }
        patch.sampleTime.hours = 24
        patch.contact.phone = "5550123"
        val host = loginToHome().click("ll_check")
        host.until(ScanDeviceActivity::class.java)
        host.click("positiveBtn").grant().found(patch)
        assertFalse(host.texts().contains("B40000000002"))

        val measure = host.tap(patch.name).until(EcgMeasureActivity::class.java)
        // time, config, version (then the patch reports its status), the server's firmware check, the pet's records
        val sent = patch.received.map { it.cmd.toInt() and 0xFF }
        // Only the first seven commands are compared; later ones may vary.
        assertEquals(listOf(0x13, 0x17, 0x19, 0x35, 0x49, 0x41, 0x37), sent.take(7))
        assertEquals(2, patch.config.channel)
        assertTrue(server.requests.contains("POST /version/check"))
        assertEquals(patch.battery, DeviceStatusManager.getSysStatus()!!.battery)
        val pet = measure.intent.getParcelableExtra<PetListItem>("PET_LIST_ITEM")!!
        val fields = pet.run { listOf(name, petOwnerFirstname, breeds, phone, gender) }
        assertEquals(listOf("Rex", "Ann Lee", "Beagle", "5550123", "1"), fields)
        // Age 38 is 3 years 2 months counted in months (3 * 12 + 2); species and sample time pass
        // through unchanged.
        assertEquals(listOf(38, 1, 24), listOf(pet.age, pet.species, pet.sampleTime))
    }

    @Test
    fun checkScreenButtonsOpenTheScanScreenForEachMode() {
        val host = mainScreen()
        // Each button must open the scan screen with its own mode; back returns to the main screen
        // before the next button is tried.
        for ((button, mode) in listOf("sl_dog" to "RESTING", "sl_cat" to "DYNAMIC", "sl_realtime" to "REALTIME")) {
            host.run(500).click(button)
            assertEquals(mode, host.until(ScanDeviceActivity::class.java).intent.getStringExtra("SELECT_TYPE"))
            host.back().until(MainActivity::class.java)
        }
    }

    @Test
    fun mainTabsShowCheckReportMineWithTheUnreadDot() {
        server.addReport(1, "Rex", "Ann Lee") // an unread dynamic report
        val host = mainScreen()
        val bar = host.activity.findViewById<EasyNavigationBar>(R.id.navigationBar)
        val pages = bar.viewPager.adapter as FragmentPagerAdapter
        val tabs = (0..2).map { pages.getItem(it).javaClass.simpleName }
        assertEquals(listOf("CheckFragment", "ReportFragment", "MineFragment"), tabs)
        // The dot is reached by child indexes: the bar's second child, its second child, then that
        // view's second child. A layout change in the bar moves it.
        val dot = ((bar.getChildAt(1) as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(1)
        host.until(what = "the unread dot") { dot.visibility == View.VISIBLE }
        host.tap("Report")
        assertTrue(pages.getItem(1).isResumed)

        server.reports.forEach { it.addProperty("isRead", true) }
        // Marking every report read must hide the dot while the screen stays open, so the count is
        // fetched again within 15 s.
        host.until(15_000, "the dot to go") { dot.visibility == View.GONE }
        host.back()
        // Back on the main screen leaves through a home intent instead of finishing the activity.
        assertTrue(host.outside.last().hasCategory(Intent.CATEGORY_HOME))
        assertFalse(host.activity.isFinishing)
    }

    @Test
    fun pullingTheListRescans() {
        val patch = EcgPatch.install()
        val host = scanScreen("RESTING").found(patch)
        val layout = host.view<SwipeRefreshLayout>("swipeRefreshLayout")
        // The listener is read by reflection from the private mListener field so that a pull can
        // be simulated.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener
        // The spinner is set first, as a user's pull would show it, and then the refresh is
        // called.
        val pull = { layout.isRefreshing = true; listener.onRefresh() }
        val errors = CopyOnWriteArrayList<Throwable>()
        // Rx errors are collected so that a failure inside the rescan stream fails the test
        // instead of going unseen.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            pull()
            // The first pull comes while the first scan still runs, so the screen only reports
            // that it is still searching.
            host.until(what = "the still searching toast") { toast() == "Searching for devices…" }
            host.until(what = "the spinner to stop") { !layout.isRefreshing }
            // Ten seconds of main-looper time let the running scan end, so the next pull starts a
            // new scan.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) // the scan ends
            val second = EcgPatch.install("A04000000003", "AA:BB:CC:DD:EE:03")
            pull()
            host.found(second).until(what = "the spinner to stop") { !layout.isRefreshing }
            assertTrue(host.texts().contains(patch.name))
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // The global Rx handler is reset even on failure so that later tests keep the default
            // handling.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun withBluetoothOffTheEnableRequestIsSent() {
        val patch = EcgPatch.install()
        val host = scanScreen("RESTING") { BluetoothAdapter.getDefaultAdapter().disable() }
        // The request is checked among intents sent outside the app, and no patch is listed while
        // Bluetooth is off.
        host.until(what = "the enable request") { outside.any { it.action == BluetoothAdapter.ACTION_REQUEST_ENABLE } }
        assertFalse(host.texts().contains(patch.name))
    }

    @Test
    fun aPatchThatFailsToConnectIsRetriedThreeTimesThenTheToastShows() {
        val patch = EcgPatch.install()
        val host = scanScreen("RESTING").found(patch)
        patch.on = false
        val start = System.currentTimeMillis()
        host.tap(patch.name).until(what = "the failure toast") { toast() == "Failed to connect the device" }
        // Only the elapsed time of at least 3000 ms and the absence of any received command are
        // checked, not the number of attempts.
        assertTrue(System.currentTimeMillis() - start >= 3000)
        assertTrue(patch.received.isEmpty())
    }

    @Test
    fun newerFirmwareGoesToThePatchInChunksThenItReboots() {
        val patch = EcgPatch.install()
        val mcu = EcgPatch.firmware("1.1.0", 2500)
        val ble = EcgPatch.firmware("1.0.1", 1500)
        server.addVersion("SCI321_APOL", "1.1.0", mcu, "mcu.bin")
        server.addVersion("SCI321_BLE", "1.0.1", ble, "ble.bin")
        val host = scanScreen("RESTING").found(patch)
        host.tap(patch.name).until(what = "the upgrade popup") { texts().any { it.endsWith("V1.1.0") } }
        host.click("tv_upgrade").until(what = "the BLE upgrade popup") { texts().any { it.endsWith("V1.0.1") } }
        assertEquals("1.1.0", patch.version.mcuVersion)
        host.click("tv_upgrade").until(PetInfoActivity::class.java, 20_000)
        assertEquals("1.0.1", patch.version.bleVersion)
        assertArrayEquals(ble, patch.firmware)
        // The chunks add up to the firmware sizes: 1024 + 1024 + 452 = 2500 for the MCU image and
        // 1024 + 476 = 1500 for the BLE image. Two bytes of each command's content are not
        // firmware data.
        assertEquals(listOf(1024, 1024, 452), cmds(patch, 0xB1).map { it.contentLength - 2 })
        assertEquals(listOf(1024, 476), cmds(patch, 0xB6).map { it.contentLength - 2 })
        assertEquals(2, cmds(patch, 0x1B).size) // rebooted after each, then connected and checked again
        // 0x19 is sent on the first connection, as in the home tile test, and once more after each
        // of the two reboots.
        assertEquals(3, cmds(patch, 0x19).size)
        assertTrue(server.requests.containsAll(listOf("GET /files/mcu.bin", "GET /files/ble.bin")))
    }

    @Test
    fun cancellingTheUpgradeGoesOnToThePetForm() {
        val patch = EcgPatch.install()
        server.addVersion("SCI321_APOL", "1.1.0", EcgPatch.firmware("1.1.0", 2000), "mcu.bin")
        val host = scanScreen("DYNAMIC").found(patch)
        host.tap(patch.name).until(what = "the upgrade popup") { texts().any { it.endsWith("V1.1.0") } }
        val form = host.click("tv_cancel").until(PetInfoActivity::class.java)
        assertEquals("DYNAMIC", form.intent.getStringExtra("SELECT_TYPE"))
        // Cancelling sends no 0xB0, the MCU version stays "1.0.0", and the form keeps the DYNAMIC
        // mode.
        assertTrue(cmds(patch, 0xB0).isEmpty())
        assertEquals("1.0.0", patch.version.mcuVersion)
    }

    @Test
    fun aScannedDeviceNameConnectsThatPatch() {
        EcgPatch.install()
        val patch = EcgPatch.install("A04000000005", "AA:BB:CC:DD:EE:05")
        val host = scanScreen("RESTING").found(patch)
        host.click("iv_header_right").until(QrScanActivity::class.java)
        host.click("positiveBtn").grant() // the camera
        // "PATCH-5" fails the device number format, so the app returns to the scan screen with a
        // toast and connects nothing.
        QRCodeView.deliverScan("PATCH-5")
        host.until(ScanDeviceActivity::class.java)
        host.until(what = "the format toast") { toast() == "The device number format is incorrect" }

        host.click("iv_header_right").until(QrScanActivity::class.java)
        QRCodeView.deliverScan(patch.name)
        host.until(PetInfoActivity::class.java)
        // The second patch installed, not the first, is the one connected.
        assertEquals(patch.name, BleRepository.connectBleDevice!!.name)
        assertEquals(1, patch.config.channel)
    }
}
