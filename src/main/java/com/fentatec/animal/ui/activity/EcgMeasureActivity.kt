/*
 * Runs an ECG measurement screen for one pet. Bluetooth notification bytes go into a packet
 * builder, and a background thread started from initListener turns them into ECG and system-status
 * packets. ECG packets go through an RxJava emitter to the main thread, where they are filtered
 * and drawn on two chart views; they are also kept in a queue capped at the latest 30. When the
 * queue is full, the report popup leads to a language choice, after which the queue is written to
 * a cache file, zipped, uploaded through RxOssClient and submitted through ReportRepository. The
 * flags dataEnabled, jumped, popupAllowed and recordingStopped decide whether data is taken in and
 * which popups may appear, and the lifecycle callbacks reset them.
 */
package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fentatec.animal.data.GattStateCallback
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ZipUtils
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.lihang.ShadowLayout
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.XPopupCallback
import com.fentatec.animal.R
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.data.ReportRepository
import com.fentatec.animal.data.RxOssClient
import com.fentatec.animal.models.EcgViewData
import com.fentatec.animal.models.PetInfoItemViewModel
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.models.ble.EcgHead
import com.fentatec.animal.models.ble.EcgPack
import com.fentatec.animal.models.ble.Pack
import com.fentatec.animal.models.ble.PCmd
import com.fentatec.animal.models.ble.SysStatus
import com.fentatec.animal.models.petFlowInEntity
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.DensityUtil
import com.fentatec.animal.utils.DialogV3Util
import com.fentatec.animal.utils.Lp20HzFirFilter
import com.fentatec.animal.views.CustomDrawerPopup
import com.fentatec.animal.views.CustomPopup
import com.fentatec.animal.views.CustomPositionPopupView
import com.fentatec.animal.views.DrawECGView3
import com.fentatec.animal.views.EcgScanningChart
import com.fentatec.animal.utils.DeviceStatusManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date
import java.util.Locale
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

class EcgMeasureActivity : BaseActivity(), GattStateCallback, Runnable {

    companion object {
        /**
         * Returns the shared two-channel buffer array itself, so a caller sees later additions and
         * clears. The buffers are filled only in uploadEcgRecord.
         */
        fun getEcgBufferLists(): Array<MutableList<Int>> = ecgBuffers
        /**
         * Besides emptying both channel lists, this resets the two companion flags, so packets are
         * queued again and the report popup may show again.
         */
        fun clearEcgBuffers() {
            ecgBuffers[0].clear()
            ecgBuffers[1].clear()
            recordingStopped = false
            popupAllowed = true
        }

        /**
         * Starts the measurement screen for the given pet.
         *
         * @param context
         * @param petListItem
         */
        fun start(context: Context, petListItem: PetListItem) {
            val intent = Intent(context, EcgMeasureActivity::class.java)
            intent.putExtra("PET_LIST_ITEM", petListItem)
            context.startActivity(intent)
        }

        /**
         * Set once the user starts a report, which stops run() from adding packets to ecgPackQueue
         * until the next clearEcgBuffers or initData.
         */
        internal var recordingStopped = false
        /**
         * One-shot gate for showReportPopup: it is cleared when the popup is shown and set again
         * when a channel or lead-off event clears the queue.
         */
        internal var popupAllowed = true
        /**
         * Index 0 and 1 hold the two ECG channels, concatenated packet by packet in queue order
         * during upload.
         */
        internal var ecgBuffers = Array(2) { mutableListOf<Int>() }
    }

    /**
     * Header shared by every parsed EcgPack. uploadEcgRecord writes it once at the start of the
     * record file.
     */
    val ecgHead = EcgHead("321Patch", "ECG")
    private var active = true
    internal val mvValues: Array<String> by lazy {
        getResources().getStringArray(R.array.arr_mv_value)
    }
    internal val speedValues: Array<String> by lazy {
        getResources().getStringArray(R.array.arr_speed_value)
    }

    /**
     * Filled from BLE notifications on the binder thread and drained by run() on the background
     * thread. onPause, onDestroy and reconnection empty it.
     */
    private val packBuilder = Pack.Builder()
    /**
     * A concurrent queue, because run() adds packets while the main-thread subscriber reads its
     * size and uploadEcgRecord drains it.
     */
    internal val ecgPackQueue: Queue<EcgPack> = ConcurrentLinkedQueue()
    /**
     * False between onPause and onResume. While false, incoming notification bytes are dropped and
     * packets are neither emitted nor drawn.
     */
    private var dataEnabled = true
    /**
     * Placeholder until initData reads the pet. Only the value 2 changes behaviour, both in the
     * display defaults and in how run() calls analyse.
     */
    private var species = 100
    /**
     * Number of most recent ECG packets kept for a report. It is also the progress bar maximum, so
     * a full queue means the report can be made.
     */
    private val queueMaxSize = 30


