/*
 * Shows a live ECG trace, heart rate, battery and remaining storage for a connected BLE patch,
 * with the selected pet's details beside it. Raw notification bytes go from onNotifyData into
 * packBuffer. The run() thread splits them into packs and parses ECG and status replies, and ECG
 * packs go on to ecgPackQueue. A second thread started in initListener filters each queued pack
 * and hands it to drawEcgView or pathEcgView. The flags running, recording, channelOff and
 * dismissedByUser are shared by the UI thread and both workers. initView must bind the views
 * before initData writes to them, and deviceType must be set before either worker finds data.
 */
package com.fentatec.animal.ui.activity

import com.fentatec.animal.utils.DensityUtil
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fentatec.animal.data.GattStateCallback
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.lihang.ShadowLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.XPopupCallback
import com.fentatec.animal.R
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.models.EcgViewData
import com.fentatec.animal.models.PetInfoItemViewModel
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.models.ble.EcgHead
import com.fentatec.animal.models.ble.EcgPack
import com.fentatec.animal.models.ble.Pack
import com.fentatec.animal.models.ble.PCmd
import com.fentatec.animal.models.ble.SysStatus
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.DialogV3Util
import com.fentatec.animal.utils.Lp20HzFirFilter
import com.fentatec.animal.views.CustomDrawerPopup
import com.fentatec.animal.views.CustomPopup
import com.fentatec.animal.views.DrawECGView3
import com.fentatec.animal.views.PathView
import com.fentatec.animal.utils.DeviceStatusManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import com.blankj.utilcode.util.ScreenUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

/**
 * Acts as the BLE GATT callback and, through Runnable, as the body of the pack-parsing thread
 * started in initListener.
 */
class DynamicEcgActivity : BaseActivity(), GattStateCallback, Runnable {

    private lateinit var deviceNameView: TextView
    private lateinit var confirmButton: TextView
    private lateinit var heartRateView: TextView
    private lateinit var shadowLayoutEcg: ShadowLayout
    internal lateinit var drawEcgView: DrawECGView3
    internal lateinit var pathEcgView: PathView
    private lateinit var petNameView: TextView
    private lateinit var petAgeView: TextView
    private lateinit var petWeightView: TextView
    private lateinit var petGenderView: TextView
    private lateinit var petSpeciesView: TextView
    private lateinit var petBreedsView: TextView
    private lateinit var editPetInfoIcon: ImageView
    private lateinit var batteryIcon: ImageView
    private lateinit var deviceTypeIcon: ImageView
    private lateinit var customDrawerPopup: CustomDrawerPopup
    /**
     * Compared with "DEVICE_311V" when parsing and with "DEVICE_321" when drawing, so only an
     * exact "DEVICE_321" match is drawn on the two-channel drawEcgView.
     */
    private lateinit var deviceType: String

    /**
     * Sent back in the "PET_LIST_ITEM" broadcast on leaving, so the receiver gets the species as
     * rewritten in initData.
     */
    @JvmField
    var petListItem: PetListItem? = null
    private var selectType: String? = null
    private var sysStatus: SysStatus? = null
    /**
     * Handles cancelled in onDestroy; connectSubscription is overwritten by each new reconnect
     * timer.
     */
    private var startSubscription: Disposable? = null
    private var statusSubscription: Disposable? = null
    private var connectSubscription: Disposable? = null
    private var timerSubscription: Disposable? = null
    private var loadingPopup: BasePopupView? = null
    internal var drawerPopupView: BasePopupView? = null
    private var dynamicCheckStarted = false
    /**
     * When true, onDisconnected does not schedule a reconnect; this class only ever sets it to
     * false.
     */
    internal var connecting = false
    /**
     * Starts true, so the heart rate shows "--" until a SYS_STATUS pack reports the expected
     * channel status.
     */
    private var channelOff = true
    /**
     * True while the settings drawer or video guide is open; it suppresses the lead-off popup and
     * is cleared by popupListener.onDismiss.
     */
    internal var dismissedByUser = false

