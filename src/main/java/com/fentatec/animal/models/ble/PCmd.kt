/*
 * Defines the one-byte command codes of the P protocol. Its request codes differ from CCmd's, yet
 * several replies reuse the same values, such as 0x80 for ECG, 0x82 for status and 0x83 for time.
 * A received byte therefore only has meaning once it is known which table the device speaks.
 * Unlike CCmd, the 0x1x requests do not map to replies by setting the high bit: GET_SYS_STATUS
 * 0x11 is answered by 0x82.
 */
package com.fentatec.animal.models.ble

object PCmd {
    /**
     * Protocol query and reply are 0x00 and 0x01, not a high-bit pair.
     */
    const val GET_PROTOCOL: Byte = 0x00 //获取Ble协议

    const val PROTOCOL: Byte = 0x01 //Ble协议信息

    /**
     * 获取记录仪状态
     */
    const val GET_SYS_STATUS: Byte = 0x11

    /**
     * 记录当前状态
     */
    const val SYS_STATUS = 0x82.toByte()

    /**
     * 获取系统时间
     */
    const val GET_SYS_TIME: Byte = 0x12

    /**
     * 系统时间字
     */
    const val SYS_TIME = 0x83.toByte()

    /**
     * 设置系统时间
     */
    const val SET_SYS_TIME: Byte = 0x13

    /**
     * 获取提示音状态
     */
    const val GET_ALARM_STATUS: Byte = 0x14

    /**
     * 提示音状态回应
     */
    const val ALARM_STATUS = 0x84.toByte()

    /**
     * 打开/关闭提示音
     */
    const val SET_ALARM_STATUS: Byte = 0x15

    /**
     * 获取记录仪配置信息
     */
    const val GET_SYS_CONFIG: Byte = 0x16

    /**
     * 记录仪配置信息
     */
    const val SYS_CONFIG = 0x85.toByte()

    /**
     * 设置记录仪配置信息
     */
    const val SET_SYS_CONFIG: Byte = 0x17

    /**
     * 获取系统版本信息
     */
    const val GET_SYS_VERSION: Byte = 0x19

    /**
     * 系统版本
     */
    const val SYS_VERSION = 0x89.toByte()

    /**
     * 获取系统可扩展功能信息
     */
    const val GET_SYS_FEATURE: Byte = 0x18

    /**
     * 返回系统可扩展功能
     */
    const val SYS_FEATURE = 0x86.toByte()

    /**
     * 重启设备
     */
    const val REBOOT: Byte = 0x1B

    /**
     * 擦除数据请求
     */
    const val ERASE_STORAGE: Byte = 0x1A

    /**
     * 获取贴片信息
     */
    const val GET_PATCH: Byte = 0x1E

    /**
     * 贴片信息
     */
    const val PATCH = 0x8B.toByte()

    /**
     * 设置码头信息
     */
    const val SET_DOCK: Byte = 0x1D

    /**
     * 擦除码头配置网络
     */
    const val ERASE_DOCK_NET: Byte = 0x20

    /**
     * 用户信息
     */
    const val USER: Byte = 0x22

    /**
     * 设置用户信息
     */
    const val SET_USER: Byte = 0x21

    /**
     * 进度
     */
    const val PROGRESS: Byte = 0x1F

    /**
     * 获取码头信息
     */
    const val GET_DOCK: Byte = 0x1C

    /**
     * 码头信息
     */
    const val DOCK = 0x8A.toByte()

    /**
     * 设置开始检测、停止检测命令
     */
    const val CHECK_STATUS: Byte = 0x23

    /**
     * 电源关机
     */
    const val POWER_OFF: Byte = 0x24

    /**
     * 获取蓝牙信息
     */
    const val GET_BT_STATUS: Byte = 0x30
    /**
     * From GET_BT_STATUS through GET_DOCK_NET_ERR, the reply is the request with the high bit set,
     * for example 0x30 → 0x90 and 0x31 → 0x91.
     */
    const val BT_STATUS = 0x90.toByte()

    /**
     * 获取码头网络信息
     */
    const val GET_DOCK_NET_STATUS: Byte = 0x31

    /**
     * 码头网络信息
     */
    const val DOCK_NET_STATUS: Byte = 0x91.toByte()

    /**
     * 获取历史心电数据
     */
    const val GET_HISTORY_ECG: Byte = 0x10
    /**
     * Reply to GET_HISTORY_ECG (0x10). It has the same value, 0x81, that CCmd uses for its 0x01
     * request.
     */
    const val HISTORY_ECG = 0x81.toByte()

    /**
     * Answered by DOCK_NET: 0x32 | 0x80 = 0x92. GET_DOCK_NET_ERR → 0x94 and GET_DOCK_VERSION →
     * 0x93 follow the same rule.
     */
    const val GET_DOCK_NET: Byte = 0x32
    const val DOCK_NET: Byte = 0x92.toByte()
    const val GET_DOCK_NET_ERR: Byte = 0x34
    const val DOCK_NET_ERR: Byte = 0x94.toByte()
    const val START_DYNAMIC_CHECK: Byte = 0x4F
    const val GET_DOCK_VERSION: Byte = 0x33
    const val DOCK_VERSION: Byte = 0x93.toByte()
    const val SET_PET_INFO: Byte = 0x36
    const val PATIENT: Byte = 0x35
    /**
     * A reply-range value, 0x88, whereas CCmd's patient tag request is 0x07 and its reply is 0x87.
     */
    const val PATIENT_TAG: Byte = 0x88.toByte()

    /**
     * Each read code is followed by its set code, from CONTACT 0x37 and SET_CONTACT 0x38 up to
     * GET_EXTEND 0x49 and SET_EXTEND 0x4A.
     */
    const val CONTACT: Byte = 0x37
    const val SET_CONTACT: Byte = 0x38
    const val HOSPITAL: Byte = 0x39
    const val SET_HOSPITAL: Byte = 0x40
    const val SAMPLE_TIME: Byte = 0x41
    const val SET_SAMPLE_TIME: Byte = 0x42
    const val START_RECORD_TIME: Byte = 0x43
    const val SET_START_RECORD_TIME: Byte = 0x44
    const val MEDICINE: Byte = 0x45
    const val SET_MEDICINE: Byte = 0x46
    const val REMARK: Byte = 0x47
    const val SET_REMARK: Byte = 0x48
    const val GET_EXTEND: Byte = 0x49
    const val SET_EXTEND: Byte = 0x4A

    /**
     * The upgrade codes sit in the 0xB0 range. MCU uses header 0xB0, content 0xB1 and reply 0xB2;
     * BLE uses 0xB5, 0xB6 and 0xB7.
     */
    const val CANCEL_UPGRADE: Byte = 0xBA.toByte()

    /**
     * MCU升级包头
     */
    const val UPGRADE_MCU: Byte = 0xB0.toByte()

    /**
     * MCU升级回应
     */
    const val UPGRADE_MCU_RESULT: Byte = 0xB2.toByte()

    /**
     * MCU升级内容
     */
    const val UPGRADE_MCU_CONTENT: Byte = 0xB1.toByte()

    /**
     * Ble升级包头
     */
    const val UPGRADE_BLE: Byte = 0xB5.toByte()

    /**
     * Ble升级回应
     */
    const val UPGRADE_BLE_RESULT: Byte = 0xB7.toByte()

    /**
     * Ble升级内容
     */
    const val UPGRADE_BLE_CONTENT: Byte = 0xB6.toByte()

    /**
     * 实时数据ECG
     */
    const val ECG = 0x80.toByte()
}