    /**
     * Null until ecgFlowable is subscribed. run() checks for null before emitting, so packets
     * parsed earlier are dropped rather than buffered.
     */
    private var ecgEmitter: ObservableEmitter<EcgPack>? = null
    /**
     * The create lambda runs on subscribe and stores the emitter, which lets the background thread
     * push packets into this stream.
     */
    private val ecgFlowable: Observable<EcgPack> = Observable.create { emitter ->
        ecgEmitter = emitter
    }

    private var ecgDisposable: Disposable? = null
    internal var tempDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null
    private var cosDisposable: Disposable? = null
    private var reconnectDisposable: Disposable? = null

    /**
     * Passed over by the reconnect logic in onDisconnected and onConnectStatus. initData sets it
     * to false.
     */
    internal var isDisConnected = false
    private var channelOff = false
    /**
     * True while a dialog, drawer or guide the user opened is showing. While true, the lead-off
     * and report popups are not triggered, so they do not cover it.
     */
    internal var jumped = false
    internal var showReportPopup: BasePopupView? = null
    private var lightPopup: BasePopupView? = null
    internal var tipsAlertPopup: BasePopupView? = null
    private lateinit var customPopupReport: CustomPositionPopupView
    private lateinit var customDrawerPopup: CustomDrawerPopup
    private var mSysStatus: SysStatus? = null
    private lateinit var deviceName: TextView
    private lateinit var tvHr: TextView
    private lateinit var shadowLayoutEcg: ShadowLayout
    internal lateinit var ecgView6: DrawECGView3
    private lateinit var ecgView1: EcgScanningChart
    internal var mPetListItem: PetListItem? = null
    private lateinit var petName: TextView
    private lateinit var petAge: TextView
    private lateinit var petWeight: TextView
    private lateinit var petGender: TextView
    private lateinit var petSpecies: TextView
    private lateinit var petBreeds: TextView
    private lateinit var ivEditPetInfo: ImageView
    private lateinit var ivBattery: ImageView

    override fun getLayoutId(): Int {
        return R.layout.activity_ecg_measure
    }

    /**
     * initData writes to views bound in initView, so those must be bound before this runs.
     */
    override fun initData() {
        DialogV3Util.init(appContext)
        BleRepository.setGattCallBack(this)
        Lp20HzFirFilter.init()
        isDisConnected = false

        // If the extra is missing, the pet labels and display defaults are left as they are, and
        // species stays 100.
        mPetListItem = intent.getParcelableExtra("PET_LIST_ITEM") as PetListItem?
        mPetListItem?.let {
            val model = PetInfoItemViewModel(appContext, it)
            petName.text = model.displayName()
            petAge.text = model.displayAge()
            petWeight.text = model.displayWeight()
            petGender.text = model.displayGender()
            it.species = model.speciesOrDefault
            petSpecies.text = model.displaySpecies()
            petBreeds.text = model.displayBreeds()
            species = model.speciesOrDefault
            // Species 2 starts at mv index 3, gain 4 and speed index 2, and the view is redrawn
            // with that gain. Any other species gets gain 1 and mv index 1, the same values
            // onDestroy restores.
            if (it.species == 2) {
                DeviceStatusManager.mvIndex = 3
                DeviceStatusManager.gain = 4f
                DeviceStatusManager.speed = 25f
                DeviceStatusManager.speedIndex = 2
                ecgView6.setGain(DeviceStatusManager.gain)
                ecgView6.clearData()
            } else {
                //重置参数
                DeviceStatusManager.gain = 1f
                DeviceStatusManager.mvIndex = 1
                DeviceStatusManager.speed = 25f
                DeviceStatusManager.speedIndex = 2
            }
            println("---------------> recordId:${it.recordId}")
        }

        // If the connected device has no name, the last known name or an empty string is shown.
        BleRepository.connectBleDevice?.let {
            var name = it.name
            if (name == null) {
                name = BleRepository.lastDeviceName ?: ""
            }
            deviceName.text = name
        }

        // Starts from empty packet, queue and channel state, so data from an earlier measurement
        // is not mixed into this one.
        packBuilder.clear()
        ecgPackQueue.clear()
        clearEcgBuffers()
        recordingStopped = false
        popupAllowed = true

        initPopups()

        // Subscribing here sets ecgEmitter before the background thread from initListener starts
        // emitting.
        subscribeEcgStream()

        // Shows the last cached system status at once, before the device answers a new status
        // request.
        DeviceStatusManager.getSysStatus()?.let {
            mSysStatus = it
            refreshStatusUi()
        }
    }