    private val headPatch321 = EcgHead("321Patch", "ECG")
    private val headPatch311 = EcgHead("311Patch", "ECG")
    /**
     * Filled by onNotifyData and drained by run(), which removes each pack once it has been
     * handled.
     */
    private val packBuffer = Pack.Builder()
    /**
     * Concurrent queue, because the parsing thread adds to it while the drawing thread polls it.
     */
    private val ecgPackQueue: Queue<EcgPack> = ConcurrentLinkedQueue()
    /**
     * Cleared in onDestroy so both worker loops exit after their current pass.
     */
    private var running = true
    /**
     * Stays 100 when no pet is passed; only 2 makes run() pass the current gain to
     * EcgPack.analyse.
     */
    private var speciesType = 100
    /**
     * Only indices 0–3 are read, by applyMvSelection and applySpeedSelection.
     */
    internal val mvValues: Array<String> by lazy { resources.getStringArray(R.array.arr_mv_value) }
    internal val speedValues: Array<String> by lazy { resources.getStringArray(R.array.arr_speed_value) }
    /**
     * False from onPause until onResume, so incoming bytes and packs are dropped instead of piling
     * up.
     */
    private var recording = true

    public override fun getLayoutId(): Int = R.layout.activity_ecg_dynamic

    override fun initData() {
        DialogV3Util.init(appContext)
        // Registers this activity so onNotifyData, onConnectStatus and the other callbacks reach
        // it.
        BleRepository.setGattCallBack(this)
        Lp20HzFirFilter.init()

        // A value of "DYNAMIC" or a missing extra gives the dynamic title, and any other value
        // gives the short-time title.
        selectType = intent.getStringExtra("SELECT_TYPE")
        selectType?.let {
            if (it == "DYNAMIC") {
                titleView.text = getString(R.string.dynamic_ecg_measure)
            } else {
                titleView.text = getString(R.string.ecg_short_time)
            }
        } ?: run {
            titleView.text = getString(R.string.dynamic_ecg_measure)
        }

        petListItem = intent.getParcelableExtra("PET_LIST_ITEM")
        petListItem?.let { pet ->
            val vm = PetInfoItemViewModel(appContext, pet)
            petNameView.text = vm.displayName()
            petAgeView.text = vm.displayAge()
            petWeightView.text = vm.displayWeight()
            petGenderView.text = vm.displayGender()
            // Writes the normalised species back into the pet before it is broadcast and before
            // speciesType is taken from it.
            pet.species = vm.speciesOrDefault
            petSpeciesView.text = vm.displaySpecies()
            petBreedsView.text = vm.displayBreeds()

            speciesType = vm.speciesOrDefault

            // Species 2 starts at mvIndex 3 with gain 4 and pushes that gain to both views. Other
            // species reset the shared settings to gain 1 and mvIndex 1 without touching the
            // views.
            if (pet.species == 2) {
                DeviceStatusManager.mvIndex = 3
                DeviceStatusManager.gain = 4f
                DeviceStatusManager.speed = 25f
                DeviceStatusManager.speedIndex = 2
                drawEcgView.setGain(DeviceStatusManager.gain)
                drawEcgView.clearData()
                pathEcgView.setGain(DeviceStatusManager.gain)
                pathEcgView.resetBuffers()
            } else {
                DeviceStatusManager.gain = 1f
                DeviceStatusManager.mvIndex = 1
                DeviceStatusManager.speed = 25f
                DeviceStatusManager.speedIndex = 2
            }
            sendAppBroadcast(Intent("PET_LIST_ITEM").putExtra("PET_LIST_ITEM", pet))
        }

        BleRepository.connectBleDevice?.let {
            deviceNameView.text = it.name ?: (BleRepository.lastDeviceName ?: "")
        }

        deviceType = BleRepository.getCurrentDeviceType()
        // A 311V device draws on pathEcgView and hides drawEcgView; any other type keeps the
        // layout's default visibility.
        if (deviceType == "DEVICE_311V") {
            drawEcgView.visibility = View.GONE
            pathEcgView.visibility = View.VISIBLE
            deviceTypeIcon.setImageResource(R.mipmap.icon_device)
        } else {
            deviceTypeIcon.setImageResource(R.mipmap.icon_321v)
        }

        // Clears any data left from an earlier connection before the workers start consuming.
        connecting = false
        packBuffer.clear()
        ecgPackQueue.clear()
        initDrawerPopup()

        // Shows the last cached status at once, so the battery icon does not wait for a fresh
        // reply.
        DeviceStatusManager.getSysStatus()?.let {
            sysStatus = it
            updateStatusView()
        }

        // Requests status now and again after 2 s. The SYS_STATUS handler in run() disposes
        // statusSubscription, so the retry is dropped once a reply has arrived.
        BleRepository.getSysStatus()
        statusSubscription = Observable.timer(2L, TimeUnit.SECONDS).subscribe { BleRepository.getSysStatus() }
    }

