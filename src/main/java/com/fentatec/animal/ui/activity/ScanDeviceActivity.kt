/*
 * Scans for Bluetooth LE devices, connects to the one the user taps or scans by QR code, and walks
 * that device through a fixed request/reply sequence before moving to the next screen.
 * BleRepository callbacks feed raw notification bytes into packBuilder. A background thread
 * started in initData drains them as parsed packs and, for each command, sends the next request
 * and arms a 2-second syncTask that resends it once. The sequence is time, system config, then
 * version, with an optional firmware upgrade sent in 1024-byte chunks; for "REALTIME" it continues
 * with pet, extended fields, sample time and contact, ending in EcgMeasureActivity, while other
 * select types go to PetInfoActivity after the version step. Rx timers held in several Disposable
 * fields handle reconnects, rescans and timeouts, and onDestroy disposes all of them.
 */
package com.fentatec.animal.ui.activity

import android.Manifest.permission
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentatec.animal.data.GattStateCallback
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.fentatec.animal.R
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.data.DeviceRepository
import com.fentatec.animal.models.AppVersion
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.models.ble.PContact
import com.fentatec.animal.models.ble.PExtend
import com.fentatec.animal.models.ble.PSampleTime
import com.fentatec.animal.models.ble.Pack
import com.fentatec.animal.models.ble.PCmd
import com.fentatec.animal.models.ble.Pet
import com.fentatec.animal.models.ble.SysStatus
import com.fentatec.animal.models.ble.SysVersion
import com.fentatec.animal.ui.adapter.ScanDeviceAdapter
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.DialogV3Util
import com.fentatec.animal.views.McuUpgradePopupView
import com.fentatec.animal.utils.DeviceStatusManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.blankj.utilcode.util.StringUtils
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements Runnable so the activity itself is the body of the pack-reading thread. It implements
 * GattStateCallback so that, once initListener registers it, BleRepository reports connection,
 * notify and data events here.
 */
class ScanDeviceActivity : BaseActivity(), View.OnClickListener, GattStateCallback, Runnable {
    private lateinit var recyclerView: RecyclerView
    private lateinit var scanDeviceAdapter: ScanDeviceAdapter
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Passed in through start. "REALTIME" continues the device sync to the pet and ECG screens,
     * any other non-null value opens PetInfoActivity after the version check, and null stops the
     * flow in proceedNext.
     */
    private var selectType: String? = null
    /**
     * Set together with deviceName after a valid QR scan, so onScanDevice connects as soon as a
     * device with exactly that name appears; a manual refresh clears it.
     */
    private var autoConnect = false
    private var deviceName: String? = null
    private var scanSubscription: Disposable? = null
    /**
     * Holds the single pending resend timer of the sync sequence. Each step disposes the previous
     * timer before arming its own, so that path has at most one step's resend outstanding.
     */
    private var syncTask: Disposable? = null
    private var connectTimeoutTask: Disposable? = null
    private var reconnectTask: Disposable? = null
    private var rescanTask: Disposable? = null
    private var petListItem: PetListItem? = null
    /**
     * Set from the first entry of the version-check response; the upgrade popup reads its notes,
     * version number, file name and firmware type.
     */
    internal var appVersion: AppVersion? = null
    internal lateinit var upgradePopupView: McuUpgradePopupView
    internal var upgradeDialog: BasePopupView? = null
    /**
     * Firmware transfer state: total file length, next chunk number and bytes sent so far.
     * downloadFirmware resets it, and it feeds the progress percentage.
     */
    internal var versionContentLength: Int = 0
    internal var packageId: Int = 0
    internal var sendCompleteSize: Int = 0
    internal lateinit var versionFileStream: FileInputStream
    /**
     * Time of the last config send, used to ignore SYS_TIME replies that arrive within 500 ms of
     * the previous accepted one.
     */
    private var lastConfigTime: Long = 0L
    /**
     * Remaining reconnect attempts after a failed connect; reset to 3 on init and on each
     * successful connect.
     */
    private var retryCount = 3
    /**
     * Language code refreshed in onResume; "en" selects first argument 0x02 for setSysConfig, and
     * every other value selects 0x01.
     */
    private var language = "zh"
    /**
     * Loop flag for run; onDestroy clears it so the reader thread leaves its loop.
     */
    private var running = true

    /**
     * Reassembles notification bytes into Pack objects; the BLE callback writes to it and the
     * reader thread drains it.
     */
    private val packBuilder = Pack.Builder()
    /**
     * Cleared together with packBuilder on each new connection and in onDestroy.
     */
    private val pendingContents: Queue<ByteArray> = ConcurrentLinkedQueue()

    override fun getLayoutId() = R.layout.activity_scan_device

