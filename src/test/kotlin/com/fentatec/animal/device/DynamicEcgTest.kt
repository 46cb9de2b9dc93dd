/*
 * Covers the dynamic and short-time ECG screen end to end with a simulated patch. A pet form
 * record opens it, live frames feed the trace and the heart-rate label, replies to the
 * start-record time drive the dynamic check, and the drawer sets speed and gain and powers the
 * patch off. dynamicScreen() is the shared path: scan for a mode, tap the patch, pick Rex, save,
 * then wait for DynamicEcgActivity. The 321 patch draws on the DrawECGView3 ecgView6, and the 311V
 * patch on the PathView ecgView1. The last tests drive DrawECGView3, PathView and Lp20HzFirFilter
 * directly, feeding whole packets and polling sample counts, which grow after the calls return.
 */
package com.fentatec.animal.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fentatec.animal.AppHost
import com.fentatec.animal.AppTest
import com.fentatec.animal.R
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.models.EcgViewData
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.models.ble.EcgHead
import com.fentatec.animal.models.ble.EcgPack
import com.fentatec.animal.models.ble.PStartRecordTime
import com.fentatec.animal.ui.activity.DynamicEcgActivity
import com.fentatec.animal.utils.DeviceStatusManager
import com.fentatec.animal.utils.Lp20HzFirFilter
import com.fentatec.animal.views.DrawECGView3
import com.fentatec.animal.views.PathView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import simulator.EcgPatch
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

class DynamicEcgTest : AppTest() {

    /** Logged in, the scan screen for [mode] connects [patch]; on the pet form the vet picks Rex and saves: the record
     * goes to the patch and the form opens the dynamic screen. */
    private fun dynamicScreen(patch: EcgPatch, mode: String = "DYNAMIC"): AppHost {
        // frameMillis is set before the patch is connected.
        patch.frameMillis = 250
        // The JSON is the pet record the server returns for the form to pick and save.
        return scanAndTap(patch, mode).pickPetAndSave(server, """{"petId":7,"name":"Rex","species":1,"breeds":"Beagle",
            "age":38,"gender":"1","weight":"12.5","petOwnerFirstname":"Ann","petOwnerLastname":"Lee","phone":"5550123"}""")
            .apply { until(DynamicEcgActivity::class.java, 20_000) }
    }

    /** Opens the drawer. (Robolectric's spinners report a selection twice, the second time when the drawer is next
     * laid out, which closes it again as a user's choice does; then it is opened once more.) */
    private fun AppHost.drawer() = click("iv_header_right").apply {
        if (runCatching { view<TextView>("tv_off") }.isFailure) click("iv_header_right")
    }

    private val AppHost.dynamic get() = activity as DynamicEcgActivity

    /**
     * Null while the label shows "--" or any other text that is not a number.
     */
    private fun AppHost.rate() = view<TextView>("tv_hr").text.toString().toIntOrNull()

    /**
     * The resource id that the image's drawable was created from.
     */
    private fun icon(host: AppHost, id: String) = shadowOf(host.view<ImageView>(id).drawable).createdFromResId

    @Test
    fun theFormOpensTheDynamicScreenWithThePetThePatchAndItsLiveEcg() {
        val patch = EcgPatch.install()
        val host = dynamicScreen(patch)
        // cmd is masked to read as unsigned. Among all sent commands, exactly one 0x44 and then
        // one 0x4F must appear.
        assertEquals(listOf(0x44, 0x4F), patch.received.map { it.cmd.toInt() and 0xFF }.filter { it == 0x44 || it == 0x4F })
        assertTrue(host.texts().containsAll(listOf("Dynamic ECG", "Rex", patch.name)))
        assertEquals(R.mipmap.icon_321v, icon(host, "iv_device_type"))
        // The battery icon changes only after the patch status arrives, so it is polled.
        host.until(what = "the battery") { icon(this, "iv_battery") == R.mipmap.ic_battery_100 }
        val trace = host.view<DrawECGView3>("ecgView6")
        // The 321 patch leaves the single-lead PathView hidden.
        assertFalse(host.dynamic.findViewById<PathView>(R.id.ecgView1).isShown)
        host.until(what = "the trace") { trace.leadIIValues.size > 200 }
        // the R waves (240) come through the 20 Hz filter lowered but whole
        assertTrue(trace.leadIIValues.toList().max() in 150..235)
        // The simulated patch starts at 120 bpm, and the label must come within 3 of it.
        host.until(what = "the patch's rate") { rate()?.let { abs(it - 120) <= 3 } == true }
        patch.heartRate = 75
        // A rate change on the patch must reach the label while the screen runs.
        host.until(what = "the new rate") { rate()?.let { abs(it - 75) <= 3 } == true }
    }

