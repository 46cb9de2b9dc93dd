/*
 * Defines the one-byte command codes of the C protocol as constants, each request paired with the
 * reply code the device sends back. In almost every pair the reply is the request with the high
 * bit set, so GET_SYS_STATUS 0x02 is answered by SYS_STATUS 0x82. POWER_OFF and FILE_FRAME have no
 * reply code here, and ECG is a reply with no matching request. Codes of 0x80 and above go through
 * toByte() because a Kotlin Byte only holds -128..127, so 0x8C.toByte() is stored as -116 and must
 * be compared as a Byte, not as an Int.
 */
package com.fentatec.animal.models.ble

/**
 * C命令
 */
object CCmd {
    /**
     * Requests below 0x80 carry an explicit Byte type, since a bare hex literal would be inferred
     * as Int; replies get their Byte type from toByte().
     */
    const val GET_PROTOCOL: Byte = 0x0C //获取Ble协议

    const val PROTOCOL = 0x8C.toByte() //Ble协议信息

    /**
     * 获取记录仪状态字
     */
    const val GET_SYS_STATUS: Byte = 0x02

    /**
     * 记录状态位
     */
    const val SYS_STATUS = 0x82.toByte()

    /**
     * 获取系统时间
     */
    const val GET_SYS_TIME: Byte = 0x03

    /**
     * 系统时间字
     */
    const val SYS_TIME = 0x83.toByte()

    /**
     * 设置系统时间
     */
    const val SET_SYS_TIME: Byte = 0x04

    /**
     * 设置系统时间回应
     */
    const val SET_SYS_TIME_RESULT = 0x84.toByte()

    /**
     * 获取提示音状态
     */
    const val GET_ALARM_STATUS: Byte = 0x05

    /**
     * 提示音状态回应
     */
    const val ALARM_STATUS = 0x85.toByte()

    /**
     * 打开关闭提示音
     */
    const val SET_ALARM_STATUS: Byte = 0x06

    /**
     * 打开关闭提示音回应
     */
    const val SET_ALARM_STATUS_RESULT = 0x86.toByte()

    /**
     * 患者标记
     */
    const val PATIENT_TAG: Byte = 0x07

    /**
     * 患者标记回应
     */
    const val PATIENT_TAG_RESULT = 0x87.toByte()

    /**
     * 获取记录仪配置信息
     */
    const val GET_SYS_CONFIG: Byte = 0x08

    /**
     * 记录仪配置信息
     */
    const val SYS_CONFIG = 0x88.toByte()

    /**
     * 设置记录仪配置信息
     */
    const val SET_SYS_CONFIG: Byte = 0x09

    /**
     * 设置记录仪配置信息回应
     */
    const val SET_SYS_CONFIG_RESULT = 0x89.toByte()

    /**
     * 获取系统版本信息
     */
    const val GET_SYS_VERSION: Byte = 0x0A

    /**
     * 系统版本
     */
    const val SYS_VERSION = 0x8A.toByte()

    /**
     * 获取贴片信息
     */
    const val GET_PATCH: Byte = 0x0B

    /**
     * 贴片信息
     */
    const val PATCH = 0x8B.toByte()

    /**
     * 获取蓝牙状态
     */
    const val GET_BT_STATUS: Byte = 0x10
    /**
     * Reply to GET_BT_STATUS: 0x10 | 0x80 = 0x90.
     */
    const val BT_STATUS = 0x90.toByte()

    /**
     * 获取检测状态
     */
    const val GET_CHECK_STATUS: Byte = 0x0F
    /**
     * Reply to GET_CHECK_STATUS: 0x0F | 0x80 = 0x8F.
     */
    const val CHECK_STATUS = 0x8F.toByte()

    /**
     * 重启设备
     */
    const val REBOOT: Byte = 0x0E

    /**
     * 返回重启状态
     */
    const val REBOOT_RESULT = 0x8E.toByte()

    /**
     * 擦除数据请求
     */
    const val ERASE_STORAGE: Byte = 0x0D

    /**
     * 擦除数据回应
     */
    const val ERASE_STORAGE_RESULT = 0x8D.toByte()