    override fun initListener() {
        ivEditPetInfo.setOnClickListener(View.OnClickListener { v: View -> this.onEditPetClick(v) })
        getMenuIcon().setOnClickListener(View.OnClickListener { v: View -> this.onSettingsClick(v) }) //设置
        getReturnIcon().setOnClickListener(View.OnClickListener { v: View -> this.onBackClick(v) })

        // Starts run(), which loops until onDestroy sets active to false.
        Thread(this).start()


        // Asks the device for its status now, then asks once more after 2 seconds. The delayed
        // request is cancelled in run() as soon as any status packet arrives.
        BleRepository.getSysStatus()
        timerDisposable =
            Observable.timer(2L, TimeUnit.SECONDS).subscribe { BleRepository.getSysStatus() }
    }

    override fun initView() {
        getReturnIcon().visibility = View.VISIBLE
        getTitleView().text = getString(R.string.ecg_measure)
        getMenuIcon().setImageResource(R.drawable.ic_baseline_settings_24)
        getMenuIcon().contentDescription = getString(R.string.views_settings)
        getMenuIcon().visibility = View.VISIBLE
        getHeaderLayout().visibility = View.VISIBLE
        deviceName = findViewById(R.id.tv_device_name)
        tvHr = findViewById(R.id.tv_hr)
        shadowLayoutEcg = findViewById(R.id.shadowLayout_ecg)
        ecgView6 = findViewById(R.id.ecgView1)
        ecgView1 = findViewById(R.id.ecgChart1)
        petName = findViewById(R.id.tv_pet_name)
        petAge = findViewById(R.id.tv_pet_age)
        petWeight = findViewById(R.id.tv_pet_weight)
        petGender = findViewById(R.id.tv_pet_gender)
        petSpecies = findViewById(R.id.tv_species)
        petBreeds = findViewById(R.id.tv_breeds)
        ivEditPetInfo = findViewById(R.id.iv_pet_edit)
        ivBattery = findViewById(R.id.iv_battery)
    }

    override fun onWriteFailure(bleException: BleException) {
        println("------------------> onWriteFailure = [" + bleException.description + "]")
    }

    override fun onWriteSuccess(bytes: ByteArray) {
        println("------------------> onWriteSuccess = [$bytes]")
    }

    /**
     * Reconnects only after an unexpected drop and only when isDisConnected is false. A drop the
     * app asked for shows no dialog.
     */
    override fun onDisconnected(isActiveDisConnected: Boolean, bleDevice: BleDevice) {
        if (!isDisConnected) {
            if (!isActiveDisConnected) { //异常断开连接，重连
                println("------------------> onDisConnected")
                var name = bleDevice.name
                if (name == null) {
                    name = BleRepository.lastDeviceName ?: ""
                }
                DialogV3Util.showBtConnecting(appCompatActivity, name)

                // The disposable is kept so onConnectStatus or onDestroy can cancel the pending
                // attempt.
                reconnectDisposable = Observable.timer(1L, TimeUnit.SECONDS)
                    .subscribe { BleRepository.connect(bleDevice) }
            }
        }
    }

    /**
     * Hides the connecting dialog once notifications are set up again after a reconnect.
     */
    override fun onNotifyResult(isConnected: Boolean) {
        if (isConnected) {
            DialogV3Util.dialogHide()
        }
    }

    override fun onConnectStatus(status: Int, bleDevice: BleDevice) {
        println("------------------> status = [$status], bleDevice = [$bleDevice]")

        // Status 500 schedules another attempt 2 seconds later. Any other status, or 500 once
        // isDisConnected is true, is treated as connected: stale partial packets are dropped, the
        // pending retry is cancelled and service discovery starts.
        if (status == 500 && !isDisConnected) {
            reconnectDisposable =
                Observable.timer(2L, TimeUnit.SECONDS).subscribe { BleRepository.connect(bleDevice) }
        } else {
            packBuilder.clear()
            if (reconnectDisposable != null) {
                reconnectDisposable!!.dispose()
            }
            BleRepository.getService(bleDevice)
        }
    }

    /**
     * Only appends bytes. Splitting them into packets happens on the run() thread.
     */
    override fun onNotifyData(bytes: ByteArray) {
        if (dataEnabled) {
            packBuilder.append(bytes)
        }
    }