    @Test
    fun aShortTimeRecordOnThe311VPatchDrawsItsOneLeadAndTheLeadOffOverlayComesAndGoes() {
        val patch = EcgPatch.install("A04000000005", "AA:BB:CC:DD:EE:05")
        val host = dynamicScreen(patch, "SHORTTIME")
        assertTrue(host.texts().contains("Short-time ECG"))
        // The 311V patch shows icon_device, where the 321 shows icon_321v.
        assertEquals(R.mipmap.icon_device, icon(host, "iv_device_type"))
        val trace = host.view<PathView>("ecgView1")
        // The 311V patch leaves the multi-lead DrawECGView3 hidden.
        assertFalse(host.dynamic.findViewById<DrawECGView3>(R.id.ecgView6).isShown)
        host.until(what = "the trace") { trace.samples.size > 1 }
        // channel status 1 is both leads on for the 311V (it would be off on the 321)
        host.until(what = "the patch's rate") { rate()?.let { abs(it - 120) <= 3 } == true }
        assertFalse(host.texts().contains("Lead off, please check the electrodes"))
        patch.leadsOn = false
        host.until(what = "the lead-off overlay") { texts().contains("Lead off, please check the electrodes") }
        // While the leads are off, the rate reads "--", so rate() returns null.
        host.until(what = "no rate") { view<TextView>("tv_hr").text.toString() == "--" }
        patch.leadsOn = true
        host.until(what = "the overlay to go") { !texts().contains("Lead off, please check the electrodes") }
        host.until(what = "the rate") { rate() != null }
    }

    @Test
    fun theStartRecordTimeReplyStartsTheDynamicCheckAndFailuresShowTheirToasts() {
        val patch = EcgPatch.install()
        val host = dynamicScreen(patch)
        // Counts the 0x4F commands the patch has received. After the form there is one, as the
        // first test shows.
        fun checks() = patch.received.count { it.cmd.toInt() == 0x4F }
        // a late reply to the form's start time: the screen starts the dynamic check, which passes
        BleRepository.setStartRecordTime(PStartRecordTime().apply { time = System.currentTimeMillis() }.toBytes(1))
        // run(500) after the second check lets any toast appear before the test asserts there is
        // none.
        host.until(what = "the dynamic check") { checks() == 2 }.run(500)
        assertEquals(null, host.toast())
        val save = host.view<TextView>("tv_save")
        // Once the check passes, save is disabled and the pet edit icon is hidden.
        assertFalse(save.isEnabled || host.dynamic.findViewById<ImageView>(R.id.iv_pet_edit).isShown)

        BleRepository.setStartRecordTime(ByteArray(0)) // the patch can't read it
        host.until(what = "the start toast") { toast() == "Failed to start recording" }
        // A failed start sends no further check, so the count stays at 2.
        assertEquals(2, checks())

        // With the leads off, the patch refuses the check that a valid reply triggers.
        patch.leadsOn = false // the patch refuses the check
        BleRepository.setStartRecordTime(PStartRecordTime().apply { time = System.currentTimeMillis() }.toBytes(1))
        host.until(what = "the check toast") { toast() == "Failed to start the dynamic check" }
    }

