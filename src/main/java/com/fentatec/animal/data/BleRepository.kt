/*
 * Wraps the FastBle BleManager singleton to scan for, connect to and exchange commands with one
 * device, keeping that connection's state in shared object fields. The connect callbacks set
 * connectStatus and connectBleDevice and forward each outcome to the registered gattCallback, with
 * failures reported as status 500. After connecting, setMtu asks for 512 bytes and then, whether
 * that works or not, getService finds the ECG_SERVICE characteristics and turns on notifications.
 * Every device command builds a frame with Pack.bytes and sends it through writeDevice, which
 * writes only once a device is connected and a write characteristic has been found.
 */
package com.fentatec.animal.data

import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.util.Log

import com.fentatec.animal.models.ble.PCmd
import com.fentatec.animal.models.ble.Pack
import com.fentatec.animal.models.ble.Parsable
import com.fentatec.animal.models.ble.SysConfig
import com.fentatec.animal.models.ble.SysTime

import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanAndConnectCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback

import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState

import com.clj.fastble.exception.BleException

import com.clj.fastble.scan.BleScanRuleConfig

import com.clj.fastble.BleManager

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

import io.reactivex.rxjava3.subjects.PublishSubject

import com.blankj.utilcode.util.StringUtils

/**
 * Every caller shares these fields, so only one current device, one listener and one pair of
 * characteristics are held at a time.
 */
object BleRepository {
    /** 连接状态 */
    var connectStatus = false

    /** 连接的蓝牙设备 */
    var connectBleDevice: BleDevice? = null

    /** 上次连接的蓝牙设备 */
    var lastDeviceName: String? = null
    /**
     * Set together with lastDeviceName only in connect(BleDevice), and only when the device
     * reports a name.
     */
    var lastDeviceMac: String? = null

    /** 写操作特征值 */
    private lateinit var writeCharacteristic: BluetoothGattCharacteristic

    /** 通知操作特征值 */
    private lateinit var notifyCharacteristic: BluetoothGattCharacteristic

    /** 连接状态回调 */
    var gattCallback: GattStateCallback? = null

    /** 部分servicesUuid */
    const val ECG_SERVICE = "00000001-0000-1000-8000-00805f9b34fb"

    /** 扫面响应结果 */
    val scanDeviceSubject: PublishSubject<BleDevice> = PublishSubject.create()

    /**
     *  扫面连接（自动连接）
     */
    fun scanConnect(deviceName: String) {
        // 按名称搜索设备，超时30秒
        bleScanRule(arrayOf(deviceName), 30000)

        // Uses the rule just installed: the name must match deviceName, the timeout is 30000 ms
        // and auto-connect is off. This path does not record lastDeviceName or lastDeviceMac, and
        // it does not start MTU or service discovery.
        BleManager.getInstance().scanAndConnect(object : BleScanAndConnectCallback() {
            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                connectStatus = false
                // A failure reaches the listener with the fixed status 500, while a success passes
                // the GATT status through unchanged.
                gattCallback?.onConnectStatus(500, bleDevice)
            }

            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                connectStatus = true
                connectBleDevice = bleDevice

                gattCallback?.onConnectStatus(status, bleDevice)
                println("------------------> BleRepository.onConnectSuccess")
            }

            // Here gatt may be null, unlike the connect(...) callbacks. The flag is cleared before
            // the listener runs, so the listener already sees the disconnected state.
            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                connectStatus = false

                gattCallback?.onDisconnected(isActiveDisConnected, device)
                println("------------------> BleRepository.onDisConnected")
            }

            override fun onScanFinished(device: BleDevice?) {
                println("------------------> BleRepository.onScanFinished")
            }

            override fun onScanStarted(success: Boolean) {
                println("------------------> BleRepository.onScanStarted")
            }

