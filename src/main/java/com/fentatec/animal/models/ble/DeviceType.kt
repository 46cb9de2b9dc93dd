/*
 * Lists the device type names as String constants, which EcgHead compares against sourceType to
 * pick channel settings.
 */
package com.fentatec.animal.models.ble

import androidx.annotation.StringDef

/**
 * Source-only lint check that limits annotated Strings to these four values, with no runtime
 * effect.
 */
@StringDef(DeviceType.CBELT,
    DeviceType.ETCHECK,
    DeviceType.PATCH,
    DeviceType.PATCH2)
@Retention(AnnotationRetention.SOURCE)
annotation class DeviceType {
    companion object {
        const val CBELT = "C-Belt"
        const val ETCHECK = "ET-Check"
        const val PATCH = "311Patch"
        const val PATCH2 = "321Patch"
    }
}