    /**
     * Clearing active ends the run() loop on its next check. Display settings go back to the
     * default values used for species other than 2.
     */
    override fun onDestroy() {
        active = false
        packBuilder.clear()
        ecgPackQueue.clear()
        clearEcgBuffers()
        DeviceStatusManager.gain = 1F
        DeviceStatusManager.mvIndex = 1
        DeviceStatusManager.speed = 25F
        DeviceStatusManager.speedIndex = 2

        if (timerDisposable != null) {
            timerDisposable!!.dispose()
        }
        if (ecgDisposable != null) {
            ecgDisposable!!.dispose()
        }
        if (reconnectDisposable != null) {
            reconnectDisposable!!.dispose()
        }
        if (cosDisposable != null) {
            cosDisposable!!.dispose()
        }
        if (tempDisposable != null) {
            tempDisposable!!.dispose()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        showExitConfirm()
    }

    /**
     * Stops taking data while in the background. Buffered packets and both charts are cleared, and
     * the report button is disabled, so a resumed session starts a fresh queue.
     */
    override fun onPause() {
        super.onPause()
        dataEnabled = false
        packBuilder.clear()
        ecgPackQueue.clear()
        ecgView6.clearData()
        ecgView1.resetChart()
        customPopupReport.setReportEnabled(false)
        DialogV3Util.dialogHide()
    }

    /**
     * Charts are cleared again before data is re-enabled, so no partial trace from before the
     * pause is drawn.
     */
    override fun onResume() {
        super.onResume()
        ecgView6.clearData()
        ecgView1.resetChart()
        dataEnabled = true
    }

    /**
     * Background loop: it drains complete packets from packBuilder, handles ECG and system-status
     * commands, and removes every packet after handling, so packets with other commands are
     * dropped. When nothing is buffered it sleeps 50 ms.
     */
    override fun run() {
        while (active) {
            if (packBuilder.size() > 0) {
                var pack: Pack?
                val iterator = packBuilder.iterator()
                while (iterator.hasNext()) {
                    pack = iterator.next()
                    if (pack.cmd == PCmd.ECG) {
                        val content = pack.content
                        if (content != null) {
                            val ecgPackX = EcgPack(ecgHead)
                            // Payloads are read in the device's native byte order.
                            val byteBuffer = ByteBuffer.wrap(content).order(
                                ByteOrder.nativeOrder()
                            )
                            ecgPackX.parse(
                                1,
                                byteBuffer
                            )
                            // The heart rate starts at 0 for every packet. Only the branch that
                            // calls analyse can set another value before the packet is emitted.
                            ecgPackX.heartRate = 0
                            // When the packet's isChannelOff flag is false, the queue is cleared
                            // and the lead-off popup is requested, unless a lead-off popup is
                            // still showing or the user has another view open. When the flag is
                            // true, the packet is analysed and queued.
                            if (!ecgPackX.isChannelOff) {
                                popupAllowed = true
                                ecgPackQueue.clear()
                                // The popup is rebuilt only after the previous one is dismissed or
                                // if none has been created yet, which stops a stack of identical
                                // popups at packet rate.
                                if (lightPopup != null) {
                                    if (lightPopup!!.isDismiss && !jumped) {
                                        runOnUiThread {
                                            resetPopup2()
                                        }
                                    }
                                } else {
                                    if (!jumped) {
                                        runOnUiThread {
                                            resetPopup2()
                                        }
                                    }
                                }
                            } else {
                                // For species 2 the current gain is passed to analyse; other
                                // species use its default.
                                if (species == 2) {
                                    ecgPackX.analyse(DeviceStatusManager.gain)
                                } else {
                                    ecgPackX.analyse()
                                }
                                // Copied to a local so the UI-thread lambda dismisses the popup
                                // checked here, even if lightPopup is replaced in the meantime.
                                val popup = lightPopup
                                if (popup != null && popup.isShow) {
                                    runOnUiThread {
                                        popup.dismiss()
                                    }
                                }
                                if (!recordingStopped) {
                                    // keep only the most recent packets
                                    if (ecgPackQueue.size >= queueMaxSize) {
                                        // Removing the head before adding keeps the size at 30.
                                        // For example, the 31st packet evicts the 1st.
                                        ecgPackQueue.remove()
                                        ecgPackQueue.add(ecgPackX)
                                    } else {
                                        ecgPackQueue.add(ecgPackX)
                                    }
                                }
                            }
                            // The same EcgPack object that was just queued is emitted, so changes
                            // made by the subscriber also show up in the queue.
                            if (dataEnabled && ecgEmitter != null) {
                                ecgEmitter!!.onNext(ecgPackX)
                            }
                        }
                    } else if (pack.cmd == PCmd.SYS_STATUS) {
                        val content = pack.content
                        if (content != null) {
                            // A status packet has arrived, so the delayed status request from
                            // initListener is no longer needed.
                            if (timerDisposable != null) {
                                timerDisposable!!.dispose()
                            }
                            mSysStatus = SysStatus()
                            mSysStatus!!.parse(
                                1,
                                ByteBuffer.wrap(content).order(ByteOrder.nativeOrder())
                            )
                            DeviceStatusManager.updateSysStatus(mSysStatus)

                            // A channel status of 3 counts as connected; any other value sets
                            // channelOff. channelOff both allows showLightPopup to show and stops
                            // the report popup and heart-rate display.
                            channelOff = mSysStatus!!.channelStatus.toInt() != 3
                            if (channelOff) {
                                popupAllowed = true
                                ecgPackQueue.clear()
                                if (!jumped) {
                                    runOnUiThread {
                                        resetPopup3()
                                    }
                                }
                            }
                            refreshStatusUi()
                        }
                    }
                    // Removal goes through the builder's iterator after each packet, so a packet
                    // is handled once.
                    iterator.remove()
                }
            } else {
                // Polling interval when no packet is complete.
                Thread.sleep(50)
            }
        }
    }

    /**
     * Requires mSysStatus to be set. Values 0 to 4, 6 and 7 pick a battery icon, and any other
     * value leaves the current icon.
     */
    private fun refreshStatusUi() {
        runOnUiThread {
            when (mSysStatus!!.battery.toInt()) {
                1 -> ivBattery.setImageResource(R.mipmap.ic_battery_25)
                0 -> ivBattery.setImageResource(R.mipmap.ic_battery_0)
                2 -> ivBattery.setImageResource(R.mipmap.ic_battery_50)
                3 -> ivBattery.setImageResource(R.mipmap.ic_battery_75)
                4 -> ivBattery.setImageResource(R.mipmap.ic_battery_100)
                7 -> ivBattery.setImageResource(R.mipmap.ic_battery_100)
                6 -> ivBattery.setImageResource(R.mipmap.ic_battery)
            }

            updateStorageTime()
        }
    }

    /**
     * remain is split into i = remain / 60 and j = remain % 60. For example, 135 gives i=2, j=15
     * and the hour-and-minute format, 120 gives the hour-only text, and 45 gives the minutes-only
     * text.
     */
    private fun updateStorageTime() {
        // Zero is handled separately so it shows as 0 minutes rather than the "--" fallback.
        if (mSysStatus!!.remain.toInt() == 0) {
            val localString = String.format(appContext.getString(R.string.remaining_storage_duration2),
                String.format(appContext.getString(R.string.storage_minutes), 0))
            customDrawerPopup.setTvTimeLen(localString)
        } else {
            val i = mSysStatus!!.remain.toInt() / 60
            val j = mSysStatus!!.remain.toInt() % 60
            // The last branch is reached only when neither i nor j is positive, which, after the
            // zero check above, leaves negative values.
            val localString =
                if (i > 0 && j > 0) String.format(appContext.getString(R.string.remaining_storage_duration), i, j)
                else if (i > 0) String.format(appContext.getString(R.string.remaining_storage_duration2),
                    String.format(appContext.getString(R.string.storage_hour), i))
                else if (j > 0) String.format(appContext.getString(R.string.remaining_storage_duration2),
                    String.format(appContext.getString(R.string.storage_minutes), j))
                else String.format(appContext.getString(R.string.remaining_storage_duration2), "--")
            customDrawerPopup.setTvTimeLen(localString)
        }
    }

    /**
     * Both popups are built once per initData and reused, so their state persists while the screen
     * lives.
     */
    private fun initPopups() {
        customPopupReport = CustomPositionPopupView(appContext) { view: View? ->
            onReportLanguageClick(
                view
            )
        }

        customDrawerPopup = CustomDrawerPopup(appContext, object : CustomDrawerPopup.VideoSettingsListener {
            override fun onOffClicked(v: View?) {
                DeviceStatusManager.getSysStatus()?.let {
                    // A nonzero dock value blocks power-off and shows the charging tip instead of
                    // the confirm dialog.
                    if (it.dock != 0) {
                        showToast(appContext.getString(R.string.charging_off_tips))
                        return
                    }
                }
                DialogV3Util.showConfirm(appCompatActivity, appContext.getString(R.string.confirm_device_off),
                    appContext.getString(R.string.cancel_text),
                    appContext.getString(R.string.confirm_text),
                    PopupConfirmCallback(this@EcgMeasureActivity))
            }

            override fun onVideoClicked() {
                jumped = true
                DialogV3Util.showGuide(appCompatActivity, SkipGuideCallback)
            }

            // Positions 0 to 3 take their gain from the arr_mv_value resource; any other position
            // falls back to gain 1. The view is cleared so no trace is drawn at two gains.
            override fun onMvSelected(view: View?, position: Int, id: Long) {
                runOnUiThread {
                    DeviceStatusManager.mvIndex = position
                    // Each string in positions 0 to 3 must parse as a float, or toFloat throws.
                    DeviceStatusManager.gain =
                        if (position == 0 || position == 1 || position == 2 || position == 3) {
                            mvValues[position].toFloat()
                        } else {
                            1f
                        }
                    ecgView6.setGain(DeviceStatusManager.gain)
                    ecgView6.clearData()
                    tipsAlertPopup?.dismiss()
                }
            }

            // Positions 0 to 3 read arr_speed_value; any other position uses entry 2, the same
            // index initData sets as the default.
            override fun onSpeedSelected(adapterView: View?, position: Int, id: Long) {
                runOnUiThread {
                    DeviceStatusManager.speedIndex = position

                    DeviceStatusManager.speed =
                        if (position == 0 || position == 1 || position == 2 || position == 3) {
                            speedValues[position].toFloat()
                        } else {
                            speedValues[2].toFloat()
                        }
                    ecgView6.setEcgSpeed(DeviceStatusManager.speed)
                    ecgView6.clearData()
                    tipsAlertPopup?.dismiss()
                }
            }
        })
    }

    /**
     * Runs only while popupAllowed is true and then clears it, so packets arriving on every
     * emission do not rebuild the popup. Any lead-off popup and the shared dialog are dismissed
     * first.
     */
    internal fun showReportPopup() {
        if (popupAllowed) {
            if (lightPopup != null) {
                lightPopup!!.dismiss()
            }
            DialogV3Util.dialogHide()
            popupAllowed = false
            // The popup sits half a screen plus 80 dp below centre, and click-through lets the
            // user keep using the screen underneath.
            showReportPopup = XPopup.Builder(appContext)
                .hasShadowBg(false)
                .isRequestFocus(true)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isClickThrough(true)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter).isCenterHorizontal(true)
                .offsetY((ScreenUtils.getScreenHeight() / 2 + DensityUtil.dp2px(appContext, 80f)).toInt())
                .asCustom(customPopupReport).show()
            // The maximum is the queue size, so the progress bar reaches full when the report can
            // be made.
            customPopupReport.setProgressBarMaxValue(queueMaxSize)
        }
    }

