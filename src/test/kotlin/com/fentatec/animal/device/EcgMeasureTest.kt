/*
 * Covers the resting ECG measure screen with a simulated patch, reached by two paths. realtime()
 * goes from Home's check tile through the scan list and takes the pet from the patch. resting()
 * comes from a pet form record for the cat Tom. Live frames feed the DrawECGView3 trace, the
 * EcgScanningChart and the heart-rate label, and the drawer sets gain and speed through
 * DeviceStatusManager and powers the patch off. After 30 packets, the report zips the .ekg to OSS,
 * submits the record and opens EcgResultActivity. The remaining tests cover report failures,
 * leaving, reconnecting, and EcgPack, SubmitResult and EcgScanningChart on their own.
 */
package com.fentatec.animal.device

import android.net.ConnectivityManager
import android.os.Parcel
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.fentatec.animal.AppHost
import com.fentatec.animal.AppTest
import com.fentatec.animal.R
import com.fentatec.animal.data.RxOssClient
import com.fentatec.animal.loginToHome
import com.fentatec.animal.models.SubmitResult
import com.fentatec.animal.models.ble.EcgHead
import com.fentatec.animal.models.ble.EcgPack
import com.fentatec.animal.ui.activity.EcgMeasureActivity
import com.fentatec.animal.ui.activity.EcgResultActivity
import com.fentatec.animal.ui.activity.HomeActivity
import com.fentatec.animal.ui.activity.ScanDeviceActivity
import com.fentatec.animal.utils.DeviceStatusManager
import com.fentatec.animal.views.DrawECGView3
import com.fentatec.animal.views.EcgScanningChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import simulator.EcgPatch
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Queue
import java.util.zip.ZipInputStream
import kotlin.math.abs

class EcgMeasureTest : AppTest() {
    private val leadOff = "Lead off, please check the electrodes"

    /** Logged in, Home's check tile scans (REALTIME) and the vet taps the patch: the screen opens with the patch's pet */
    private fun realtime(patch: EcgPatch) = loginToHome().apply {
        // The pet is carried in the patch's extend data, so the screen can name Rex without a
        // form.
        patch.extend.apply { firstName = "Rex"; species = 1; breeds = "Beagle" }
        click("ll_check").until(ScanDeviceActivity::class.java)
        // After positiveBtn, grant() allows the requested permissions. The test then waits for the
        // patch name in the scan list.
        click("positiveBtn").grant().until(what = patch.name) { texts().contains(patch.name) }
        tap(patch.name).until(EcgMeasureActivity::class.java)
    }

    /** The RESTING scan connects [patch]; on the form the vet picks the cat Tom and saves: the record is made, the screen opens */
    private fun resting(patch: EcgPatch): AppHost {
        // frameMillis is set before the patch is connected.
        patch.frameMillis = 200
        return scanAndTap(patch, "RESTING").pickPetAndSave(server, """{"petId":8,"name":"Tom","species":2,"breeds":"Siamese",
            "age":26,"gender":"2","weight":"4.5","petOwnerFirstname":"Bo","petOwnerLastname":"Li","phone":"5550199"}""")
            .apply { until(EcgMeasureActivity::class.java, 20_000) }
    }

    /** Once 30 packets are in, the vet asks for the report (then picks the wheel's language: tv_confirm) */
    private fun AppHost.report() = until(20_000, "the report button") { runCatching { view<TextView>("btn_report") }.isSuccess }
        .click("btn_report")

    /** Opens the drawer. Under Robolectric a spinner repeats its selection at the first layout after a change, which
     * closes the drawer as a choice does: then it is opened again. */
    private fun AppHost.drawer() = click("iv_header_right").run(300)
        .apply { if (runCatching { view<TextView>("tv_off") }.isFailure) click("iv_header_right") }

    private fun AppHost.rate() = view<TextView>("tv_hr").text.toString().toIntOrNull()

    private val AppHost.trace get() = view<DrawECGView3>("ecgView1")

    private fun dialogShown() = ShadowDialog.getShownDialogs().any { it.isShowing }

