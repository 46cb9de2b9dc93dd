// Stand-in for the maker's Bluetooth ECG patch (SCI321, two leads, named "A40..."; SCI311V, one lead, "A04..."/"A05..."),
// which a JVM run can't have: a device behind the FastBle stand-in (com.clj.fastble.SimulatedDevice) that answers the
// app's frames (models.ble.Pack, the commands of PCmd) with the app's own record classes, keeps what it is told and its
// state (battery, dock, storage, record, leads), takes firmware, and while connected streams one ECG frame a second
// (0x80, EcgPack's real-time frame type 1, its body uncompressed) of a P-QRS-T trace at 125 Hz at the set heart rate.
package simulator

import android.os.Handler
import android.os.Looper
import com.clj.fastble.BleManager
import com.clj.fastble.SimulatedDevice
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.models.ble.PCmd
import com.fentatec.animal.models.ble.PContact
import com.fentatec.animal.models.ble.PExtend
import com.fentatec.animal.models.ble.PHospital
import com.fentatec.animal.models.ble.PMedicine
import com.fentatec.animal.models.ble.PRemark
import com.fentatec.animal.models.ble.PSampleTime
import com.fentatec.animal.models.ble.PStartRecordTime
import com.fentatec.animal.models.ble.Pack
import com.fentatec.animal.models.ble.Parsable
import com.fentatec.animal.models.ble.Pet
import com.fentatec.animal.models.ble.SysConfig
import com.fentatec.animal.models.ble.SysStatus
import com.fentatec.animal.models.ble.SysTime
import com.fentatec.animal.models.ble.SysVersion
import com.fentatec.animal.utils.getText
import com.fentatec.animal.utils.putText
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.exp
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class EcgPatch(val name: String) : SimulatedDevice {
    val channels = if (!name.startsWith("A40") && (name.startsWith("A04") || name.startsWith("A05"))) 1 else 2

    /** Its state; a change is reported to the app (0x82) as the patch does */
    var battery by state(4)
    var dock by state(0)
    var leadsOn by state(true)
    var record by state(0)
    var storage by state(24 * 60)
    var remain by state(24 * 60)
    /** Powered: a patch that is off (after POWER_OFF) is not found by scans and refuses connections */
    var on = true
    var heartRate = 120
    /** Time between two ECG frames (each holds one second of ECG); a test may shorten it */
    var frameMillis = 1000L

    /** What it keeps: written by the SET commands, read back by the GET ones */
    val pet = Pet()
    val contact = PContact().apply { phone = "" }
    val hospital = PHospital()
    val sampleTime = PSampleTime()
    val medicine = PMedicine()
    val remark = PRemark()
    val extend = PExtend()
    val startRecordTime = PStartRecordTime()
    val config = SysConfig()
    val version = SysVersion().apply { mcuVersion = "1.0.0"; bleVersion = "1.0.0" }
    var firmware: ByteArray? = null
    /** Every frame the app sent, in order */
    val received = CopyOnWriteArrayList<Pack>()
    /** Commands whose next frame gets lost on the way, so it goes unanswered (a test may add some) */
    val lost = CopyOnWriteArraySet<Byte>()

    private val sets = mapOf<Byte, Parsable>(PCmd.SET_PET_INFO to pet, PCmd.SET_CONTACT to contact,
        PCmd.SET_HOSPITAL to hospital, PCmd.SET_SAMPLE_TIME to sampleTime, PCmd.SET_MEDICINE to medicine,
        PCmd.SET_REMARK to remark, PCmd.SET_EXTEND to extend, PCmd.SET_START_RECORD_TIME to startRecordTime)
    private val gets = mapOf<Byte, Parsable>(PCmd.PATIENT to pet, PCmd.CONTACT to contact, PCmd.HOSPITAL to hospital,
        PCmd.SAMPLE_TIME to sampleTime, PCmd.MEDICINE to medicine, PCmd.REMARK to remark, PCmd.GET_EXTEND to extend,
        PCmd.START_RECORD_TIME to startRecordTime)
    private val frames = Pack.Builder()
    private var link: SimulatedDevice.Link? = null
    private var clockOffset = 0L
    private var frameId = 0
    private var phase = 0.6 // between T and P: the trace starts at the baseline
    private var upgrade: ByteArrayOutputStream? = null
    private var upgradeLength = 0
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val tick = object : Runnable {
        override fun run() {
            val l = link ?: return
            l.notify(Pack.bytes(PCmd.ECG, ecgFrame()))
            handler.postDelayed(this, frameMillis)
        }
    }

    private fun <T> state(initial: T) =
        Delegates.observable(initial) { _, old, new -> if (old != new) send(PCmd.SYS_STATUS, status()) }

    override fun isReachable() = on

    /** Drops the link from the patch's side (out of range for a moment); it stays on, so the app can reconnect */
    fun disconnect() {
        link?.disconnect()
    }

    override fun onConnectionChanged(connected: Boolean, link: SimulatedDevice.Link) {
        handler.removeCallbacks(tick)
        this.link = link.takeIf { connected }
        if (connected) handler.postDelayed(tick, frameMillis)
    }

    override fun onWrite(data: ByteArray, link: SimulatedDevice.Link) {
        frames.append(data)
        val i = frames.iterator()
        while (i.hasNext()) {
            val pack = i.next()
            i.remove()
            received += pack
            if (!lost.remove(pack.cmd)) answer(pack.cmd, ByteBuffer.wrap(pack.content ?: ByteArray(0)).order(ByteOrder.nativeOrder()), link)
        }
    }

    private fun answer(cmd: Byte, input: ByteBuffer, link: SimulatedDevice.Link) {
        fun ok(done: Boolean) = send(cmd, byteArrayOf(if (done) Pack.SUCCESS else Pack.FAILED))
        when (cmd) {
            PCmd.GET_SYS_STATUS -> send(PCmd.SYS_STATUS, status())
            PCmd.SET_SYS_TIME, PCmd.GET_SYS_TIME -> {
                if (cmd == PCmd.SET_SYS_TIME) clockOffset = SysTime.unpack(input.int) - System.currentTimeMillis()
                send(PCmd.SYS_TIME, SysTime(clock()).toBytes(1))
            }
            PCmd.SET_SYS_CONFIG, PCmd.GET_SYS_CONFIG -> {
                if (cmd == PCmd.SET_SYS_CONFIG) config.parse(1, input)
                send(PCmd.SYS_CONFIG, config.toBytes(1))
            }
            // configured and asked for its version, it reports its status too
            PCmd.GET_SYS_VERSION -> send(PCmd.SYS_VERSION, version.toBytes(1)).also { send(PCmd.SYS_STATUS, status()) }
            in sets -> ok(runCatching { sets.getValue(cmd).parse(1, input) }.isSuccess)
                .also { if (cmd == PCmd.SET_START_RECORD_TIME) record = 1 }
            in gets -> send(cmd, gets.getValue(cmd).toBytes(1))
            PCmd.ERASE_STORAGE -> ok(true).also { remain = storage }
            PCmd.START_DYNAMIC_CHECK -> ok(leadsOn && record == 1)
            PCmd.POWER_OFF -> { on = false; link.disconnect() }
            PCmd.REBOOT -> link.disconnect()
            PCmd.UPGRADE_MCU, PCmd.UPGRADE_BLE -> {
                upgrade = ByteArrayOutputStream()
                upgradeLength = input.int
                send(cmd, byteArrayOf(0))
            }
            PCmd.UPGRADE_MCU_CONTENT, PCmd.UPGRADE_BLE_CONTENT -> receiveChunk(cmd, input)
        }
    }

    // a chunk: short package id + the bytes; answered with short status (16 = go on) + the id, the last one with the result
    private fun receiveChunk(cmd: Byte, input: ByteBuffer) {
        val image = upgrade ?: return
        val id = input.short
        image.write(input.array(), input.position(), input.remaining())
        if (image.size() < upgradeLength) {
            send(cmd, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(16).putShort(id).array())
            return
        }
        upgrade = null
        val done = image.size() == upgradeLength
        if (done) {
            firmware = image.toByteArray()
            val v = ByteBuffer.wrap(firmware!!).getText(16)
            if (cmd == PCmd.UPGRADE_MCU_CONTENT) version.mcuVersion = v else version.bleVersion = v
        }
        send((cmd + 1).toByte(), byteArrayOf(if (done) 0 else 1))
    }

    private fun send(cmd: Byte, content: ByteArray) {
        link?.notify(Pack.bytes(cmd, content))
    }

    private fun clock() = System.currentTimeMillis() + clockOffset

    private fun status(): ByteArray = SysStatus().also {
        it.battery = battery; it.channelStatus = channelStatus(); it.dock = dock; it.record = record
        it.storage = storage; it.remain = remain
    }.toBytes(1)

    private fun channelStatus() = if (!leadsOn) 0 else if (channels == 2) 3 else 1

    /** The content of the next real-time frame: EcgPack type 1 with one second of each lead, uncompressed */
    fun ecgFrame(): ByteArray {
        val leads = Array(channels) { IntArray(RATE) }
        for (k in 0 until RATE) {
            phase = (phase + heartRate / 60.0 / RATE) % 1.0
            val mv = if (leadsOn) trace(phase, 60.0 / heartRate) else 0.0
            for (c in 0 until channels) leads[c][k] = (mv * ADU * (if (c == 0 && channels == 2) 0.6 else 1.0)).roundToInt()
        }
        val body = ByteBuffer.allocate(500).order(ByteOrder.nativeOrder()).put(ByteArray(16)) // no pacing
        // a sample goes whole (short) where its mask bit is set, else as its step from the one before (byte)
        val whole = leads.map { s -> BooleanArray(RATE) { k -> k == 0 || s[k] - s[k - 1] !in -128..127 } }
        for (w in whole) {
            body.put(ByteArray(16) { i -> (0..7).filter { w.getOrElse(8 * i + it) { false } }.sumOf { 1 shl it }.toByte() })
        }
        leads.forEachIndexed { c, s ->
            val start = body.position()
            for (k in s.indices) if (whole[c][k]) body.putShort(s[k].toShort()) else body.put((s[k] - s[k - 1]).toByte())
            if (c == 0 && channels == 2) body.position(start + 155) // the first lead fills a block of 155 bytes
        }
        val rate = if (leadsOn) heartRate and 0x1FF shl 2 or 0x800 else 0
        return ByteBuffer.allocate(12 + body.position()).order(ByteOrder.nativeOrder())
            .putInt(frameId++ and 0xFFFFFF).putInt(SysTime.pack(clock())).put(0)
            .put((channelStatus() or (config.pfnFilter and 3 shl 4)).toByte()).putShort(rate.toShort())
            .put(body.array(), 0, body.position()).array()
    }

    companion object {
        private const val RATE = 125
        private const val ADU = 200

        // P, Q, R, S, T: position from the R peak (s, or a share of the beat), width (s), height (mV)
        private val WAVES = arrayOf(doubleArrayOf(-0.22, 0.025, 0.12, 1.0), doubleArrayOf(-0.03, 0.008, -0.1, 0.0),
            doubleArrayOf(0.0, 0.012, 1.2, 0.0), doubleArrayOf(0.03, 0.01, -0.25, 0.0), doubleArrayOf(0.36, 0.04, 0.3, 1.0))

        /** The trace (mV) at [phase] (0 = R peak) of a beat lasting [rr] seconds */
        private fun trace(phase: Double, rr: Double): Double = WAVES.sumOf { (at, width, height, share) ->
            val mu = if (share == 1.0) at * rr else at
            (-1..1).sumOf { n -> height * exp(-Math.pow(phase * rr - mu + n * rr, 2.0) / (2 * width * width)) }
        }

        /** Puts a patch in range of the FastBle stand-in; its name says its model (A40: 321, A04/A05: 311V) */
        @JvmStatic
        @JvmOverloads
        fun install(name: String = "A40000000001", mac: String = "AA:BB:CC:DD:EE:01") = EcgPatch(name).also {
            BleManager.getInstance().addSimulatedDevice(name, mac, BleRepository.ECG_SERVICE, it)
        }

        /** A firmware image as the patch takes it: its version (16 bytes of text), then the code */
        @JvmStatic
        fun firmware(version: String, size: Int): ByteArray =
            ByteBuffer.wrap(ByteArray(size) { it.toByte() }).putText(version, 16).array()
    }
}