    /**
     * Locked on the class object so that overlapping lead-off requests replace the popup one at a
     * time.
     */
    private fun showLightPopup() {
        synchronized(EcgMeasureActivity::class.java) {
            // Acts only while the last system status reported the channel as not connected.
            // Otherwise a request from an ECG packet does nothing.
            if (channelOff) {
                if (lightPopup != null) {
                    lightPopup!!.dismiss()
                }
                if (showReportPopup != null) {
                    showReportPopup!!.dismiss()
                }
                DialogV3Util.dialogHide()
                lightPopup = XPopup.Builder(appContext)
                    .hasShadowBg(false)
                    .isRequestFocus(true)
                    .isDestroyOnDismiss(true)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .isClickThrough(true)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter).isCenterHorizontal(true)
                    .offsetY((ScreenUtils.getScreenHeight() / 2 + DensityUtil.dp2px(appContext, 80f)).toInt())
                    .asCustom(CustomPopup(appContext, appContext.getString(R.string.lead_off))).show()
            }
        }
    }

    /**
     * Sets jumped so that packet-driven popups stay hidden while the confirm dialog shows. The
     * callback clears it whether or not the user leaves.
     */
    private fun showExitConfirm() {
        // 展示退出确认Dialog
        jumped = true
        // Only a positive answer reaches the base onBackPressed, because the override here reopens
        // this dialog.
        DialogV3Util.showConfirm(appCompatActivity,
            appContext.getString(R.string.exit_detection_page)) { v ->
            if (v) {
                super.onBackPressed()
            }
            jumped = false
        }
    }

    /**
     * Opens the settings drawer from the right. popupListener clears jumped when the drawer
     * closes, which lets packet-driven popups appear again.
     */
    private fun openDrawer() {
        tipsAlertPopup = XPopup.Builder(appContext)
            .popupPosition(PopupPosition.Right).isRequestFocus(true).popupHeight(ScreenUtils.getAppScreenHeight()).setPopupCallback(popupListener)
            .asCustom(customDrawerPopup)
        tipsAlertPopup?.show()

        // Storage time needs a parsed status, so it is only refreshed once one has been received.
        if (mSysStatus != null) {
            updateStorageTime()
        }
        DeviceStatusManager.getSysVersion()?.let {
            customDrawerPopup.setVersion(it.mcuVersion)
        }
    }

    /**
     * Subscribes only when isDisposed reports ecgDisposable as disposed, so repeated calls do not
     * add a second subscriber.
     */
    private fun subscribeEcgStream() {
        if (isDisposed(ecgDisposable)) {
            // Each emitted packet is handled on the main thread: it updates the heart-rate label,
            // drives the report popup and progress, and then draws the trace.
            ecgDisposable = ecgFlowable
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // The value is shown only if the packet reports a valid heart rate and the
                    // channel is connected; otherwise "--" is shown.
                    if (it.isHeartRateValid() && !channelOff) {
                        tvHr.text = "" + it.heartRate
                    } else {
                        tvHr.text = "--"
                    }

                    // A full queue of 30 both shows the popup and enables the report button.
                    if (ecgPackQueue.size == queueMaxSize) {
                        if (!jumped) {
                            showReportPopup()
                            customPopupReport.setReportEnabled(true)
                        }
                    } else {
                        // The Boolean and here evaluates both sides but gives the same result as
                        // &&.
                        if (!jumped and !channelOff) {
                            showReportPopup()
                        }
                        // Progress is drawn one ahead of the current queue size. For example, with
                        // 12 packets queued the bar shows 13 of 30.
                        customPopupReport.setProgressBar(ecgPackQueue.size + 1)
                    }

                    pushToEcgViews(it)
                }
        }
    }

    /**
     * The 20 Hz low-pass filter is applied to both channels, and the pack's channel arrays are
     * replaced with the output.
     */
    private fun pushToEcgViews(ecgPack: EcgPack) {
        val filterData =
            Lp20HzFirFilter.lp20HzFirFilter(ecgPack.ecgsList[0], ecgPack.ecgsList[1])
        // Because this is the same object run() put in ecgPackQueue, the queued copy now holds the
        // filtered samples too.
        ecgPack.ecgsList[0] = filterData[0]
        ecgPack.ecgsList[1] = filterData[1]
        // A pause can arrive while emissions are still being delivered. In that case the scanning
        // chart is reset rather than fed.
        if (dataEnabled) {
            val ecgViewData: EcgViewData = EcgViewData(ecgPack, !ecgPack.isChannelOff)
            ecgView6.addData(ecgViewData)
            ecgView1.addEcgPack(ecgPack)
        } else {
            ecgView1.resetChart()
        }
    }

    /**
     * Only onDismiss does anything. It clears jumped when the settings drawer closes.
     */
    private val popupListener = object : XPopupCallback {
        override fun onDismiss(popupView: BasePopupView) {
            println("----------------> popupView:onDismiss")
            jumped = false
        }

        override fun onCreated(popupView: BasePopupView) {
        }

        override fun onDrag(
            popupView: BasePopupView,
            offsetX: Int,
            offsetY: Float,
            fromTouch: Boolean,
        ) {
        }

        override fun onKeyBoardStateChanged(popupView: BasePopupView, offset: Int) {
        }

        override fun beforeShow(popupView: BasePopupView) {

        }

        override fun onBackPressed(popupView: BasePopupView): Boolean {
            return false
        }

        override fun onShow(popupView: BasePopupView) {
        }

        override fun beforeDismiss(popupView: BasePopupView) {
        }

        override fun onClickOutside(popupView: BasePopupView) {
        }

    }

    /**
     * Shows the lead-off popup and disables the report button.
     */
    private fun resetPopup2() {
        showLightPopup()
        customPopupReport.setReportEnabled(false)
    }

    /**
     * Same steps as resetPopup2. Here it is called from the system-status path when the channel is
     * reported as not connected.
     */
    private fun resetPopup3() {
        showLightPopup()
        customPopupReport.setReportEnabled(false)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onSettingsClick(view: View) {
        jumped = true
        openDrawer()
    }

    /**
     * Passes the pet to the pet info screen and closes this one, so the measurement ends.
     * mPetListItem must be non-null here.
     */
    private fun onEditPetClick(view: View) {
        PetInfoActivity.start(appContext, "RESTING", "RESTING")
        PetInfoActivity.setSelectedPet(mPetListItem!!)
        finish()
    }

    /**
     * Starting a report freezes the queue through recordingStopped, hides the report popup and
     * sets jumped so no other popup appears over the language dialog.
     */
    private fun onReportLanguageClick(view: View?) {
        recordingStopped = true
        showReportPopup?.dismiss()
        customPopupReport.setReportEnabled(false)
        jumped = true
        // The order of this array is the index passed on as the report language, and the when
        // below picks the entry to preselect.
        val languages = arrayOf("English", "简体中文", "繁体中文", "日语")
        val arrayAdapter = com.fentatec.animal.utils.SelectionList(languages.toList())

        val which: Int
        val languageCode = Locale.getDefault().language
        val scriptCode = Locale.getDefault().script
        // Chinese in the Hant script maps to 2, other Chinese to 1, Japanese to 3, and every other
        // language to 0. For example, a zh-Hant-TW locale preselects index 2.
        which = when (languageCode) {
            "zh" -> {
                when (scriptCode) {
                    "Hant" -> 2
                    else -> 1
                }
            }
            "ja" -> 3
            "en" -> 0
            else -> 0
        }

        // MeasureFinishCallback receives this activity, and the chosen language index is what
        // uploadEcgRecord expects.
        DialogV3Util.showLanguageProperty(appCompatActivity,
            getString(R.string.select_report_language),
            arrayAdapter,
            "",
            which,
            MeasureFinishCallback(this))

    }

    /**
     * Writes the queued packets to a file, zips and uploads it, then submits the record.
     */
    internal fun uploadEcgRecord(language: Int) {
        // Reads the queue as it stands. Because recordingStopped was set before the language
        // dialog, run() no longer adds packets during this walk.
        val iterator = ecgPackQueue.iterator()
        val path = "${appContext.cacheDir}/tempEcg.ekg"
        val zipPath = "${appContext.cacheDir}/tempEcg.ekg.zip"
        println("---------------> path=$path,zipPath=$zipPath")
        val file = File(path)
        var count = 0
        // Each packet's channels are also appended to the shared ecgBuffers, so those buffers hold
        // the same samples that go into the file.
        while (iterator.hasNext()) {
            val pack = iterator.next()
            ecgBuffers[0].addAll(pack.ecgsList[0].toList())
            ecgBuffers[1].addAll(pack.ecgsList[1].toList())
            // The first write replaces any older tempEcg.ekg. Every later write appends.
            if (count == 0) {
                // the head is written only before the first packet
                FileIOUtils.writeFileFromBytesByStream(file, pack.head.toBytes(3), false)
                FileIOUtils.writeFileFromBytesByStream(file, pack.toBytes(3), true)
                count++
                continue
            }
            FileIOUtils.writeFileFromBytesByStream(file, pack.toBytes(3), true)
        }
        // The queue is emptied even if zipping or the upload fails, so a retry needs a newly
        // filled queue.
        ecgPackQueue.clear()
        // Upload and submission happen only when the zip succeeds.
        if (ZipUtils.zipFile(path, zipPath)) {
            // The object name is the token's folder prefix, then the record id as a folder, then
            // the record id with ".ekg.zip".
            val objectName = RxOssClient.ossToken.folderPrefix.toString() + mPetListItem!!.recordId +
                    "/" + mPetListItem!!.recordId + ".ekg.zip"
            RxOssClient.instance.upload(objectName, zipPath).flatMapCompletable { Completable.complete() }.subscribe(object : CompletableObserver {
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    DialogV3Util.dialogHide()
                    clearEcgBuffers()
                    ToastUtils.showShort(appContext.getString(R.string.generate_report_fail_check_network))
                }

                override fun onComplete() {
                    val entity = petFlowInEntity()
                    entity.fileOssName = objectName
                    entity.recordId = mPetListItem!!.recordId
                    // Size is in kilobytes, rounded half-up to two places. For example, 2560 bytes
                    // becomes 2.5 and then 2.50.
                    val sizeKb = com.blankj.utilcode.util.FileUtils.getLength(zipPath) / 1024.0
                    entity.fileSize = BigDecimal(sizeKb).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                    // The record time is stamped 10 seconds before the upload completes.
                    entity.recordTime = TimeUtils.date2String(Date(System.currentTimeMillis() - 10000), "yyyy-MM-dd HH:mm:ss")
                    // Gain is sent multiplied by ten as text. For example, gain 4f becomes "40.0".
                    entity.gain = (DeviceStatusManager.gain * 10.0f).toString()
                    entity.speed = DeviceStatusManager.speed.toString()
                    entity.language = language
                    ReportRepository.submitRecord(
                        GsonUtils.toJson(entity),
                        ReportSubmitCallback(path, zipPath, this@EcgMeasureActivity, language)
                    )
                }

                // The subscription is kept so onDestroy can dispose it if the screen closes while
                // the upload is still running.
                override fun onSubscribe(d: Disposable) {
                    tempDisposable = d
                }
            })
        }
    }

}