    override fun initListener() {
        returnIcon.setOnClickListener(::onBackClick)
        menuIcon.setOnClickListener(::onSettingsClick)
        editPetInfoIcon.visibility = View.GONE
        confirmButton.setBackgroundResource(R.drawable.shape_gray_bg)
        // The confirm button starts disabled, and onDynamicCheckPassed keeps it that way.
        confirmButton.isEnabled = false
        // Starts the parsing loop in run() on its own thread.
        Thread(this).start()

        // ECG 绘图线程
        Thread(Runnable {
            // Polls the queue and sleeps 40 ms when it is empty. The UI is updated through
            // runOnUiThread because this loop runs off the main thread.
            while (running) {
                if (ecgPackQueue.isNotEmpty()) {
                    val ecgPack = ecgPackQueue.poll()
                    if (ecgPack != null) {
                        runOnUiThread { updateHeartRate(ecgPack) }
                        // When recording has stopped, the rest of the queue is discarded, but the
                        // pack already polled is still drawn.
                        if (!recording) {
                            ecgPackQueue.clear()
                        }
                        if (deviceType == "DEVICE_321") {
                            // The 321 path filters both channels, and the second argument to
                            // EcgViewData tells the view whether the leads are on.
                            val ecgs = Lp20HzFirFilter.lp20HzFirFilter(ecgPack.ecgsList[0], ecgPack.ecgsList[1])
                            ecgPack.ecgsList[0] = ecgs[0]
                            ecgPack.ecgsList[1] = ecgs[1]
                            val ecgViewData = EcgViewData(ecgPack, !ecgPack.isChannelOff)
                            drawEcgView.addData(ecgViewData)
                        } else {
                            // Other devices filter only channel 0 before queuing the pack on the
                            // path view.
                            ecgPack.ecgsList[0] = Lp20HzFirFilter.lp20HzFirFilter(ecgPack.ecgsList[0])
                            pathEcgView.enqueue(ecgPack)
                        }
                    }
                } else {
                    Thread.sleep(40)
                }
            }
        }).start()
    }

    /**
     * Binds every lateinit view that initData and the worker threads use, so it must run first.
     */
    override fun initView() {
        returnIcon.visibility = View.VISIBLE
        menuIcon.setImageResource(R.drawable.ic_baseline_settings_24)
        menuIcon.contentDescription = getString(R.string.views_settings)
        menuIcon.visibility = View.VISIBLE
        headerLayout.visibility = View.VISIBLE
        deviceNameView = findViewById(R.id.tv_device_name)
        confirmButton = findViewById(R.id.tv_save)
        heartRateView = findViewById(R.id.tv_hr)
        shadowLayoutEcg = findViewById(R.id.shadowLayout_ecg)
        drawEcgView = findViewById(R.id.ecgView6)
        pathEcgView = findViewById(R.id.ecgView1)
        petNameView = findViewById(R.id.tv_pet_name)
        petAgeView = findViewById(R.id.tv_pet_age)
        petWeightView = findViewById(R.id.tv_pet_weight)
        petGenderView = findViewById(R.id.tv_pet_gender)
        petSpeciesView = findViewById(R.id.tv_species)
        petBreedsView = findViewById(R.id.tv_breeds)
        editPetInfoIcon = findViewById(R.id.iv_pet_edit)
        batteryIcon = findViewById(R.id.iv_battery)
        deviceTypeIcon = findViewById(R.id.iv_device_type)
    }

