package com.fentatec.animal.utils

import com.fentatec.animal.models.ble.SysStatus
import com.fentatec.animal.models.ble.SysVersion

/**
 * The connected patch's last status and versions, and the trace settings (gain mm/mV, speed mm/s) the ECG screens share
 */
object DeviceStatusManager {

    private var sysStatus: SysStatus? = null

    private var sysVersion: SysVersion? = null

    @JvmField
    var gain = 1f

    @JvmField
    var speed = 25f

    /** index in arr_mv / arr_mv_value */
    @JvmField
    var mvIndex = 1

    /** index in arr_speed / arr_speed_value */
    @JvmField
    var speedIndex = 2

    fun updateSysStatus(status: SysStatus?) {
        sysStatus = status
    }

    fun getSysStatus(): SysStatus? = sysStatus

    fun updateSysVersion(version: SysVersion?) {
        sysVersion = version
    }

    fun getSysVersion(): SysVersion? = sysVersion
}