    @Test
    fun theRealtimePathShowsThePatchThePetTheBatteryAndBothTracesWithTheRate() {
        val patch = EcgPatch.install()
        // The test expects battery level 2 to show the ic_battery_50 icon.
        patch.battery = 2
        val host = realtime(patch)
        assertTrue(host.texts().containsAll(listOf("Resting ECG", patch.name, "Rex")))
        host.until(what = "the battery") { shadowOf(view<ImageView>("iv_battery").drawable).createdFromResId == R.mipmap.ic_battery_50 }
        // writeIndex is private and is read by reflection. A value above 0 means the chart has
        // written samples.
        val chart = EcgScanningChart::class.java.getDeclaredField("writeIndex").apply { isAccessible = true }
        host.until(what = "both traces") { trace.leadIIValues.size > 200 && chart.getInt(view("ecgChart1")) > 0 }
        assertFalse(host.trace.leadOff) // leads on: III, aVR, aVL, aVF drawn from I and II
        assertTrue(host.trace.leadIIValues.toList().max() in 150..240) // R waves (240) through the 20 Hz filter
        assertEquals(1f, host.trace.gain) // a dog: 10 mm/mV
        // The simulated patch starts at 120 bpm, and the label must come within 3 of it.
        host.until(what = "the patch's rate") { rate()?.let { abs(it - 120) <= 3 } == true }
        patch.heartRate = 75
        host.until(what = "the new rate") { rate()?.let { abs(it - 75) <= 3 } == true }
    }

    @Test
    fun leadsOffShowTheOverlayUntilTheyAreBack() {
        val patch = EcgPatch.install()
        val host = realtime(patch)
        host.until(what = "the rate") { rate() != null }
        patch.leadsOn = false
        // The overlay and the "--" rate must show together.
        host.until(what = "the lead-off overlay") { texts().contains(leadOff) && view<TextView>("tv_hr").text == "--" }
        host.until(what = "a lead-off frame") { trace.leadOff }
        patch.leadsOn = true
        // All three must come back: the overlay gone, a number shown, and the trace no longer
        // flagged lead-off.
        host.until(what = "the overlay to go") { !texts().contains(leadOff) && rate() != null && !trace.leadOff }
    }

    @Test
    fun theDrawerSetsGainAndSpeedShowsStorageAndVersionAndPowersThePatchOff() {
        val patch = EcgPatch.install()
        patch.remain = 150
        val host = realtime(patch)
        host.until(what = "the status") { DeviceStatusManager.getSysStatus()?.remain == 150 }
        host.drawer()
        assertTrue(host.texts().containsAll(listOf("Remaining storage: 2 h 30 min", "Firmware version: 1.0.0")))
        host.view<Spinner>("spinner").setSelection(2)
        // run(300) lets the repeated selection close the drawer before it is reopened for the
        // speed spinner.
        host.run(300).drawer().view<Spinner>("spinner_speed").setSelection(3)
        host.run(300)
        // Gain index 2 gives gain 2, and speed index 3 gives speed 50 on the trace.
        assertEquals(listOf(2f, 50f), listOf(host.trace.gain, host.trace.ecgSpeed))
        assertEquals(listOf(2, 3), DeviceStatusManager.run { listOf(mvIndex, speedIndex) })

        patch.dock = 1 // in its charging box
        // The test waits until the docked status has arrived, so the refusal comes from that
        // status.
        host.until(what = "the status") { DeviceStatusManager.getSysStatus()?.dock == 1 }
        host.drawer().click("tv_off")
        host.until(what = "the docked toast") { toast() == "The device is charging in its box and cannot be turned off" }
        patch.dock = 0
        host.until(what = "the status") { DeviceStatusManager.getSysStatus()?.dock == 0 }
        host.click("tv_off").until(what = "the question") { texts().contains("Turn off the device?") }
        assertTrue(patch.on)
        host.click("tv_confirm").run(2500)
        assertFalse(patch.on)
        assertEquals(0x24, patch.received.last().cmd.toInt())
        assertFalse(dialogShown()) // no reconnecting
    }