    private fun initDrawerPopup() {
        // Each drawer action either marks a user-opened overlay or changes the shared display
        // settings on the UI thread.
        customDrawerPopup = CustomDrawerPopup(appContext, object : CustomDrawerPopup.VideoSettingsListener {
            override fun onVideoClicked() {
                // Stops the lead-off popup from covering the video guide.
                dismissedByUser = true
                DialogV3Util.showGuide(appCompatActivity) {}
            }

            override fun onSpeedSelected(parent: View?, position: Int, id: Long) {
                runOnUiThread { applySpeedSelection(position, this@DynamicEcgActivity) }
            }

            override fun onMvSelected(parent: View?, position: Int, id: Long) {
                runOnUiThread { applyMvSelection(position, this@DynamicEcgActivity) }
            }

            override fun onOffClicked(v: View?) {
                DeviceStatusManager.getSysStatus()?.let {
                    // A nonzero dock value blocks power-off with a charging toast, and the return
                    // leaves onOffClicked before the confirm dialog.
                    if (it.dock != 0) {
                        val msg = appContext.getString(R.string.charging_off_tips)
                        showToast(msg)
                        return
                    }
                }

                DialogV3Util.showConfirm(
                    appCompatActivity,
                    appContext.getString(R.string.confirm_device_off),
                    appContext.getString(R.string.cancel_text),
                    appContext.getString(R.string.confirm_text),
                    com.fentatec.animal.ui.activity.DeviceOffCallback(this@DynamicEcgActivity)
                )
            }
        })
    }

    private fun onSettingsClick(v: View) {
        // Set before the drawer opens so a lead-off event cannot pop up over it.
        dismissedByUser = true
        showDrawerPopup()
    }

    private fun showDrawerPopup() {
        // Opens customDrawerPopup from the right edge at full app-screen height, with
        // popupListener attached to reset dismissedByUser.
        val drawerPopup = XPopup.Builder(appContext)
            .popupPosition(PopupPosition.Right)
            .isRequestFocus(true)
            .popupHeight(ScreenUtils.getAppScreenHeight())
            .setPopupCallback(popupListener)
            .asCustom(customDrawerPopup)

        drawerPopupView = drawerPopup
        drawerPopup?.show()

        // updateStorageTime dereferences sysStatus with !!, so the time is refreshed only once a
        // status is known.
        sysStatus?.let {
            updateStorageTime()
        }
        DeviceStatusManager.getSysVersion()?.let {
            customDrawerPopup.setVersion(it.mcuVersion)
        }
    }

    /**
     * Only onDismiss acts; every other callback is empty.
     */
    private val popupListener = object : XPopupCallback {
        override fun onCreated(popupView: BasePopupView?) {}
        override fun beforeShow(popupView: BasePopupView?) {}
        override fun onDismiss(popupView: BasePopupView?) {
            println("----------------> popupView:onDismiss")
            dismissedByUser = false
        }

        override fun onBackPressed(popupView: BasePopupView?): Boolean = false
        override fun onShow(popupView: BasePopupView?) {}
        override fun onDrag(
            popupView: BasePopupView?,
            value: Int,
            percent: Float,
            upOrLeft: Boolean
        ) {}

        override fun onKeyBoardStateChanged(popupView: BasePopupView?, height: Int) {}
        override fun beforeDismiss(popupView: BasePopupView?) {}
        override fun onClickOutside(popupView: BasePopupView?) {}
    }

    private fun updateStatusView() {
        // Posted to the UI thread because the SYS_STATUS handler calls this from the parsing
        // thread.
        runOnUiThread { updateBatteryView() }
    }

    private fun updateHeartRate(ecgPack: EcgPack) {
        // Uses channelOff from the last status pack, not the pack's own channel flag, so a pack
        // with a valid rate still shows "--" while status reports lead-off.
        if (ecgPack.isHeartRateValid() && !channelOff) {
            heartRateView.text = ecgPack.heartRate.toString()
        } else {
            heartRateView.text = "--"
        }
    }

    private fun onDynamicCheckPassed() {
        editPetInfoIcon.visibility = View.GONE
        confirmButton.setBackgroundResource(R.drawable.shape_gray_bg)
        confirmButton.isEnabled = false
    }