    /**
     * The result of the system Bluetooth-enable request is not used; scanning is restarted by
     * other paths.
     */
    private val bluetoothEnableLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        ignoreResult(result)
    }

    private val qrScanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onQrScanResult(result)
    }

    companion object {
        private const val SELECT_TYPE = "SELECT_TYPE"

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK so the screen can be started from a non-Activity context
         * such as an application context.
         */
        @JvmStatic
        fun start(context: Context, selectType: String) {
            val intent = Intent(context, ScanDeviceActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(SELECT_TYPE, selectType)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        // Resets the reconnect budget each time the screen initialises.
        retryCount = 3
        DialogV3Util.init(this)
        // Narrows scans to devices advertising the ECG service before any scan begins.
        BleRepository.bleScanRule(BleRepository.ECG_SERVICE)
        // Starts the reader thread, which keeps polling until onDestroy clears running.
        Thread(this).start()
        val permissions = arrayListOf(
            permission.ACCESS_FINE_LOCATION,
            permission.ACCESS_COARSE_LOCATION,
        )
        // Android 12 (API 31) and later need the runtime Bluetooth scan, connect and advertise
        // permissions in addition to location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(permission.BLUETOOTH_SCAN)
            permissions.add(permission.BLUETOOTH_CONNECT)
            permissions.add(permission.BLUETOOTH_ADVERTISE)
        }
        // Scanning starts only from onPermissionsResult, and only once every permission is
        // granted.
        requestPermissions(permissions)
    }

    override fun initListener() {
        returnIcon.setOnClickListener(this)
        menuIcon.setOnClickListener(this)
        // Registers this activity to receive the connection and notification callbacks that drive
        // the whole sync sequence.
        BleRepository.setGattCallBack(this)
        swipeRefreshLayout.setOnRefreshListener { onRefresh() }
        //搜索列表点击回调
        scanDeviceAdapter.setOnItemClickListener { adapter, _, position -> onItemClick(adapter, position) }
        // The popup is built once here, and showUpgradeDialog reuses it each time it shows the
        // dialog.
        initUpgradePopup()
    }

    override fun initView() {
        returnIcon.visibility = View.VISIBLE
        titleView.text = getString(R.string.scan_device)
        menuIcon.setImageResource(R.mipmap.btn_scan)
        menuIcon.contentDescription = getString(R.string.scan_qr_code)
        menuIcon.visibility = View.VISIBLE
        headerLayout.visibility = View.VISIBLE
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        scanDeviceAdapter = ScanDeviceAdapter(appContext, R.layout.item_scan_device)
        recyclerView.adapter = scanDeviceAdapter
        // Consumed in proceedNext after the version step decides where the flow goes next.
        selectType = intent.getStringExtra(SELECT_TYPE)
    }

    override fun onBackPressed() {
        // Releases BLE scanning and connection through the repository before leaving the screen.
        BleRepository.destroy()
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_header_left -> {
                onBackPressed()
            }
            R.id.iv_header_right -> {
                // Stops scanning before opening the QR scanner; a valid result restarts scanning
                // with auto-connect on.
                setScanning(false)
                val intent = Intent(appContext, QrScanActivity::class.java)
                qrScanLauncher.launch(intent)
            }
        }
    }

    override fun onDestroy() {
        // Ends the reader loop, drops buffered data and cancels every pending timer, so no timer
        // fires against a finished activity.
        running = false
        packBuilder.clear()
        pendingContents.clear()
        syncTask?.dispose()
        rescanTask?.dispose()
        reconnectTask?.dispose()
        connectTimeoutTask?.dispose()
        scanSubscription?.dispose()
        // The stream exists only after a firmware download succeeded, hence the initialisation
        // check.
        if (::versionFileStream.isInitialized) versionFileStream.close()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val locale = Locale.getDefault()
        // Only the language part of the locale is kept, e.g. "en" from an English locale, and it
        // is read when the config is sent.
        language = locale.language
    }

    override fun onWriteSuccess(value: ByteArray) {
    }

    override fun onWriteFailure(e: BleException) {
    }

    override fun onNotifyData(value: ByteArray) {
        // Raw notification chunks are only buffered here; parsing and the reactions to them happen
        // on the reader thread in run.
        packBuilder.append(value)
    }

    override fun onNotifyResult(success: Boolean) {
        println("------------------> onNotifySuccess = [$success]")
        // Nothing is requested until notifications are enabled, since every reply arrives as a
        // notification.
        if (!success) return
        println("-------------->1、下发同步时间")
        BleRepository.syncTime(System.currentTimeMillis())
        // One-shot resend of the time sync after 2 seconds in case the first request got no reply;
        // the SYS_TIME handler replaces this timer.
        syncTask = Observable.timer(2, TimeUnit.SECONDS).subscribe(::syncTimeTask)
    }

    // 读数据（线程中运行）
    override fun run() {
        // Polls every 20 ms while the buffer is empty. Otherwise it handles every buffered pack in
        // order and removes each one after its branch runs, so each reply is acted on once.
        while (running) {
            if (packBuilder.size() <= 0) {
                Thread.sleep(20)
                continue
            }
            val i = packBuilder.iterator()
            while (i.hasNext()) {
                val next = i.next()
                when (next.cmd) {
                    PCmd.SYS_STATUS -> {
                        next.content?.let {
                            val sysStatus = SysStatus()
                            // Each payload is wrapped in a ByteBuffer using native byte order, as
                            // every pack payload in this loop is.
                            sysStatus.parse(1, ByteBuffer.wrap(it).order(ByteOrder.nativeOrder()))
                            println("----------------->scanDeviceActivity::SysStatus = [$sysStatus]")
                            DeviceStatusManager.updateSysStatus(sysStatus)
                        }
                    }
                    PCmd.SYS_TIME -> {
                        val currentTime = System.currentTimeMillis()
                        // Replies within 500 ms of the last accepted one are ignored, so a burst
                        // of time replies sends the config only once.
                        if (currentTime - lastConfigTime > 500) {
                            lastConfigTime = currentTime
                            println("-------------->2、下发系统配置")
                            // Devices reported as "DEVICE_321" get channel 0x02 and all others get
                            // 0x01; the channel is captured for the resend below.
                            val channel = if (BleRepository.getCurrentDeviceType() == "DEVICE_321") {
                                0x02
                            } else {
                                0x01
                            }
                            if (language == "en") {
                                BleRepository.setSysConfig(0x02, channel)
                            } else {
                                BleRepository.setSysConfig(0x01, channel)
                            }
                            syncTask?.dispose()
                            // The resend uses the language in effect when it fires, together with
                            // the channel computed here.
                            syncTask = Observable.timer(2, TimeUnit.SECONDS).subscribe { applySysConfig(channel, it) }
                        }
                    }
                    PCmd.SYS_CONFIG -> {
                        println("-------------->3、获取设备版本信息")
                        BleRepository.getSysVersion()
                        syncTask?.dispose()
                        // Once config is acknowledged, version info is requested, with one resend
                        // after 2 seconds.
                        syncTask = Observable.timer(2, TimeUnit.SECONDS).subscribe(::requestSysVersion)
                    }
                    PCmd.SYS_VERSION -> {
                        val sysVersion = SysVersion()
                        next.content?.let {
                            sysVersion.parse(1, ByteBuffer.wrap(it).order(ByteOrder.nativeOrder()))
                            DeviceStatusManager.updateSysVersion(sysVersion)
                            println("-------------->4、收到版本信息,$sysVersion")
                            val deviceType = BleRepository.getCurrentDeviceType()
                            // The check answers through a callback. A result with at least one
                            // entry shows the upgrade dialog; an empty list or a failed check
                            // continues with proceedNext.
                            DeviceRepository.checkVersion.invoke(appContext, deviceType, sysVersion) { state, res ->
                                println("--------> ******* 检测是否有新版本需要升级,state = [$state],res = [${Gson().toJson(res)}]")
                                if (state) {
                                    val data = res!!.data
                                    if (!data.isNullOrEmpty()) {
                                        appVersion = data[0]
                                        println("------------------>AppVersion:${appVersion}")
                                        // mustUpgrade true starts the download at once; false lets
                                        // the user choose in the popup.
                                        showUpgradeDialog(appVersion!!.mustUpgrade)
                                    } else {
                                        proceedNext()
                                    }
                                } else {
                                    proceedNext()
                                }
                            }
                        }
                    }
                    PCmd.PATIENT -> {
                        val pet = Pet()
                        next.content?.let {
                            pet.parse(1, ByteBuffer.wrap(it).order(ByteOrder.nativeOrder()))
                            println("-------------->6、收到设备中的宠物主及宠物信息,$pet")
                            // Builds the record that is carried to the ECG screen; later replies
                            // fill more fields into this same object. Age is stored in months,
                            // e.g. ageY 2 and ageM 3 give 27.
                            petListItem = PetListItem().apply {
                                gender = pet.gender.toString()
                                weight = pet.weight.toString()
                                petOwnerFirstname = pet.name
                                age = pet.ageY * 12 + pet.ageM
                            }
                        }
                        BleRepository.getExtendInfo()
                        println("-------------->7、获取设备中的宠物保留字段项")
                        syncTask?.dispose()
                        syncTask = Observable.timer(2, TimeUnit.SECONDS).subscribe(::requestExtendInfo)
                    }
                    PCmd.GET_EXTEND -> {
                        // Errors while parsing the extended fields are swallowed, so the sequence
                        // still moves on to the sample-time request.
                        try {
                            val extend = PExtend()
                            next.content?.let {
                                extend.parse(1, ByteBuffer.wrap(it).order(ByteOrder.nativeOrder()))
                                println("-------------->8、收到宠物保留字段项,$extend")
                                petListItem?.apply {
                                    species = extend.species
                                    breeds = extend.breeds
                                    name = extend.firstName
                                    // A recordId that is not a number becomes 0.
                                    recordId = extend.recordId.toIntOrNull() ?: 0
                                    checkType = extend.checkType
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        BleRepository.getSampleTime()
                        println("-------------->9、获取设备中的采集时长")
                        syncTask?.dispose()
                        syncTask = Observable.timer(2, TimeUnit.SECONDS).subscribe(::requestSampleTime)
                    }
                    PCmd.SAMPLE_TIME -> {
                        val pSampleTime = PSampleTime()
                        next.content?.let {
                            pSampleTime.parse(1, ByteBuffer.wrap(it).order(ByteOrder.nativeOrder()))
                            println("-------------->10、收到设备中采集时长,$pSampleTime")
                            petListItem?.apply {
                                // If no pet reply created the record, the safe call skips this and
                                // the field stays unset.
                                sampleTime = pSampleTime.hours.toInt()
                            }
                        }
                        println("-------------->11、获取设备中联系方式")
                        BleRepository.getContact()
                        syncTask?.dispose()
                        syncTask = Observable.timer(2, TimeUnit.SECONDS).subscribe(::requestContact)
                    }
                    PCmd.CONTACT -> {
                        // Last step of the sequence: the connecting dialog is closed whether or
                        // not the payload parses.
                        DialogV3Util.dialogHide()
                        val pContact = PContact()
                        println("-------------->12、收到设备中联系方式")
                        next.content?.let {
                            pContact.parse(1, ByteBuffer.wrap(it).order(ByteOrder.nativeOrder()))
                            petListItem?.apply {
                                phone = pContact.phone
                            }
                        }
                        // Moves to the ECG screen only when a pet reply has built the record;
                        // otherwise this screen stays open.
                        petListItem?.let {
                            println("--------------> petListItem:,$it")
                            EcgMeasureActivity.start(this, it)
                            finish()
                        }
                    }
                    //下载升级包
                    PCmd.UPGRADE_MCU -> {
                        // The device's reply to the upgrade start request. The next three branches
                        // run the MCU transfer, and the BLE branches below do the same with the
                        // BLE commands.
                        sendUpgradeChunk(next, PCmd.UPGRADE_MCU_CONTENT)
                    }
                    //升级包下发应答
                    PCmd.UPGRADE_MCU_CONTENT -> {
                        handleUpgradeResponse(next, PCmd.UPGRADE_MCU_CONTENT)
                    }
                    //升级结果通知
                    PCmd.UPGRADE_MCU_RESULT -> {
                        finishUpgrade(next)
                    }
                    //下载升级包
                    PCmd.UPGRADE_BLE -> {
                        sendUpgradeChunk(next, PCmd.UPGRADE_BLE_CONTENT)
                    }
                    //升级包下发应答
                    PCmd.UPGRADE_BLE_CONTENT -> {
                        handleUpgradeResponse(next, PCmd.UPGRADE_BLE_CONTENT)
                    }
                    //升级结果通知
                    PCmd.UPGRADE_BLE_RESULT -> {
                        finishUpgrade(next)
                    }
                }
                // Removing through the iterator drops the handled pack from packBuilder.
                i.remove()
            }
        }
    }

    fun initUpgradePopup() {
        // The popup's upgrade button downloads the firmware named in appVersion; cancel skips the
        // upgrade and continues the sync sequence.
        upgradePopupView = McuUpgradePopupView(appContext, object : McuUpgradePopupView.UpgradeListener {
            override fun onUpgrade(view: View) {
                appVersion?.let {
                    it.fileName?.let { it1 ->
                        downloadFirmware(it1, it.type)
                    }
                }
            }

            override fun onCancel(view: View) {
                proceedNext()
            }
        })
    }

    /**
     * When Bluetooth is off, both start and stop requests turn into an enable request instead;
     * exceptions are only logged.
     */
    private fun setScanning(scan: Boolean) {
        try {
            val blueEnable = BleRepository.isBlueEnable
            if (blueEnable) {
                if (scan) {
                    startScan()
                } else {
                    BleRepository.cancelScan()
                }
            } else {
                BleRepository.enableBluetooth()
            }
        } catch (e: Exception) {
            println("---------------> Exception = [${e.message}]")
        }
    }

    private fun startScan() {
        // A new subscription is made only when isDisposed reports the previous one gone, and its
        // doOnSubscribe empties the list so a fresh scan starts clean. Otherwise
        // BleRepository.scan() is called again and its returned stream is not subscribed here.
        if (isDisposed(scanSubscription)) {
            scanSubscription = BleRepository.scan()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    if (scanDeviceAdapter.data.size > 0) {
                        scanDeviceAdapter.data.clear()
                    }
                }
                .subscribe {
                    onScanDevice(it)
                }
        } else {
            BleRepository.scan()
        }
    }

    internal fun showUpgradeDialog(auto: Boolean) {
        // Prevents stacking: a new dialog is built only if none exists or the last one was
        // dismissed.
        if (upgradeDialog == null || upgradeDialog?.isDismiss == true) {
            upgradeDialog = XPopup.Builder(appContext)
                .hasShadowBg(true)
                .isRequestFocus(true)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isClickThrough(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .isCenterHorizontal(true)
                .asCustom(upgradePopupView)
                .show()
            // auto carries mustUpgrade. It switches the popup's progress view and, when true,
            // starts the download right away.
            upgradePopupView.switchProgressVisibility(auto)
            appVersion?.let {
                upgradePopupView.setContent(it.memo)
                upgradePopupView.setVersionNo("V${it.version}")
                upgradePopupView.setUpdateTip(getString(R.string.downloading2))
                upgradePopupView.setProgressTip(getString(R.string.downloading))
                it.fileName?.let { it1 ->
                    if (auto) {
                        downloadFirmware(it1, it.type)
                    }
                }
            }
        }
    }

    //下载固件
    internal fun downloadFirmware(fileName: String, type: String?) {
        // UpgradeProgressListener is given a starting value of 0 and this activity.
        val progressListener = UpgradeProgressListener(AtomicReference<Int?>(0), this)
        DeviceRepository.downLoadFile.invoke(appContext, fileName, progressListener, success@{ file ->
            if (file != null) {
                runOnUiThread { showUpgradingTip() }
                // Resets the transfer state so chunk numbering restarts at 0 for each download.
                packageId = 0
                sendCompleteSize = 0
                versionFileStream = FileInputStream(file)
                versionContentLength = file.length().toInt()
                // The start command carries the total file length, and the device's UPGRADE_MCU or
                // UPGRADE_BLE reply then triggers sendUpgradeChunk. Type "SCI321_BLE" selects the
                // BLE command, any other non-null type selects MCU, and null sends nothing.
                if (type != null) {
                    println("---------------------->update type:${type}")
                    val cmd = if (type == "SCI321_BLE") {
                        PCmd.UPGRADE_BLE
                    } else {
                        PCmd.UPGRADE_MCU
                    }
                    BleRepository.upgrade(cmd, versionContentLength)
                }
            }
        }, fail@{
            println("------->fail=${it}")
            // A failed download shows a network message and closes the dialog without continuing
            // the sequence.
            showToast(appContext.getString(R.string.prompt_network_fail))
            runOnUiThread { dismissPopup() }
        })
    }

    /**
     * A running scan is stopped and restarted after 500 ms; when idle, a scan starts after 300 ms.
     * The pending restart sits in rescanTask, and onScanDevice disposes it when a device is found.
     * Without Bluetooth, the system enable dialog is shown instead.
     */
    fun rescan() {
        if (BleRepository.isBlueEnable) {
            rescanTask = if (BleRepository.getScanState()) {
                setScanning(false)
                rescanTask?.dispose()
                Observable.timer(500, TimeUnit.MILLISECONDS).subscribe {
                    setScanning(true)
                }
            } else {
                rescanTask?.dispose()
                Observable.timer(300, TimeUnit.MILLISECONDS).subscribe {
                    setScanning(true)
                }
            }
        } else {
            bluetoothEnableLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }

    /**
     * Any status report cancels the 10-second QR connect timeout.
     */
    override fun onConnectStatus(status: Int, bleDevice: BleDevice) {
        println("------------------> status = [${status}], bleDevice = [${bleDevice.name}]")
        connectTimeoutTask?.dispose()
        // Status 500 is handled as a failed connect: while attempts remain, it reconnects after 1
        // second. Starting at 3, that allows three retries, and the fourth failure hides the
        // dialog and shows a connect-failure toast.
        if (status == 500) {
            if (retryCount > 0) {
                reconnectTask?.dispose()
                reconnectTask = Observable.timer(1, TimeUnit.SECONDS).subscribe {
                    BleRepository.connect(bleDevice)
                }
                retryCount -= 1
            } else {
                DialogV3Util.dialogHide()
                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .show(appContext.getString(R.string.ble_connect_fail))
            }
        } else {
            // Any other status counts as connected. Retries are reset, and buffered pack data is
            // cleared before service discovery so old bytes can't mix with the new link's replies.
            reconnectTask?.dispose()
            retryCount = 3
            packBuilder.clear()
            pendingContents.clear()
            BleRepository.getService(bleDevice)
        }
    }

    override fun onDisconnected(isActiveDisConnected: Boolean, device: BleDevice) {
        println("------------------> isActiveDisConnected = [${isActiveDisConnected}], device = [${device}]")
        reconnectTask?.dispose()
        // Any disconnect, active or not, schedules a reconnect to BleRepository's connected device
        // after 2 seconds, replacing a pending reconnect.
        reconnectTask = Observable.timer(2, TimeUnit.SECONDS).subscribe(::reconnectDevice)
    }

    private fun onScanDevice(bleDevice: BleDevice) {
        // Only names that pass isValidDeviceName are listed. Entries are unique by name, so a
        // device advertising again is not added twice.
        if (!isValidDeviceName(bleDevice.name)) return
        if (scanDeviceAdapter.data.isNotEmpty()) {
            val list = scanDeviceAdapter.data.filter {
                it.name == bleDevice.name
            }
            if (list.isEmpty()) {
                scanDeviceAdapter.addData(bleDevice)
            }
        } else {
            scanDeviceAdapter.addData(bleDevice)
        }
        // Auto-connect fires on every scan result matching the QR name for as long as autoConnect
        // stays true.
        if (autoConnect && bleDevice.name == deviceName) {
            BleRepository.connect(bleDevice)
        }
        // Finding a valid device cancels any pending restart from rescan.
        rescanTask?.dispose()
        rescanTask = null
    }

    private fun onRefresh() {
        val scanState = BleRepository.getScanState()
        // When idle, this turns off auto-connect, clears the list and starts a scan 100 ms later
        // on the main thread. While a scan is already running, it only stops the spinner after 300
        // ms and shows a "searching" message.
        if (!scanState) {
            autoConnect = false
            rescanTask?.dispose()
            rescanTask = Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (scanDeviceAdapter.data.size > 0) {
                    scanDeviceAdapter.data.clear()
                }
                setScanning(true)
                swipeRefreshLayout.isRefreshing = false
            }
        } else {
            rescanTask = Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { swipeRefreshLayout.isRefreshing = false }
            showToast(appContext.getString(R.string.device_searching2))
        }
    }

    /**
     * Scanning stops before connecting. An out-of-range position empties the list and asks to
     * enable Bluetooth, and a device with a null platform device shows a failure toast; any
     * exception restarts scanning.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, position: Int) {
        setScanning(false)
        try {
            if (BleRepository.isBlueEnable) {
                if (adapter.data.size > position) {
                    val bleDevice = adapter.getItem(position) as BleDevice
                    if (bleDevice.device != null) {
                        DialogV3Util.showBtConnecting(appCompatActivity, bleDevice.name)
                        BleRepository.connect(bleDevice)
                    } else {
                        showToast(appContext.getString(R.string.ble_connect_fail))
                    }
                } else {
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                    BleRepository.enableBluetooth()
                }
            }
        } catch (e: Exception) {
            setScanning(true)
            e.printStackTrace()
        }
    }

    private fun onQrScanResult(result: ActivityResult) {
        // The scanned text arrives in the "QR_SCAN" extra; a cancelled scan or missing data does
        // nothing.
        if (result.resultCode == RESULT_OK && result.data != null) {
            val intent = result.data!!
            deviceName = intent.getStringExtra("QR_SCAN")
            println("---------------> deviceName = [${deviceName}]")
            deviceName?.let {
                if (isValidDeviceName(it)) {
                    // A valid name starts a scan with auto-connect and a connecting dialog that
                    // times out after 10 seconds; a null or malformed name shows a format error.
                    autoConnect = true
                    showConnecting(it)
                    setScanning(true)
                } else {
                    showToast(appContext.getString(R.string.device_no_incorrect_format))
                }
            } ?: kotlin.run {
                showToast(appContext.getString(R.string.device_no_incorrect_format))
            }
        }
    }

    /**
     * Accepts only 12-character names that start with "A40", "A04" or "A05", or that start with
     * 'D' and have 'D' again at index 6. For example, "D12345D12345" passes and "D123456D2345"
     * fails; the length check guarantees index 6 exists.
     */
    fun isValidDeviceName(name: String?): Boolean {
        if (StringUtils.isEmpty(name) || name?.length != 12) return false
        if (name.startsWith("A40") || name.startsWith("A04") || name.startsWith("A05")) return true
        if (name.startsWith("D")) {
            val chars = name.toCharArray()
            if (chars[6] == 'D') {
                return true
            }
        }
        return false
    }

    // 未使用的回调
    private fun ignoreResult(result: ActivityResult) {

    }

    // 延时
    private fun syncTimeTask(it: Long?) {
        // These timer callbacks take the tick value only so they fit subscribe as method
        // references, and they ignore it; each repeats one request.
        BleRepository.syncTime(System.currentTimeMillis())
    }

    private fun requestSysVersion(it: Long?) {
        BleRepository.getSysVersion()
    }

    private fun requestExtendInfo(it: Long?) {
        BleRepository.getExtendInfo()
    }

    private fun requestSampleTime(it: Long?) {
        BleRepository.getSampleTime()
    }

    private fun requestContact(it: Long?) {
        BleRepository.getContact()
    }

    private fun reconnectDevice(it: Long?) {
        // Reconnects only if BleRepository still holds a connected device; otherwise the
        // disconnect handling ends here.
        val connectDevice = BleRepository.connectBleDevice
        connectDevice?.let {
            BleRepository.connect(connectDevice)
        }
    }

    private fun applySysConfig(channel: Int, it: Long?) {
        // Same language rule as the first config send: "en" maps to 0x02 and everything else to
        // 0x01.
        if (language == "en") {
            BleRepository.setSysConfig(0x02, channel)
        } else {
            BleRepository.setSysConfig(0x01, channel)
        }
    }

    private fun requestPatientInfo(it: Long?) {
        BleRepository.getPatientInfo()
    }

    /**
     * Reached after the version step when there is no upgrade, the user cancels, the device
     * declines it, or it fails. "REALTIME" goes on to request pet info. Other types open
     * PetInfoActivity, unless one is already in the back stack, and close this screen.
     */
    internal fun proceedNext() {
        syncTask?.dispose()
        val type = selectType
        if (type != null) {
            when (type) {
                "REALTIME" -> {
                    println("-------------->5、获取设备中的宠物主及宠物信息")
                    BleRepository.getPatientInfo()
                    syncTask?.dispose()
                    syncTask = Observable.timer(2, TimeUnit.SECONDS).subscribe(::requestPatientInfo)
                }
                else -> {
                    if (!ActivityUtils.isActivityExistsInStack(PetInfoActivity::class.java)) {
                        PetInfoActivity.start(appContext, type, "SCAN_DEVICE")
                    }
                    finish()
                }
            }
        }
    }

    private fun showConnecting(deviceName: String) {
        DialogV3Util.showBtConnecting(appCompatActivity, deviceName)
        // The timeout only hides the dialog and shows a toast, and the first connection status
        // report cancels it.
        connectTimeoutTask = Observable.timer(10, TimeUnit.SECONDS).subscribe(::connectTimeout)
    }

    private fun connectTimeout(it: Long?) {
        DialogV3Util.dialogHide()
        showToast(appContext.getString(R.string.ble_connect_time_out))
    }

    // 设备应答后发送第一个升级包
    private fun sendUpgradeChunk(pack: Pack, cmd: Byte) {
        // A first byte of 0 lets the transfer start. Any other value shows the no-upgrade message,
        // closes the file and continues the sequence.
        val content = pack.content ?: return
        if (content[0].toInt() == 0) {
            // Only chunk 0 is sent here; later chunks are driven by the device's acknowledgements
            // in handleUpgradeResponse.
            if (packageId == 0) {
                println("----------->开始启动升级")
                if (::versionFileStream.isInitialized) {
                    val bytes = ByteArray(1024)
                    var read = versionFileStream.read(bytes)
                    val output = ByteArrayOutputStream()
                    if (read > -1) {
                        sendCompleteSize += read
                        output.write(bytes, 0, read)
                        // Packet layout is a 2-byte chunk number followed by the data; e.g. a full
                        // 1024-byte read gives a 1026-byte packet starting with chunk 0.
                        read += 2
                        val buffer = ByteBuffer.allocate(read).order(ByteOrder.nativeOrder())
                        buffer.putShort(packageId.toShort())
                        buffer.put(output.toByteArray())
                        BleRepository.upgradeContent(cmd, buffer.array())
                        output.close()
                        println("----------->packageId=$packageId")
                        packageId++
                    }
                }
            }
        } else {
            println("----------->版本相同，无需升级")
            showToast(getString(R.string.no_upgrade))
            if (::versionFileStream.isInitialized) versionFileStream.close()
            proceedNext()
        }
    }

    // 根据应答状态继续发送下一个升级包
    private fun handleUpgradeResponse(pack: Pack, cmd: Byte) {
        // The first short is the status; the second is read and discarded.
        val content = pack.content ?: return
        val buffer = ByteBuffer.wrap(content).order(ByteOrder.nativeOrder())
        val status = buffer.short
        buffer.short
        // Statuses 16 to 20 and 32 continue the transfer. Any other status closes the file,
        // dismisses the dialog and goes on with proceedNext.
        when (status.toInt()) {
            16, 17, 18, 19, 20, 32 -> {
            }
            else -> {
                println("---------------> 升级失败")
                showToast(getString(R.string.upgrade_failure))
                versionFileStream.close()
                runOnUiThread { dismissUpgradeDialog() }
                proceedNext()
                return
            }
        }
        // Each accepted acknowledgement sends exactly one next chunk. Once read returns -1 nothing
        // more is sent, and the device's result notice finishes the upgrade.
        if (::versionFileStream.isInitialized) {
            val bytes = ByteArray(1024)
            var read = versionFileStream.read(bytes)
            val output = ByteArrayOutputStream()
            if (read > -1) {
                sendCompleteSize += read
                output.write(bytes, 0, read)
                read += 2
                val packet = ByteBuffer.allocate(read).order(ByteOrder.nativeOrder())
                packet.putShort(packageId.toShort())
                packet.put(output.toByteArray())
                BleRepository.upgradeContent(cmd, packet.array())
                output.close()
                // Percentage of bytes sent, e.g. 5120 of 20480 gives 25.
                val process = (sendCompleteSize.toFloat() / versionContentLength * 100.0).toInt()
                println("----------->packageId=$packageId，sendCompleteSize:$sendCompleteSize,versionContentLength:$versionContentLength,process：$process")
                // Posted to the UI thread because this code runs on the reader thread.
                packageId++
                runOnUiThread { setUpgradeProgress(process) }
            }
        }
    }

    private fun finishUpgrade(pack: Pack) {
        // The file and dialog are closed before the result is checked, so both are released on
        // success and failure alike.
        versionFileStream.close()
        runOnUiThread { dismissUpgradeDialogOnDone() }
        val content = pack.content ?: return
        // A first byte of 0 means success and sends reBoot to the device; otherwise a failure
        // message is shown and the sequence continues.
        if (content[0].toInt() == 0) {
            println("---------------> 升级成功")
            showToast(getString(R.string.upgrade_successfully))
            BleRepository.reBoot()
        } else {
            println("---------------> 校验失败")
            showToast(getString(R.string.upgrade_failure))
            proceedNext()
        }
    }

    private fun setUpgradeProgress(process: Int) {
        // Called on the UI thread through runOnUiThread from handleUpgradeResponse.
        upgradePopupView.setProgressBar(process)
    }

    private fun showUpgradingTip() {
        // Once the file is downloaded, switches the popup from download text to upgrading text and
        // resets its bar to 0.
        upgradePopupView.setProgressBar(0)
        upgradePopupView.setUpdateTip(getString(R.string.upgrading_tip))
        upgradePopupView.setProgressTip(getString(R.string.upgrading_tip2))
    }

    private fun dismissPopup() {
        upgradeDialog?.dismiss()
    }

    private fun dismissUpgradeDialog() {
        upgradeDialog?.dismiss()
    }

    private fun dismissUpgradeDialogOnDone() {
        upgradeDialog?.dismiss()
    }

    private fun requestPermissions(permissions: ArrayList<String>) {
        // explainReasonBeforeRequest shows the rationale dialog before the system prompt, and
        // permissions the system will no longer prompt for lead to the settings dialog. The final
        // result decides whether scanning starts.
        PermissionX.init(this).permissions(permissions).explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                showPermissionRationale(scope, deniedList, beforeRequest)
            }.onForwardToSettings { scope, deniedList ->
                showPermissionSettingsDialog(scope, deniedList)
            }.request { allGranted, grantedList, deniedList ->
                onPermissionsResult(allGranted, grantedList, deniedList)
            }
    }

    /**
     * 权限请求结果处理
     */
    private fun onPermissionsResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        // Only a full grant starts scanning through rescan. A partial grant lists the denied
        // permissions in a toast and leaves scanning off.
        if (allGranted) {
            //当全部权限为允许的时候才去执行相关操作
            rescan()
        } else {
            //如果没有全部允许权限，就打开个Toast提醒一下用户
            Toast.makeText(
                this, "${appContext.getString(R.string.permissions_refused)}：$deniedList", Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * 权限被拒绝的时候会出现该dialog，可以向用户进行权限说明
     */
    private fun showPermissionRationale(scope: ExplainScope, deniedList: MutableList<String>, beforeRequest: Boolean) {
        //警告用户如果关闭相关权限功能可能会不能正常使用App
        val tip = appContext.getString(R.string.permissions_ensure_normal3)
        val okText = appContext.getString(R.string.i_see)
        // The rationale dialog lists the denied permissions with a warning and a single confirm
        // button.
        scope.showRequestReasonDialog(deniedList, tip, okText)
    }

    private fun showPermissionSettingsDialog(scope: ForwardScope, deniedList: MutableList<String>) {
        //dialog提示跳转到应用设置页面，手动去开启
        val tip = appContext.getString(R.string.permissions_start_manually)
        val okText = appContext.getString(R.string.i_see)
        // Offers the app settings page for the permissions in deniedList, where the user must turn
        // them on by hand.
        scope.showForwardToSettingsDialog(deniedList, tip, okText)
    }
}