    @Test
    fun theDrawerShowsStorageAndVersionSetsTheTraceAndPowersThePatchOff() {
        val patch = EcgPatch.install()
        val host = dynamicScreen(patch)
        // 150 is shown as 2 h 30 min: 150 / 60 = 2, with 30 left over.
        patch.remain = 150
        host.until(what = "the status") { DeviceStatusManager.getSysStatus()?.remain == 150 }
        host.drawer()
        assertTrue(host.texts().containsAll(listOf("Remaining storage: 2 h 30 min", "Firmware version: 1.0.0")))
        // In the asserted list, speed index 3 gives speed 50, and gain index 2 gives gain 2.
        host.view<Spinner>("spinner_speed").setSelection(3) // a choice closes the drawer
        host.drawer().view<Spinner>("spinner").setSelection(2)
        host.run(300)
        assertEquals(listOf(50f, 2f, 3, 2), DeviceStatusManager.run { listOf(speed, gain, speedIndex, mvIndex) })
        // The trace takes the new speed as well as DeviceStatusManager.
        assertEquals(50f, host.view<DrawECGView3>("ecgView6").ecgSpeed)
        // cl_video opens the guide, and tv_cancel closes it again.
        host.drawer().click("cl_video").until(what = "the guide") { texts().contains(app.getString(R.string.help_step1)) }
        host.click("tv_cancel")

        patch.dock = 1 // in its charging box
        host.drawer().click("tv_off")
        host.until(what = "the docked toast") { toast() == "The device is charging in its box and cannot be turned off" }
        // While docked, the off request is refused and the patch stays on.
        assertTrue(patch.on)
        patch.dock = 0
        // The test waits for the undocked status to arrive before retrying, since the screen
        // judges the dock state from it.
        host.until(what = "the status") { DeviceStatusManager.getSysStatus()?.dock == 0 }
        // The drawer is still open after the toast, so tv_off is clicked without reopening it.
        host.click("tv_off").until(what = "the question") { texts().contains("Turn off the device?") }
        host.click("tv_confirm").run(2500)
        assertFalse(patch.on)
        // The last command sent is 0x24, after 2500 ms for it to go out.
        assertEquals(0x24, patch.received.last().cmd.toInt())
        // A power-off disconnect brings up no connecting dialog.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing }) // no reconnecting
    }