    @Test
    fun thirtyPacketsOfACatGiveTheReportUploadedSubmittedAndShown() {
        val patch = EcgPatch.install()
        val host = resting(patch)
        // For a cat, the screen starts at gain index 3, gain 4, on both the manager and the trace.
        assertEquals(listOf(3, 4f, 4f), listOf(DeviceStatusManager.mvIndex, DeviceStatusManager.gain, host.trace.gain))
        // runCatching covers the time before the progress bar exists.
        host.until(what = "the progress") { runCatching { view<ProgressBar>("progressbar").progress > 1 }.getOrDefault(false) }
        host.report() // not before
        // Exactly 30 packets are queued when the report is asked for.
        assertEquals(30, (host.activity as EcgMeasureActivity).ecgPackQueue.size)
        host.click("tv_confirm").until(EcgResultActivity::class.java, 20_000)
        host.until(what = "the guide") { texts().contains(app.getString(R.string.help_step1)) }

        // the .ekg in OSS under <folderPrefix><recordId>/<recordId>.ekg.zip: EcgHead, then the 30 packets
        val id = server.records.keys.single()
        val zip = ZipInputStream(server.objects["ecg/H001/$id/$id.ekg.zip"]!!.inputStream())
        // Reads the first zip entry's bytes in native order.
        val ekg = ByteBuffer.wrap(zip.use { it.nextEntry; it.readBytes() }).order(ByteOrder.nativeOrder())
        // The head is parsed first, and the 30 packets are then parsed one after another from the
        // same buffer.
        val head = EcgHead().apply { parse(3, ekg) }
        assertEquals(EcgHead("321Patch", "ECG"), head)
        val packs = List(30) { EcgPack(head).apply { parse(3, ekg) } }
        // No bytes remain, so the file holds the head and exactly 30 packets.
        assertFalse(ekg.hasRemaining())
        // Every packet has both channels on, and packet ids rise by exactly 1.
        assertTrue(packs.all { it.channelStatus == 3 } && packs.zipWithNext().all { (a, b) -> b.id == a.id + 1 })
        assertEquals(120.0, packs.last().heartRate.toDouble(), 3.0)
        // the server made the report from the file, for the form's record
        val report = server.reports.single()
        // The report must carry the form's record id, record mode 5 and the pet name Tom.
        assertEquals(listOf(id, 5, "Tom"), listOf(report["recordId"].asInt, report["recordMode"].asInt, report["petName"].asString))
        assertEquals(120.0, report["heartRate"].asDouble, 5.0)
        // The temporary zip in the cache is deleted after the upload.
        assertFalse(File(host.app.cacheDir, "tempEcg.ekg.zip").exists())
    }

    @Test
    fun theSubmitResultKeepsItsAveragedWaveInAParcel() {
        val parcel = Parcel.obtain()
        SubmitResult().apply { hr = 120; averageData = mutableListOf(1, -2, 3); statements = mutableListOf("Normal") }.writeToParcel(parcel, 0)
        // The parcel is rewound before reading, so the read starts at the first written value.
        parcel.setDataPosition(0)
        val read = SubmitResult.createFromParcel(parcel)
        assertEquals(listOf(120, listOf(1, -2, 3), listOf("Normal")), listOf(read.hr, read.averageData, read.statements))
    }

    @Test
    fun aFailedUploadOrSubmitShowsItsToastAndMakesNoReport() {
        val patch = EcgPatch.install()
        val host = resting(patch)
        val token = server.tokens.keys.single()
        // With no valid token there are no OSS credentials, so the upload fails: nothing is stored
        // and submitRecord is never called.
        server.tokens.clear() // the login expired: no OSS credentials
        host.report().click("tv_confirm").until(what = "the upload toast") { toast() == "Failed to generate the report, please check the network" }
        assertTrue(server.objects.isEmpty() && server.requests.none { it.endsWith("submitRecord") })

        // the OSS client holds credentials from before the login expired: the upload goes, the submit is refused
        server.tokens[token] = "demo"
        // While the token is valid, a download of an object that does not exist makes the client
        // load credentials. Its failure is ignored.
        runCatching { RxOssClient.instance.download("none").blockingGet() }
        server.tokens.clear()
        // With tokens cleared again, the upload goes out on the held credentials, but the server
        // refuses the submit.
        host.report().click("tv_confirm").until(what = "the submit toast") { toast() == "Failed to generate the report" }
        assertTrue(server.requests.any { it.endsWith("submitRecord") } && server.reports.isEmpty())
        assertTrue(host.activity is EcgMeasureActivity && !dialogShown())

        // offline: the upload goes (the OSS SDK does not ask), the submit says there is no network
        server.tokens[token] = "demo"
        // No active network is reported, and the submit fails with the no-network toast.
        shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        host.report().click("tv_confirm").until(what = "the no-network toast") { toast() == "No network connection, please check your network" }
        assertTrue(server.reports.isEmpty() && host.activity is EcgMeasureActivity && !dialogShown())
    }

