/*
 * Checks device rules directly, without the app host: device-name validation in the scan screen,
 * heart-rate analysis of simulated patch frames through the native decoder, flat lead-off traces
 * in DrawECGView and DrawECGView2, and how BleRepository reports connection events when the
 * service, MTU or a write fails. Private view fields are read by reflection through field(), and
 * drawn paths are measured by their bounds. The BLE tests register a GattStateCallback that
 * appends an event name to events for each callback. They connect a SimulatedDevice through
 * BleManager and idle the main looper, so posted callbacks have run before events is checked.
 */
package com.fentatec.animal.device

import android.bluetooth.BluetoothAdapter
import android.graphics.Path
import android.graphics.RectF
import android.os.Looper
import com.clj.fastble.BleManager
import com.clj.fastble.SimulatedDevice
import com.clj.fastble.data.BleDevice
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.data.GattStateCallback
import com.fentatec.animal.models.EcgViewData
import com.fentatec.animal.models.ble.EcgHead
import com.fentatec.animal.models.ble.EcgPack
import com.fentatec.animal.ui.activity.ScanDeviceActivity
import com.fentatec.animal.views.DrawECGView
import com.fentatec.animal.views.DrawECGView2
import com.sk.jni.Native
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import simulator.EcgPatch
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class DeviceRulesTest {

    @Test
    fun deviceNamesAreTwelveCharactersOfAKnownModel() {
        // The activity is only built, not created, because the test calls nothing but
        // isValidDeviceName.
        val scan = Robolectric.buildActivity(ScanDeviceActivity::class.java).get()
        val good = listOf("A40000000001", "A04000000001", "A05000000001", "D00001D00001")
        // bad covers null, empty, 11 and 13 characters, a B prefix, and a D name with X where the
        // good D name has D as its seventh character.
        val bad = listOf(null, "", "A4000000001", "A400000000012", "B40000000002", "D00001X00001")
        // Filtering good + bad in order and comparing with good proves that each good name passes,
        // each bad name fails, and order is kept.
        assertEquals(good, (good + bad).filter { scan.isValidDeviceName(it) })
    }

    /** A patch frame as the measure screens read it (321: parse, 311V: parse311V), through the native decoder */
    private fun read(patch: EcgPatch, head: EcgHead) = EcgPack(head).apply {
        // The simulator's frame bytes are wrapped in native order, the order in which parse and
        // parse311V read them.
        val frame = ByteBuffer.wrap(patch.ecgFrame()).order(ByteOrder.nativeOrder())
        if (patch.channels == 2) parse(1, frame) else parse311V(1, frame)
    }

    @Test
    fun theHeartRateFoundInThePatchFramesIsThePatchRate() {
        for ((name, type) in listOf("A40000000001" to "321Patch", "A04000000001" to "311Patch")) {
            val head = EcgHead(type, "ECG")
            val patch = EcgPatch(name)
            // The native QRS algorithm is initialised again for each patch type, so each type
            // starts from fresh algorithm state.
            Native.instance.scmQrs.StarcareAlgInit()
            for (rate in listOf(150, 80)) {
                patch.heartRate = rate
                // Ten frames are decoded and analysed in turn, and only the last result is
                // checked.
                val pack = (1..10).map { read(patch, head).analyse() }.last()
                assertEquals(name, rate.toDouble(), pack.heartRate.toDouble(), 2.0)
                // Channel status must be 3 for the two-channel patch and 1 for the single-channel
                // one, with the rate flagged valid.
                assertTrue(pack.isHeartRateValid() && pack.channelStatus == if (patch.channels == 2) 3 else 1)
                assertTrue(pack.ecgsList.last().max() in 200..260) // the R waves, 1.2 mV at 200 per mV
            }
            patch.leadsOn = false
            // One frame after the leads go off must have channel status 0 and every sample of
            // every lead at 0.
            val off = read(patch, head)
            assertTrue(off.channelStatus == 0 && off.ecgsList.all { lead -> lead.all { it == 0 } })
        }
    }

    /**
     * Reads a private field declared on T rather than on the receiver's runtime class. The views
     * under test are anonymous subclasses whose own class declares none of these fields.
     */
    private inline fun <reified T> Any.field(name: String) = T::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** The height of a drawn lead's trace: 0 for a flat line */
    private fun height(path: Any?) = RectF().also { (path as Path).computeBounds(it, true) }.height()

    /** A view laid out 800 x 380 px with its surface made */
    private fun <V : android.view.SurfaceView> V.onSurface() = apply { layout(0, 0, 800, 380); (this as android.view.SurfaceHolder.Callback).surfaceCreated(holder) }

    /**
     * Ten samples per lead, the first array rising from 0 to 180 in steps of 20 and the second
     * from 0 to 90 in steps of 10. A drawn trace therefore has nonzero height unless the lead-off
     * flag flattens it. qrs sets the QRS indexes on the frame's packet.
     */
    private fun frame(leadOff: Boolean, qrs: IntArray = intArrayOf()) =
        EcgViewData(IntArray(10) { it * 20 }, IntArray(10) { it * 10 }, BooleanArray(10), leadOff).apply { ecgPack.qrs = qrs }

    /**
     * The size of the private ecgChannel0 list counts the samples the view has taken in.
     */
    private fun DrawECGView2.samples() = (field<DrawECGView2>("ecgChannel0") as List<*>).size

    /**
     * Polls every 20 ms for up to 5 s because the count grows after addData returns. It then
     * asserts exact equality, so extra samples also fail.
     */
    private fun DrawECGView2.until(size: Int) {
        val end = System.currentTimeMillis() + 5000
        while (samples() < size && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(size, samples())
    }

    @Test
    fun drawEcgView2TakesItsFramesAndDrawsEveryLeadFlatWhenTheLeadsAreOff() {
        val view = object : DrawECGView2(RuntimeEnvironment.getApplication()) {}.onSurface()
        view.addData(frame(leadOff = true))
        view.until(10)
        // Draws only after all 10 lead-off samples are in, so both wave paths come from that
        // frame.
        view.drawEcg(true)
        assertEquals(listOf(0f, 0f), listOf("wavePath1", "wavePath2").map { height(view.field<DrawECGView2>(it)) })
        // Called directly, since the view is never attached to a window.
        view.onDetachedFromWindow()
    }

    @Test
    fun drawEcgView2GoesOnAfterAQrsInTheLastSamplesOfItsFirstFrame() {
        val view = object : DrawECGView2(RuntimeEnvironment.getApplication()) {}.onSurface()
        view.setShowQRSPoint(true)
        // A QRS at index 2 of the first frame must not stop the view: both 10-sample frames must
        // arrive, 20 samples in all.
        view.addData(frame(leadOff = false, qrs = intArrayOf(2)))
        view.addData(frame(leadOff = false))
        view.until(20)
        view.onDetachedFromWindow()
    }

    @Test
    fun drawEcgViewDrawsLeadsIAndIIFlatWhenTheLeadsAreOff() {
        val view = object : DrawECGView(RuntimeEnvironment.getApplication()) {}.onSurface()
        // The final true is the lead-off case this test names, so both wave paths must have zero
        // height.
        view.drawEcgFrame(false, IntArray(10) { it * 20 }, IntArray(10) { it * 10 }, BooleanArray(10), true)
        assertEquals(listOf(0f, 0f), listOf("wavePath1", "wavePath2").map { height(view.field<DrawECGView>(it)) })
    }

    /** What BleRepository tells the screen registered with it */
    private val events = ArrayList<String>()
    /**
     * Each callback appends its name in arrival order. Data notifications are ignored.
     */
    private val screen = object : GattStateCallback {
        override fun onConnectStatus(status: Int, bleDevice: BleDevice) { events += "connected" }
        override fun onDisconnected(isActiveDisConnected: Boolean, device: BleDevice) { events += "disconnected" }
        override fun onNotifyResult(success: Boolean) { events += "ready" }
        override fun onNotifyData(data: ByteArray) {}
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** BleRepository connected to [device] (offering [service]) with the screen's callback, as the screens connect */
    private fun connect(device: SimulatedDevice, mac: String, service: String = BleRepository.ECG_SERVICE): BleDevice {
        BluetoothAdapter.getDefaultAdapter().enable()
        // The simulated device is registered under the name A40000000009 at mac and offers only
        // service.
        BleManager.getInstance().addSimulatedDevice("A40000000009", mac, service, device)
        // The callback is set before connecting, so that "connected" is captured.
        BleRepository.setGattCallBack(screen)
        BleRepository.connect(mac)
        idle()
        // !! fails the test if no device connected while the looper ran.
        return BleRepository.connectBleDevice!!
    }

    @Test
    fun aCommandToAPatchWithoutTheEcgServiceIsNotSentAndTheScreenHearsIt() {
        // a run of the app that has not yet found a write characteristic
        BleRepository::class.java.getDeclaredField("writeCharacteristic").apply { isAccessible = true }.set(null, null)
        val patch = EcgPatch("A40000000009")
        // The device offers a service other than ECG_SERVICE, so getService does not find the ECG
        // service.
        BleRepository.getService(connect(patch, "AA:BB:CC:DD:EE:09", "0000180d-0000-1000-8000-00805f9b34fb"))
        BleRepository.getSysVersion()
        idle()
        // The screen hears connected and then disconnected, and the patch receives no command.
        assertEquals(listOf("connected", "disconnected"), events)
        assertTrue(patch.received.isEmpty())
    }

    @Test
    fun aPatchThatRejectsTheMtuStillGetsItsNotificationsAndCommands() {
        val patch = EcgPatch("A40000000009")
        // Delegation keeps every EcgPatch behaviour and only refuses the MTU request.
        BleRepository.setMtu(connect(object : SimulatedDevice by patch { override fun acceptsMtu(mtu: Int) = false }, "AA:BB:CC:DD:EE:09"))
        idle()
        assertEquals(listOf("connected", "ready"), events)
        BleRepository.getSysVersion()
        idle()
        // getSysVersion must still reach the patch as exactly one command, 0x19.
        assertEquals(listOf(0x19), patch.received.map { it.cmd.toInt() })
    }

    @Test
    fun aWriteThatFailsAfterTheAppDisconnectedIsReportedWithoutACrash() {
        val patch = EcgPatch("A40000000009")
        BleRepository.getService(connect(patch, "AA:BB:CC:DD:EE:09"))
        idle()
        // The device is removed before the command is written, so the write fails.
        BleManager.getInstance().removeSimulatedDevice("AA:BB:CC:DD:EE:09") // out of range while a command goes out
        BleRepository.getSysVersion()
        BleRepository.disconnect()
        idle()
        // The screen hears disconnected twice, and the repository ends with no device and
        // connectStatus false.
        assertEquals(listOf("connected", "ready", "disconnected", "disconnected"), events)
        assertTrue(BleRepository.connectBleDevice == null && !BleRepository.connectStatus)
    }

    @Test
    fun disconnectingBeforeTheNotificationsAreOnDoesNotCrash() {
        // disconnect() comes straight after getService, before any idle lets the notifications be
        // switched on.
        BleRepository.getService(connect(EcgPatch("A40000000009"), "AA:BB:CC:DD:EE:09"))
        BleRepository.disconnect()
        idle()
        assertEquals("disconnected", events.last())
    }
}