    @Test
    fun backSendsThePetAndLeaves() {
        val patch = EcgPatch.install()
        val host = dynamicScreen(patch)
        val sent = ArrayList<Intent>()
        // The receiver is registered before the back click, so the broadcast is caught. single()
        // requires exactly one broadcast.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { sent += intent }
        }, IntentFilter("PET_LIST_ITEM"))
        // The activity is taken before the click, so the finishing check is made on this screen.
        val screen = host.dynamic
        host.click("iv_header_left")
        assertTrue(screen.isFinishing)
        assertEquals("Rex", sent.single().getParcelableExtra<PetListItem>("PET_LIST_ITEM")!!.name)
    }

    @Test
    fun anUnexpectedDisconnectReconnects() {
        val patch = EcgPatch.install()
        val host = dynamicScreen(patch)
        val trace = host.view<DrawECGView3>("ecgView6")
        patch.disconnect()
        host.until(what = "the connecting dialog") { ShadowDialog.getShownDialogs().any { it.isShowing } }
        host.until(what = "the connecting dialog to go") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        // Clearing the trace means only samples that arrive after the reconnect count toward the
        // 100.
        trace.clearData()
        host.until(what = "the trace again") { trace.leadIIValues.size > 100 }
        assertTrue(patch.on && BleRepository.connectBleDevice != null)
    }

    @Test
    fun bothTracesDrawOnAfterALongClear() {
        val app = RuntimeEnvironment.getApplication()
        // maxPoints 1000 holds the 250 samples of both rounds.
        val view3 = DrawECGView3(app, null).apply { maxPoints = 1000; chunkSize = 25 }
        val path = PathView(app, null)
        for (round in 1..2) {
            // a clear held up (a slow phone): the feeders wait on the flag until it is down, then go on
            view3.refreshing = true
            path.clearing = true
            Thread.sleep(700)
            view3.refreshing = false
            path.clearing = false
            // Each packet adds 125 lead II samples. The view is not cleared between rounds, so
            // round 1 expects 125 and round 2 expects 250.
            view3.addData(EcgViewData(EcgPack(EcgHead("321Patch", "ECG")), false))
            path.enqueue(EcgPack(EcgHead("311Patch", "ECG")))
            val end = System.currentTimeMillis() + 3000
            // Polls for up to 3 s until the samples are in and the PathView queue has drained.
            while (System.currentTimeMillis() < end && (view3.leadIIValues.size < 125 * round || path.packetQueue.isNotEmpty())) Thread.sleep(10)
            assertTrue(view3.leadIIValues.size == 125 * round && path.packetQueue.isEmpty())
        }
    }

    @Test
    fun qrsPointsNearThePacketStartKeepTheTracesFeedingAndDrawing() {
        val app = RuntimeEnvironment.getApplication()
        val view3 = DrawECGView3(app, null).apply { maxPoints = 1000; chunkSize = 25; setShowQRSPoint(true) }
        // One PathView that does not scroll and one that does, each showing up to 1000 samples
        // with QRS points on.
        val paths = listOf(false, true).map { PathView(app, null).apply { visibleCount = 1000; setScroll(it); setShowQRSPoint(true) } }
        repeat(2) {
            // QRS indexes 2 and 60 are set on each of the two packets fed to every view.
            view3.addData(EcgViewData(EcgPack(EcgHead("321Patch", "ECG")).apply { qrs = intArrayOf(2, 60) }, false))
            paths.forEach { it.enqueue(EcgPack(EcgHead("311Patch", "ECG")).apply { qrs = intArrayOf(2, 60) }) }
        }
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end && (view3.leadIIValues.size < 250 || paths.any { it.samples.size < 250 })) Thread.sleep(10)
        // Two packets of 125 samples give 250 on all three views.
        assertEquals(listOf(250, 250, 250), listOf(view3.leadIIValues.size) + paths.map { it.samples.size })
        for (path in paths) {
            val canvas = Canvas()
            path.drawWaveform(canvas)
            // A canvas that receives exactly one path paint shows the waveform was drawn.
            assertEquals(1, shadowOf(canvas).pathPaintHistoryCount) // the trace
        }
    }

    @Test
    fun aStoredPacketLoadedIntoThePathViewIsDrawn() {
        val path = PathView(RuntimeEnvironment.getApplication(), null)
        // setData loads a stored packet without the feeding queue.
        path.setData(EcgPack(EcgHead("311Patch", "ECG")))
        val canvas = Canvas()
        path.drawWaveform(canvas)
        assertEquals(1, shadowOf(canvas).pathPaintHistoryCount)
    }

    /** The 20 Hz low-pass filter, packet by packet as the screen feeds it: the gain for a sine of [hz] */
    private fun gain(hz: Double, twoLeads: Boolean): Double {
        // init resets the filter history, so each call starts from scratch.
        Lp20HzFirFilter.init()
        val out = (0 until 10).flatMap { p ->
            val lead = IntArray(125) { (1000 * sin(2 * PI * hz * (p * 125 + it) / 125)).roundToInt() }
            if (twoLeads) {
                val (i, ii) = Lp20HzFirFilter.lp20HzFirFilter(lead, IntArray(125) { 400 })
                assertTrue(ii.all { it == 400 }) // the other lead, a flat line, keeps its level
                i.toList()
            } else Lp20HzFirFilter.lp20HzFirFilter(lead).toList()
        }
        // The first 250 samples, two packets, are dropped so the filter's start-up is not
        // measured. The peak over the amplitude of 1000 is the gain.
        return out.drop(250).maxOf { abs(it) } / 1000.0
    }

    @Test
    fun theFilterPassesTheEcgBandAndRemovesMainsHum() {
        for (twoLeads in listOf(true, false)) {
            // At 5 Hz the gain must be within 0.02 of 1.
            assertEquals(1.0, gain(5.0, twoLeads), 0.02)
            // At 50 Hz and at 60 Hz less than 1% of the amplitude may remain.
            assertTrue(gain(50.0, twoLeads) < 0.01 && gain(60.0, twoLeads) < 0.01)
        }
        Lp20HzFirFilter.init()
        assertTrue(Lp20HzFirFilter.lp20HzFirFilter(IntArray(125) { 500 }).all { it == 500 }) // DC from the first sample
    }
}