    /**
     * 电源关机
     */
    const val POWER_OFF: Byte = 0x11

    /**
     * 文件页校验
     */
    const val FILE_PAGE_CHECK = 0x64.toByte()

    /**
     * 心电文件帧
     */
    const val FILE_FRAME = 0x63.toByte()

    /**
     * 文件页校验回应
     */
    const val FILE_PAGE_CHECK_RESULT = 0xE4.toByte()
    /**********************************运动基线心电************************************/

    /**
     * 获取运动基线
     */
    const val GET_WORKOUT: Byte = 0x12
    /**
     * Reply to GET_WORKOUT. Each workout request from 0x12 to 0x15 has its reply declared right
     * below it, exactly 0x80 higher.
     */
    const val WORKOUT = 0x92.toByte()

    /**
     * 开始运动基线
     */
    const val START_WORKOUT: Byte = 0x13
    const val START_WORKOUT_RESULT = 0x93.toByte()

    /**
     * 设置运动基线
     */
    const val SET_WORKOUT: Byte = 0x14
    const val SET_WORKOUT_RESULT = 0x94.toByte()

    /**
     * 停止运动基线
     */
    const val STOP_WORKOUT: Byte = 0x15
    const val STOP_WORKOUT_RESULT = 0x95.toByte()

    /**
     * 开始实时心电数据
     */
    const val START_ECG: Byte = 0x1B

    /**
     * 开始实时心电数据回应
     */
    const val START_ECG_RESULT = 0x9B.toByte()

    /**
     * 开始升级
     */
    const val UPGRADE_MODE: Byte = 0x61

    /**
     * 开始升级回应
     */
    const val UPGRADE_MODE_RESULT = 0xE1.toByte()

    /**
     * 上传升级结果
     */
    const val UPGRADE_RESULT = 0xE5.toByte()

    /**
     * 查询升级结果
     */
    const val GET_UPGRADE_RESULT: Byte = 0x65

    /********************************蓝牙类型设置***********************************/
    /**
     * 设置蓝牙协议类型
     */
    const val SET_BLE_TYPE: Byte = 0x22
    /**
     * Reply to SET_BLE_TYPE: 0x22 | 0x80 = 0xA2.
     */
    const val SET_BLE_TYPE_RESULT = 0xA2.toByte()

    /**
     * 获取蓝牙使用协议、mtu大小
     */
    const val GET_BLE_TYPE: Byte = 0x1A
    /**
     * Reply to GET_BLE_TYPE: 0x1A | 0x80 = 0x9A.
     */
    const val GET_BLE_TYPE_RESULT = 0x9A.toByte()

    /**
     * 实时心电数据包
     */
    const val ECG = 0x80.toByte()
    /**
     * Reply to GET_HISTORY_ECG: 0x01 | 0x80 = 0x81. It sits next to ECG at 0x80, so the two must
     * be told apart by exact value.
     */
    const val HISTORY_ECG = 0x81.toByte()
    /**
     * The ECG file replies mirror the requests declared below them: 0x16 → 0x96, 0x17 → 0x97, 0x18
     * → 0x98, 0x19 → 0x99, 0x26 → 0xA6 and 0x27 → 0xA7.
     */
    const val START_ECG_FILE_RESULT = 0x97.toByte()
    const val STOP_ECG_FILE_RESULT = 0x98.toByte()
    const val COMPLETE_ECG_FILE_RESULT = 0x99.toByte()
    const val ABORT_ECG_FILE_RESULT = 0xA6.toByte()
    const val GET_ECG_FILE_COUNT_RESULT = 0xA7.toByte()
    const val ECG_FILE = 0x96.toByte()
    const val GET_HISTORY_ECG: Byte = 0x01
    const val GET_ECG_FILE: Byte = 0x16
    const val START_ECG_FILE: Byte = 0x17
    const val STOP_ECG_FILE: Byte = 0x18
    const val COMPLETE_ECG_FILE: Byte = 0x19
    const val ABORT_ECG_FILE: Byte = 0x26
    const val GET_ECG_FILE_COUNT: Byte = 0x27
}