    @Test
    fun backAsksThenLeaves() {
        val host = realtime(EcgPatch.install())
        // Back asks first, and cancel keeps the screen.
        host.back().until(what = "the question") { texts().contains("Leave the measurement?") }
        host.click("tv_cancel")
        assertTrue(host.activity is EcgMeasureActivity)
        // The header's back button asks the same question, and confirm returns to Home.
        host.click("iv_header_left").click("tv_confirm").until(HomeActivity::class.java)
    }

    @Test
    fun anUnexpectedDisconnectShowsConnectingAndReconnects() {
        val patch = EcgPatch.install()
        val host = realtime(patch)
        host.until(what = "the rate") { rate() != null }
        patch.disconnect()
        host.until(what = "the connecting dialog") { texts().contains(patch.name) && dialogShown() }
        host.until(what = "the connecting dialog to go") { !dialogShown() }
        // Clearing the trace means only samples that arrive after the reconnect count toward the
        // 100.
        host.trace.clearData()
        host.until(what = "the trace again") { trace.leadIIValues.size > 100 }
    }

    @Test
    fun aHeartRateIsValidFrom30To300AndTheFileKeepsOnlyAValidOne() {
        val head = EcgHead("321Patch", "ECG")
        // Every pack is flagged valid, so only the range decides: 29 and 301 fall outside 30..300.
        val rates = listOf(29, 30, 300, 301).map { EcgPack(head, heartRate = it, heartRateValid = true) }
        assertEquals(listOf(false, true, true, false), rates.map { it.isHeartRateValid() })
        // A false flag makes an in-range rate invalid.
        assertFalse(EcgPack(head, heartRate = 120, heartRateValid = false).isHeartRateValid()) // the patch's flag
        // Each pack is written with toBytes(3) and read back with parse(3).
        val stored = rates.map { EcgPack(head).apply { parse(3, ByteBuffer.wrap(it.toBytes(3)).order(ByteOrder.nativeOrder())) } }
        // Rates that are not valid are stored as 0.
        assertEquals(listOf(0, 30, 300, 0), stored.map { it.heartRate })
    }

    @Test
    fun theChartIs128PxHighWhenItsHeightWraps() {
        val chart = EcgScanningChart(RuntimeEnvironment.getApplication(), null)
        // Width is exact at 400, and the height, limited to at most 1000, wraps to 128.
        chart.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST))
        assertEquals(listOf(400, 128), listOf(chart.measuredWidth, chart.measuredHeight))
    }

    @Test
    fun aQrsOneSampleBackMarksTheLastSampleStillQueued() {
        val chart = EcgScanningChart(RuntimeEnvironment.getApplication(), null)
        // With running set, addEcgPack queues the samples, and none has been drawn yet.
        EcgScanningChart::class.java.getDeclaredField("running").apply { isAccessible = true }.setBoolean(chart, true) // its thread has not drawn yet
        val head = EcgHead("321Patch", "ECG")
        chart.addEcgPack(EcgPack(head))
        // A QRS at -1 on the second pack points one sample before that pack's start.
        chart.addEcgPack(EcgPack(head, qrs = intArrayOf(-1)))
        val queued = EcgScanningChart::class.java.getDeclaredField("pending").apply { isAccessible = true }.get(chart) as Queue<*>
        // Reads the private qrs flag of each pending sample.
        val qrs = queued.map { s -> s!!.javaClass.getDeclaredField("qrs").apply { isAccessible = true }.getBoolean(s) }
        // Only the last sample of the first pack is marked. If channelLength were 125, only queue
        // index 124 would be true.
        assertEquals(listOf(head.channelLength - 1), qrs.indices.filter { qrs[it] })
    }
}