    private fun updateBatteryView() {
        // Battery codes 0–4 map to 0–100 %, 6 and 7 have their own icons, and any other code
        // leaves the icon unchanged. Callers must have set sysStatus.
        when (sysStatus!!.battery) {
            0 -> batteryIcon.setImageResource(R.mipmap.ic_battery_0)
            1 -> batteryIcon.setImageResource(R.mipmap.ic_battery_25)
            2 -> batteryIcon.setImageResource(R.mipmap.ic_battery_50)
            3 -> batteryIcon.setImageResource(R.mipmap.ic_battery_75)
            4 -> batteryIcon.setImageResource(R.mipmap.ic_battery_100)
            6 -> batteryIcon.setImageResource(R.mipmap.ic_battery)
            7 -> batteryIcon.setImageResource(R.mipmap.ic_battery_100)
            else -> Unit
        }
        updateStorageTime()
    }

    private fun updateStorageTime() {
        // remain is treated as minutes. 135 gives 2 h 15 min in the two-value format, 120 gives
        // hours only, and 45 gives minutes only.
        val remainMinutes = sysStatus!!.remain.toInt()
        // Zero is spelled out as "0 minutes" instead of falling through to the "--" branch.
        if (remainMinutes == 0) {
            val formatted = String.format(
                appContext.getString(R.string.remaining_storage_duration2),
                String.format(appContext.getString(R.string.storage_minutes), 0)
            )
            customDrawerPopup.setTvTimeLen(formatted)
            return
        }

        val hours = remainMinutes / 60
        val minutes = remainMinutes % 60
        val s = if (hours > 0 && minutes > 0) {
            String.format(appContext.getString(R.string.remaining_storage_duration), hours, minutes)
        } else if (hours > 0) {
            String.format(
                appContext.getString(R.string.remaining_storage_duration2),
                String.format(appContext.getString(R.string.storage_hour), hours)
            )
        } else if (minutes > 0) {
            String.format(
                appContext.getString(R.string.remaining_storage_duration2),
                String.format(appContext.getString(R.string.storage_minutes), minutes)
            )
        } else {
            String.format(appContext.getString(R.string.remaining_storage_duration2), "--")
        }
        customDrawerPopup.setTvTimeLen(s)
    }

    private fun showLeadOffPopup() {
        synchronized(EcgMeasureActivity::class.java) {
            // Rechecks channelOff on the UI thread, so the popup shows only while the last status,
            // or the initial true, reports lead-off.
            if (channelOff) {
                // Dismisses any earlier popup first so that only one lead-off notice is shown.
                loadingPopup?.dismiss()
                DialogV3Util.dialogHide()
                // Non-dismissable and click-through, placed half a screen height plus 80 dp down,
                // and destroyed on dismiss so each call builds a fresh one.
                loadingPopup = XPopup.Builder(appContext)
                    .hasShadowBg(false)
                    .isRequestFocus(true)
                    .isDestroyOnDismiss(true)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .isClickThrough(true)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .isCenterHorizontal(true).offsetY(
                        (ScreenUtils.getScreenHeight() / 2 + DensityUtil.dp2px(appContext, 80f)).toInt()
                    )
                    .asCustom(CustomPopup(appContext, appContext.getString(R.string.lead_off)))
                    .show()
            }
        }
    }

    override fun onNotifyData(data: ByteArray) {
        // Bytes that arrive while paused are discarded, not buffered.
        if (recording) {
            packBuffer.append(data)
        }
    }