            override fun onScanning(device: BleDevice?) {}
            override fun onStartConnect() {
                println("------------------> BleRepository.onStartConnect")
            }
        })
    }

    /**
     * 启用蓝牙
     */
    fun enableBluetooth() {
        BleManager.getInstance().enableBluetooth()
    }

    /**
     * 搜索规则设置
     */
    fun bleScanRule(str_uuid: String, names: Array<String>, mac: String?, isAutoConnect: Boolean = false) {
        // The UUID filter comes from a comma-separated list. An empty string gives null, meaning
        // no UUID filter, and "a,b" gives two entries.
        val strArray = if (str_uuid.isEmpty()) null else str_uuid.split(",").toTypedArray()
        var uuids: Array<UUID?>? = null
        if (strArray != null && strArray.isNotEmpty()) {
            uuids = arrayOfNulls(strArray.size)
            for (i in strArray.indices) {
                // An entry that does not split into exactly five hyphen groups, such as "180d",
                // becomes a null slot. A five-group entry that is not valid hex still makes
                // UUID.fromString throw IllegalArgumentException.
                val parts = strArray[i].split("-").toTypedArray()
                if (parts.size != 5) {
                    uuids[i] = null
                } else {
                    uuids[i] = UUID.fromString(strArray[i])
                }
            }
        }
        // The timeout is fixed at 10000 ms here. mac may be null.
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setServiceUuids(uuids)
            .setDeviceName(true, *names)
            .setDeviceMac(mac)
            .setAutoConnect(isAutoConnect)
            .setScanTimeOut(10000).build()
        // The rule installed here is the one used by the next scan or scanAndConnect call.
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    /**
     * 搜索
     */
    fun scan(): PublishSubject<BleDevice> {
        // Each device found is pushed onto the shared scanDeviceSubject. Because it is a
        // PublishSubject, a subscriber receives only devices found after it subscribes. Scan end
        // never completes the subject, so it can be reused across scans.
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
            }

            override fun onScanning(bleDevice: BleDevice?) {
                bleDevice?.let { scanDeviceSubject.onNext(it) }
            }

            override fun onScanFinished(scanResultList: List<BleDevice?>?) {}
        })

        return scanDeviceSubject
    }

    /**
     * Must run before any other BleManager call in this object.
     */
    fun bleInit(application: Application) {
        BleManager.getInstance().init(application)
    }

    fun getService(bleDevice: BleDevice) {
        // If the list is null, nothing is stored and only a log line is printed.
        val bluetoothGattServices: List<BluetoothGattService>? = BleManager.getInstance().getBluetoothGattServices(bleDevice)
        bluetoothGattServices?.forEach {
            val uuidStr = it.uuid.toString()
            // This is an exact string match against the lowercase form that UUID.toString
            // produces, so ECG_SERVICE must stay lowercase.
            if (uuidStr.contentEquals(ECG_SERVICE)) {
                val serviceCharacteristics = BleManager.getInstance().getBluetoothGattCharacteristics(it)
                serviceCharacteristics.forEach { character ->
                    // 获取读写特征值
                    if (character.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
                        notifyCharacteristic = character
                        // This call reads notifyCharacteristic, so the assignment above must come
                        // first.
                        setNotificationState(true)
                    }

                    if (character.properties and BluetoothGattCharacteristic.PROPERTY_WRITE > 0) {
                        writeCharacteristic = character
                    }
                }
            }
        } ?: println("------------------> services is null")
    }

    /**
     * 根据设备名称判断设备类型
     */
    fun getCurrentDeviceType(): String {
        // The default is used when no device is connected or the name does not match. For example,
        // "A0412" gives DEVICE_311V, and "B123" or a null name keeps DEVICE_321.
        var deviceType = "DEVICE_321"
        connectBleDevice?.let {
            // StringUtils.isEmpty treats both null and "" as empty. In that case the name falls
            // back to the last named device recorded by connect(BleDevice).
            val deviceName = if (StringUtils.isEmpty(it.name)) lastDeviceName else it.name
            if (deviceName != null && !deviceName.startsWith("A40")
                && (deviceName.startsWith("A04") || deviceName.startsWith("A05"))
            ) {
                deviceType = "DEVICE_311V"
            }
        }
        return deviceType
    }

    /**
     * 扫描及扫描规则
     * @param serviceUuids 服务的uuid
     */
    fun bleScanRule(vararg serviceUuids: String) {
        // Each argument must be a complete UUID, because UUID.fromString throws on anything else.
        // With no arguments, uuids stays null and no UUID filter is set.
        var uuids: Array<UUID?>? = null
        if (serviceUuids.isNotEmpty()) {
            uuids = arrayOfNulls(serviceUuids.size)
            for (i in serviceUuids.indices) {
                uuids[i] = UUID.fromString(serviceUuids[i])
            }
        }
        bleScanRule(uuids)
    }

    /**
     * 扫描及扫描规则
     * @param uuids 服务的uuid
     */
    private fun bleScanRule(uuids: Array<UUID?>?) {
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setServiceUuids(uuids)
            .setScanTimeOut(10000).build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    /**
     * 扫描指定名称设备
     * @param names
     * @param isAutoConnect 是否自动连接
     */
    fun bleScanRule(names: Array<String>, isAutoConnect: Boolean = false) {
        // Filters by name only, with a fixed 10000 ms timeout.
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setDeviceName(true, *names)
            .setAutoConnect(isAutoConnect)
            .setScanTimeOut(10000).build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    /**
     * 扫描指定名称设备（不自动连接）
     * @param names
     * @param timeOut 扫描超时时间
     */
    fun bleScanRule(names: Array<String>, timeOut: Long, isAutoConnect: Boolean = false) {
        // Uses the caller's timeout, and auto-connect is set to false whatever isAutoConnect is.
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setDeviceName(true, *names)
            .setAutoConnect(false)
            .setScanTimeOut(timeOut).build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
    }

    /**
     * 设置mtu
     */
    fun setMtu(bleDevice: BleDevice) {
        // Asks for a 512-byte MTU. Both the success and the failure callbacks go on to getService,
        // so a refused MTU does not stop characteristic discovery.
        BleManager.getInstance().setMtu(bleDevice, 512, object : BleMtuChangedCallback() {
            override fun onMtuChanged(mtu: Int) {
                println("---------------> mtu = [${mtu}]")
                getService(bleDevice)
            }

            override fun onSetMTUFailure(exception: BleException?) {
                println("---------------> onSetMTUFailure = [${exception?.description}]")
                getService(bleDevice)
            }
        })
    }

    /**
     * 取消扫描
     */
    fun cancelScan() {
        BleManager.getInstance().cancelScan()
    }

    fun getScanState(): Boolean {
            // Reports true only while BleManager's scan state is STATE_SCANNING.
            return BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING
        }

    /**
     * 连接设备
     */
    fun connect(device: BleDevice) {
        // This is the only connect path that records lastDeviceName and lastDeviceMac.
        BleManager.getInstance().connect(device, object : BleGattCallback() {
            override fun onStartConnect() {
                println("---------------> onStartConnect")
            }

            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                connectStatus = false
                gattCallback?.onConnectStatus(500, bleDevice)
            }

            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                println("---------------> onConnectSuccess")
                connectStatus = true
                connectBleDevice = bleDevice

                // A device without a name leaves the previously recorded name and MAC unchanged.
                bleDevice.name?.let {
                    lastDeviceName = bleDevice.name
                    lastDeviceMac = bleDevice.mac
                }

                gattCallback?.onConnectStatus(status, bleDevice)
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                bleDevice: BleDevice,
                gatt: BluetoothGatt,
                status: Int
            ) {
                connectStatus = false
                gattCallback?.onDisconnected(isActiveDisConnected, bleDevice)
            }
        })
    }

    /**
     * 注册设备状态回调
     */
    fun setGattCallBack(callback: GattStateCallback) {
        this.gattCallback = callback
        println("---------------> setGattCallBack")
    }

    /**
     * 获取设备状态回调
     */
    fun getGattCallBack(): GattStateCallback? = gattCallback

    /**
     * 断开连接
     */
    fun disconnect(bleDevice: BleDevice) {
        // This does not change connectStatus or connectBleDevice. They change only when a connect
        // callback's onDisConnected runs.
        BleManager.getInstance().disconnect(bleDevice)
    }

    /**
     * 断开所有的设备连接
     */
    fun disconnectAllDevice() {
        // The flag is cleared before the library call, so writeDevice refuses writes right away.
        connectStatus = false
        BleManager.getInstance().disconnectAllDevice()
    }

    /**
     * 释放资源
     */
    fun destroy() {
        connectStatus = false
        BleManager.getInstance().destroy()
    }

    /**
     * 写入入指令
     */
    private fun writeDevice(data: ByteArray) {
        // Does nothing when no device is stored, for example after disconnect() has cleared
        // connectBleDevice.
        connectBleDevice?.let {
            // The isInitialized check stops a lateinit access from throwing before getService has
            // found a write characteristic.
            if (connectStatus && ::writeCharacteristic.isInitialized) {
                // The service UUID is taken from the characteristic itself, so the write targets
                // the service where it was found.
                val serviceUuid = writeCharacteristic.service.uuid.toString()
                BleManager.getInstance().write(
                    connectBleDevice,
                    serviceUuid,
                    writeCharacteristic.uuid.toString(),
                    data,
                    // 写入事件回调
                    object : BleWriteCallback() {
                        // A failed write is reported as a passive disconnect and clears
                        // connectStatus, so later writes go to the else branch until a reconnect.
                        override fun onWriteFailure(exception: BleException?) {
                            gattCallback?.onDisconnected(false, it)
                            connectStatus = false
                            exception!!.description
                        }

                        override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                            println("---------------------> writeDeviceCallback = [$current]")
                        }
                    }
                )
            } else {
                // A device is stored but is either not connected or has no write characteristic
                // yet, so the listener gets a passive disconnect.
                gattCallback?.onDisconnected(false, connectBleDevice!!)
            }
        }
    }

    /**
     * 蓝牙是否打开
     * true 打开 false 关闭
     */
    val isBlueEnable: Boolean get() {
        return BleManager.getInstance().isBlueEnable()
    }

    /**
     * 扫描
     */
    fun scan(scanCallback: BleScanCallback) {
        // Unlike scan(), results go only to the caller's callback and not to scanDeviceSubject.
        BleManager.getInstance().scan(scanCallback)
    }

    /**
     * 连接
     */
    fun connect(mac: String) {
        // Connects by MAC address. It records neither lastDeviceName nor lastDeviceMac.
        BleManager.getInstance().connect(mac, object : BleGattCallback() {
            override fun onStartConnect() {
                println("---------------> onStartConnect2")
            }

            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                connectStatus = false
                gattCallback?.onConnectStatus(500, bleDevice)
            }

            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                connectStatus = true
                connectBleDevice = bleDevice
                gattCallback?.onConnectStatus(status, bleDevice)
                println("---------------> onConnectSuccess2")
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                bleDevice: BleDevice,
                gatt: BluetoothGatt,
                status: Int
            ) {
                connectStatus = false
                gattCallback?.onDisconnected(isActiveDisConnected, bleDevice)
            }
        })
    }

    /**
     * 断开连接
     */
    fun disconnect() = connectBleDevice?.let {
        println("------------------> BleRepository.disconnect")
        BleManager.getInstance().disconnect(connectBleDevice)
        connectStatus = false
        connectBleDevice = null
    }

    /**
     * 开/关通知
     */
    private fun setNotificationState(enable: Boolean) {
        // Both branches read notifyCharacteristic, so calling this before getService has assigned
        // it throws UninitializedPropertyAccessException.
        if (enable) {
            val serviceUuid = notifyCharacteristic.service.uuid.toString()
            BleManager.getInstance().notify(
                connectBleDevice, serviceUuid,
                notifyCharacteristic.uuid.toString(),
                // 通知状态回调
                object : NotifyStateCallback() {
                    override fun onDescriptorWrite(byteArray: ByteArray?) {
                        // The bytes are turned into hex text, so a write of the two bytes 0x01
                        // 0x00 reads as "0100".
                        val ret = byteArray?.toHexString()

                        println("---------------------> write = [${byteArray!!.toHexString()}]")

                        Log.i("BleRepository", "notifyCallback: $ret")

                        println("当前的连接状态--------------> ${connectBleDevice} $connectStatus $ret")

                        // "0100" is the standard client-configuration value that enables
                        // notifications. Only that value sets connectStatus and notifies the
                        // listener, and the comparison ignores case.
                        if (ret.equals("0100", true)) {
                            gattCallback?.onNotifyResult(true)
                            connectStatus = true
                        }
                    }

                    override fun onNotifyFailure(exception: BleException?) {
                        // The listener is told about the failure, but connectStatus is left as it
                        // is.
                        gattCallback?.onNotifyFailure()
                        exception!!.description
                    }

                    override fun onNotifySuccess() {
                        Log.i("BleRepository", "onNotifySuccess: $ECG_SERVICE")
                    }
                }
            )
        } else {
            val serviceUuid = notifyCharacteristic.service.uuid.toString()
            BleManager.getInstance().stopNotify(
                connectBleDevice, serviceUuid,
                notifyCharacteristic.uuid.toString()
            )
        }
    }

    /**************************************************************************** 设备操作 ***************************************************************************/

    /**
     * 获取设备版本信息
     */
    fun getSysVersion() {
        // Like every command below, this goes through writeDevice and silently does nothing when
        // no device is stored.
        writeDevice(Pack.bytes(PCmd.GET_SYS_VERSION))
    }

    /**
     * 获取设备状态信息
     */
    fun getSysStatus() {
        writeDevice(Pack.bytes(PCmd.GET_SYS_STATUS))
    }

    /**
     * 校准时间
     */
    fun syncTime(timeInMillis: Long) {
        val time = SysTime(timeInMillis)
        // The time is serialised with the Parsable.PATCH option and sent as the payload of
        // SET_SYS_TIME.
        writeDevice(Pack.bytes(PCmd.SET_SYS_TIME, time.toBytes(Parsable.PATCH)))
    }

    /**
     * 设置设备参数
     */
    fun setSysConfig(type: Int) {
        val config = SysConfig(type)
        writeDevice(Pack.bytes(PCmd.SET_SYS_CONFIG, config.toBytes(Parsable.PATCH)))
    }

    /**
     * 设置设备参数
     */
    fun setSysConfig(type: Int, channel: Int) {
        val config = SysConfig(type)
        // The channel is set after construction so that it is part of the bytes produced by
        // toBytes.
        config.channel = channel
        writeDevice(Pack.bytes(PCmd.SET_SYS_CONFIG, config.toBytes(Parsable.PATCH)))
    }

    /**
     * 心电单独直接上位机与下位机升级
     */
    fun upgrade(cmd: Byte, count: Int) {
        // The frame is a 20-byte payload with count in the first 4 bytes, in the platform's native
        // byte order, followed by 16 zero bytes. For example, count = 3 still sends all 20 bytes.
        val bigBuffer = ByteBuffer.allocate(20).order(ByteOrder.nativeOrder())
        bigBuffer.putInt(count)
        writeDevice(Pack.bytes(cmd, bigBuffer.array()))
    }

    /**
     * 心电单独直接上位机与下位机升级
     */
    fun upgradeContent(cmd: Byte, array: ByteArray) {
        // The caller supplies both the command byte and the raw content bytes, which are passed on
        // unchanged.
        writeDevice(Pack.bytes(cmd, array))
    }

    /**
     * 主机升级
     */
    fun upgradeMCU(count: Int) {
        // Uses the same 20-byte layout as upgrade(), with the command fixed to UPGRADE_MCU.
        val bigBuffer = ByteBuffer.allocate(20).order(ByteOrder.nativeOrder())
        bigBuffer.putInt(count)
        writeDevice(Pack.bytes(PCmd.UPGRADE_MCU, bigBuffer.array()))
    }

    /**
     * 主机升级（内容）
     */
    fun upgradeMcuContent(array: ByteArray) {
        // Content bytes follow the count announced by upgradeMCU and are sent as given.
        writeDevice(Pack.bytes(PCmd.UPGRADE_MCU_CONTENT, array))
    }

    /**
     * 重启设备
     */
    fun reBoot() {
        writeDevice(Pack.bytes(PCmd.REBOOT))
    }

    /**
     * 关闭设备
     */
    fun deviceOff() {
        writeDevice(Pack.bytes(PCmd.POWER_OFF))
    }

    /**
     * 擦除设备存储空间
     */
    fun eraseStorage() {
        // Sent like any other command. Nothing here asks for confirmation first.
        writeDevice(Pack.bytes(PCmd.ERASE_STORAGE))
    }

    /************************************************************ 病例信息操作 ************************************************************/

    /**
     * 获取宠物信息
     */
    fun getPatientInfo() {
        writeDevice(Pack.bytes(PCmd.PATIENT))
    }

    /**
     * 设置宠物信息
     */
    fun setPetInfo(byteArray: ByteArray) {
        // The pet information arrives already encoded and is passed on unchanged as the payload.
        writeDevice(Pack.bytes(PCmd.SET_PET_INFO, byteArray))
    }

    /**
     * 获取饲养人信息
     */
    fun getContact() {
        writeDevice(Pack.bytes(PCmd.CONTACT))
    }

    /**
     * 设置饲养人信息
     */
    fun setContact(byteArray: ByteArray) {
        writeDevice(Pack.bytes(PCmd.SET_CONTACT, byteArray))
    }

    /**
     * 设置病患医院信息
     */
    fun setHospital(byteArray: ByteArray) {
        writeDevice(Pack.bytes(PCmd.SET_HOSPITAL, byteArray))
    }

    /**
     * 设置开始检测时间
     */
    fun setStartRecordTime(byteArray: ByteArray) {
        // The caller encodes the start time. This method only wraps and sends it.
        writeDevice(Pack.bytes(PCmd.SET_START_RECORD_TIME, byteArray))
    }

    /**
     * 设置采样间隔
     */
    fun setSampleTime(byteArray: ByteArray) {
        writeDevice(Pack.bytes(PCmd.SET_SAMPLE_TIME, byteArray))
    }

    /**
     * 获取采样间隔
     */
    fun getSampleTime() {
        writeDevice(Pack.bytes(PCmd.SAMPLE_TIME))
    }

    /**
     * 设置用药信息
     */
    fun setMedicine(byteArray: ByteArray) {
        writeDevice(Pack.bytes(PCmd.SET_MEDICINE, byteArray))
    }

    /**
     * 设置备注
     */
    fun setRemark(byteArray: ByteArray) {
        writeDevice(Pack.bytes(PCmd.SET_REMARK, byteArray))
    }

    /**
     * 获取拓展信息
     */
    fun getExtendInfo() {
        writeDevice(Pack.bytes(PCmd.GET_EXTEND))
    }

    /**
     * 设置拓展信息
     */
    fun setExtendInfo(byteArray: ByteArray) {
        writeDevice(Pack.bytes(PCmd.SET_EXTEND, byteArray))
    }

    /**
     * 动态特殊心律检测
     */
    fun startDynamicCheck() {
        // Takes no payload. Any reply arrives on the notify characteristic that getService
        // enabled.
        writeDevice(Pack.bytes(PCmd.START_DYNAMIC_CHECK))
    }
}
