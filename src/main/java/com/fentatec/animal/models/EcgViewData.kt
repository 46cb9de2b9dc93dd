/*
 * Pairs an EcgPack with a lead-off flag. The array constructor builds a pack with a fixed PATCH2
 * head, then fills ECG channels 0 and 1 and the pacing flags.
 */
package com.fentatec.animal.models

import com.fentatec.animal.models.ble.EcgHead
import com.fentatec.animal.models.ble.DeviceType
import com.fentatec.animal.models.ble.EcgPack

class EcgViewData {
    lateinit var ecgPack: EcgPack
    var leadOff = false

    constructor(pack: EcgPack, leadOff: Boolean) {
        ecgPack = pack
        this.leadOff = leadOff
    }

    constructor(I: IntArray, II: IntArray, pace: BooleanArray, leadOff: Boolean) {
        val head = EcgHead(DeviceType.PATCH2, "321")
        ecgPack = EcgPack(head)
        ecgPack.ecgsList[0] = I
        ecgPack.ecgsList[1] = II
        ecgPack.pacing = pace
        this.leadOff = leadOff
    }

    /**
     * Leaves `ecgPack` uninitialized, so reading it before assignment throws.
     */
    constructor() {}
}