    public override fun onDestroy() {
        // Stops both worker loops and restores the shared display settings to the defaults used
        // for species other than 2.
        running = false
        packBuffer.clear()
        ecgPackQueue.clear()
        DeviceStatusManager.gain = 1f
        DeviceStatusManager.mvIndex = 1
        DeviceStatusManager.speed = 25f
        DeviceStatusManager.speedIndex = 2
        startSubscription?.dispose()
        statusSubscription?.dispose()
        connectSubscription?.dispose()
        timerSubscription?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    private fun finishWithResult() {
        // Broadcasts the pet before the default back handling finishes the activity.
        sendAppBroadcast(Intent("PET_LIST_ITEM").putExtra("PET_LIST_ITEM", petListItem))
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops intake and clears both views, and onResume clears them again before intake
        // resumes.
        recording = false
        drawEcgView.clearData()
        pathEcgView.resetBuffers()
        DialogV3Util.dialogHide()
    }

    override fun onResume() {
        super.onResume()
        drawEcgView.clearData()
        pathEcgView.resetBuffers()
        recording = true
    }

    override fun run() {
        while (running) {
            // Sleeps 20 ms when no pack is buffered; otherwise it handles every buffered pack in
            // order.
            if (packBuffer.size() > 0) {
                val iterator = packBuffer.iterator()
                while (iterator.hasNext()) {
                    val pack = iterator.next()
                    when (pack.cmd) {
                        // ECG data
                        PCmd.ECG -> {
                            pack.content?.let { content ->
                                val ecgPack = if (deviceType == "DEVICE_311V") {
                                    EcgPack(headPatch311).also {
                                        // Both layouts are read from the pack content in native
                                        // byte order; 311V packs use parse311V with the 311
                                        // header.
                                        it.parse311V(1, ByteBuffer.wrap(content).order(ByteOrder.nativeOrder()))
                                    }
                                } else {
                                    EcgPack(headPatch321).also {
                                        it.parse(1, ByteBuffer.wrap(content).order(ByteOrder.nativeOrder()))
                                    }
                                }
                                // Zeroed so that a pack skipped by analyse below carries a rate of
                                // 0.
                                ecgPack.heartRate = 0
                                val isChannelOff = if (deviceType == "DEVICE_311V") {
                                    // A 311V device expects channel status 1 and other devices
                                    // expect 3; any other value counts as lead-off.
                                    ecgPack.channelStatus != 1
                                } else {
                                    ecgPack.channelStatus != 3
                                }

                                if (isChannelOff) {
                                    val popup = loadingPopup
                                    // Shows the popup when none exists yet or the last one has
                                    // been dismissed, unless the user has the drawer or guide
                                    // open.
                                    if (popup != null) {
                                        if (popup.isDismiss && !dismissedByUser) {
                                            runOnUiThread { showLeadOffPopup() }
                                        }
                                    } else if (!dismissedByUser) {
                                        runOnUiThread { showLeadOffPopup() }
                                    }
                                } else {
                                    if (speciesType == 2) {
                                        // Species 2 analyses with the gain chosen in the drawer;
                                        // others use analyse's own default.
                                        ecgPack.analyse(DeviceStatusManager.gain)
                                    } else {
                                        ecgPack.analyse()
                                    }
                                    // Clears the lead-off notice once a pack arrives with leads
                                    // on.
                                    loadingPopup?.takeIf { it.isShow }?.let { popup ->
                                        runOnUiThread { popup.dismiss() }
                                    }
                                }
                                // Packs are queued whether the leads are on or off, so the views
                                // keep receiving data during lead-off.
                                if (recording) {
                                    val queuePack = ecgPack
                                    ecgPackQueue.add(queuePack)
                                }
                            }
                        }

                        // system status
                        PCmd.SYS_STATUS -> {
                            pack.content?.let { content ->
                                statusSubscription?.dispose()
                                // A new SysStatus object is built for each reply and also
                                // published to DeviceStatusManager for other readers.
                                sysStatus = SysStatus()
                                sysStatus!!.parse(1, ByteBuffer.wrap(content).order(ByteOrder.nativeOrder()))
                                DeviceStatusManager.updateSysStatus(sysStatus)
                                // Uses the same per-device expected status as the ECG branch; this
                                // flag controls both the heart-rate display and whether
                                // showLeadOffPopup shows anything.
                                channelOff = if (deviceType == "DEVICE_311V") {
                                    sysStatus!!.channelStatus != 1
                                } else {
                                    sysStatus!!.channelStatus != 3
                                }

                                if (channelOff && !dismissedByUser) {
                                    runOnUiThread { showLeadOffPopup() }
                                }
                                updateStatusView()
                            }
                        }

                        // reply to setting the recording start time
                        PCmd.SET_START_RECORD_TIME -> {
                            pack.content?.let { content ->
                                if (content[0].toInt() == 1) {
                                    LogUtils.i("--------------------->设置开始记录时间成功: $pack")
                                    BleRepository.startDynamicCheck()
                                } else {
                                    ToastUtils.showShort(appContext.getString(R.string.failed_to_start_recording))
                                }
                            }
                        }

                        // reply to starting the dynamic check
                        PCmd.START_DYNAMIC_CHECK -> {
                            pack.content?.let { content ->
                                if (content[0].toInt() == 1) {
                                    dynamicCheckStarted = true
                                    LogUtils.i("--------------------->开启动态检成功: $pack")
                                    runOnUiThread { onDynamicCheckPassed() }
                                } else {
                                    ToastUtils.showShort(appContext.getString(R.string.dynamic_check_failed))
                                }
                            }
                        }
                    }
                    // Every pack is removed after the when, including commands with no branch, so
                    // unknown packs are dropped.
                    iterator.remove()
                }
            } else {
                Thread.sleep(20)
            }
        }
    }

    override fun onConnectStatus(status: Int, bleDevice: BleDevice) {
        println("------------------> status = [$status], bleDevice = [$bleDevice]")

        // Status 500 retries the connection after 2 s. Any other status clears stale bytes,
        // cancels a pending retry and discovers services.
        if (status == 500) {
            connectSubscription = Observable.timer(2L, TimeUnit.SECONDS)
                .subscribe {
                    BleRepository.connect(bleDevice)
                }
        } else {
            packBuffer.clear()
            connectSubscription?.dispose()
            BleRepository.getService(bleDevice)
        }
    }

    override fun onWriteSuccess(data: ByteArray) {}
    override fun onWriteFailure(exception: BleException) {}

    override fun onNotifyResult(ready: Boolean) {
        // The connecting dialog stays until notifications are enabled.
        if (ready) {
            DialogV3Util.dialogHide()
        }
    }

    override fun onDisconnected(isConnecting: Boolean, bleDevice: BleDevice) {
        // Unless a connection attempt is already under way, this shows the reconnect dialog and
        // tries again after 1 s.
        if (!connecting && !isConnecting) {
            DialogV3Util.showBtConnecting(
                appCompatActivity,
                bleDevice.name
                    ?: BleRepository.lastDeviceName
                    ?: ""
            )
            connectSubscription = Observable.timer(1L, TimeUnit.SECONDS)
                .subscribe { BleRepository.connect(bleDevice) }
        }
    }

    private fun onBackClick(v: View?) {
        onBackPressed()
    }

    /**
     * Positions 0–3 take the gain from mvValues, for example position 3 gives mvValues[3], and any
     * other position gives 1. Both views are cleared so old samples are not mixed with the new
     * scale, and closing the drawer clears dismissedByUser through popupListener.
     */
    private fun applyMvSelection(position: Int, activity: DynamicEcgActivity) {
        DeviceStatusManager.mvIndex = position
        DeviceStatusManager.gain = when (position) {
            0, 1, 2, 3 -> activity.mvValues[position].toFloat()
            else -> 1f
        }
        activity.drawEcgView.setGain(DeviceStatusManager.gain)
        activity.drawEcgView.clearData()
        activity.pathEcgView.setGain(DeviceStatusManager.gain)
        activity.pathEcgView.resetBuffers()
        activity.drawerPopupView?.dismiss()
    }

    /**
     * Positions 0–3 take the speed from speedValues, and any other position falls back to
     * speedValues[2], matching the default speedIndex of 2. Both views are cleared after the
     * change.
     */
    private fun applySpeedSelection(position: Int, activity: DynamicEcgActivity) {
        DeviceStatusManager.speedIndex = position
        DeviceStatusManager.speed = when (position) {
            0, 1, 2, 3 -> activity.speedValues[position].toFloat()
            else -> activity.speedValues[2].toFloat()
        }
        activity.drawEcgView.setEcgSpeed(DeviceStatusManager.speed)
        activity.drawEcgView.clearData()
        activity.pathEcgView.setEcgSpeed(DeviceStatusManager.speed)
        activity.pathEcgView.resetBuffers()
        activity.drawerPopupView?.dismiss()
    }

    companion object {
        /**
         * Passes the extras that initData reads; a null selectType also gives the dynamic title.
         */
        fun start(
            context: Context,
            petListItem: PetListItem,
            selectType: String? = "DYNAMIC"
        ) {
            context.startActivity(
                Intent(context, DynamicEcgActivity::class.java)
                    .putExtra("PET_LIST_ITEM", petListItem)
                    .putExtra("SELECT_TYPE", selectType)
            )
        }
    }

}
