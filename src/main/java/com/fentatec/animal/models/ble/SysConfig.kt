/*
 * Holds a device configuration and converts it to and from two packed binary layouts, chosen by
 * the Parsable source type. PATCH is a 16-bit flag word, one extra byte and padding, 10 bytes in
 * all; CBELT is a single 16-bit word. parse unpacks bit fields into the properties and toBytes
 * packs them back in reverse shift order, so the bit positions in both methods must change
 * together. The object also moves between Android components as a Parcelable, and writeToParcel
 * and the Parcel constructor share one fixed field order.
 */
package com.fentatec.animal.models.ble

import android.os.Parcel
import android.os.Parcelable
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class SysConfig(
    var channel: Int = CHANNEL_TWIN,
    var channelTime: Int = 0,
    var isPacemaker: Boolean = false,
    var breath: Int = 0,
    var pfnFilter: Int = FILTER_50HZ,
    var isLossless: Boolean = false,
    var storageMode: Int = STORAGE_MODE_CONTINUOUS,
    var btTransferMode: Int = BT_TRANSFER_MODE_ALL,
    var dockTransferMode: Int = DOCK_TRANSFER_MODE_ON_DEMAND,
    var lpf: Int = LPF_40HZ,
    var hpf: Int = HPF_OFF,
    var zoom: Boolean = true,
    var isAutoFreeUp: Boolean = false
) : Parsable, Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes; booleans come back from single bytes, where
     * nonzero means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Sets only the mains filter; every other property keeps its default.
     */
    constructor(pfnFilter: Int) : this() {
        this.pfnFilter = pfnFilter
    }

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        when (type) {
            Parsable.PATCH -> {
                // The short is sign-extended to Int, so a set bit 15 makes c negative. Each field
                // is masked after ushr, so the extra high bits never reach a field.
                var c = buffer.short.toInt()
                // PATCH word layout from bit 0: channel 0-3, pacemaker 4, breath 5-6, pfnFilter
                // 7-8, lossless 9, btTransferMode 10-11, lpf 12-13, zoom 14, auto free-up 15.
                channel = c and 0x0f
                isPacemaker = ((c ushr 4) and 0x01) == 1
                breath = (c ushr 5) and 0x03
                pfnFilter = (c ushr 7) and 0x03
                isLossless = ((c ushr 9) and 0x01) == 1
                btTransferMode = (c ushr 10) and 0x03
                lpf = (c ushr 12) and 0x03
                zoom = ((c ushr 14) and 0x01) == 1
                isAutoFreeUp = ((c ushr 15) and 0x01) == 1

                // The second byte is optional on read. When present, low three bits equal to 1
                // select 2000 for channelTime and anything else selects 1000, and bits 3-4 give
                // dockTransferMode. The 7 following bytes are then skipped, so the buffer must
                // hold them too.
                if (buffer.hasRemaining()) {
                    c = buffer.get().toInt()
                    channelTime = if ((c and 0x07) == 1) 2000 else 1000
                    dockTransferMode = (c ushr 3) and 0x03
                    buffer.get(ByteArray(7))
                }

                return true
            }
            Parsable.CBELT -> {
                // CBELT word layout from bit 0: channel 0-3, storageMode 4, mains filter flag 5-6
                // (1 means FILTER_60HZ, anything else FILTER_50HZ), lpf flag 7 (set means
                // LPF_40HZ, clear means LPF_OFF), hpf 8-9.
                var c = buffer.short.toInt()
                channel = c and 0x0f
                storageMode = (c ushr 4) and 0x01
                pfnFilter = if ((c ushr 5) and 0x03 == 1) FILTER_60HZ else FILTER_50HZ
                lpf = if ((c ushr 7) and 0x01 == 0x01) LPF_40HZ else LPF_OFF
                hpf = (c ushr 8) and 0x03

                return true
            }
            else -> return true
        }
    }

    override fun toBytes(type: Int): ByteArray {
        // allocate zero-fills, so any byte not written below stays 0. For PATCH that is the 7
        // trailing padding bytes; for other source types the array is empty.
        val buffer = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder())

        when (type) {
            Parsable.PATCH -> {
                // Builds the word from the top field down, shifting left before each add, which
                // gives the layout parse reads. Fields are added unmasked, so each value must fit
                // its width. Example: channel 2, pfnFilter 1, lpf 2, zoom true and everything else
                // 0 give 0x6082.
                var c = 0
                c = (c shl 1) + if (isAutoFreeUp) 1 else 0
                c = (c shl 1) + if (zoom) 1 else 0
                c = (c shl 2) + lpf
                c = (c shl 2) + btTransferMode
                c = (c shl 1) + if (isLossless) 1 else 0
                c = (c shl 2) + pfnFilter
                c = (c shl 2) + breath
                c = (c shl 1) + if (isPacemaker) 1 else 0
                c = (c shl 4) + channel

                buffer.putShort(c.toShort())
                // Bit 0 is written as 1 only when channelTime is exactly 2000; any other value
                // encodes as 0 and reads back as 1000.
                buffer.put(((dockTransferMode shl 3) + if (channelTime == 2000) 0x01 else 0x00).toByte())
            }
            Parsable.CBELT -> {
                // Only two filter choices survive the CBELT form. FILTER_60HZ writes 1 and any
                // other filter writes 0, which parse returns as FILTER_50HZ. Likewise, an lpf
                // other than LPF_40HZ reads back as LPF_OFF.
                var c = 0
                c = (c shl 2) + hpf
                c = (c shl 1) + if (lpf == LPF_40HZ) 1 else 0
                c = (c shl 2) + if (pfnFilter == FILTER_60HZ) 1 else 0
                c = (c shl 1) + storageMode
                c = (c shl 4) + channel

                buffer.putShort(c.toShort())
            }
        }

        return buffer.array()
    }

    /**
     * Must match what parse consumes: 2 + 1 + 7 = 10 bytes for PATCH and 2 for CBELT; FILE and
     * HEAD have no layout here.
     */
    override fun bytes(type: Int): Int {
        return when (type) {
            Parsable.PATCH -> 10
            Parsable.CBELT -> 2
            else -> 0
        }
    }

    /**
     * The write order here and the read order in the Parcel constructor must stay identical, or
     * fields shift into each other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(channel)
        parcel.writeInt(channelTime)
        parcel.writeByte(if (isPacemaker) 1 else 0)
        parcel.writeInt(breath)
        parcel.writeInt(pfnFilter)
        parcel.writeByte(if (isLossless) 1 else 0)
        parcel.writeInt(storageMode)
        parcel.writeInt(btTransferMode)
        parcel.writeInt(dockTransferMode)
        parcel.writeInt(lpf)
        parcel.writeInt(hpf)
        parcel.writeByte(if (zoom) 1 else 0)
        parcel.writeByte(if (isAutoFreeUp) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality and hash use all 13 properties, so two configs that encode to the same CBELT bytes
     * can still be unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SysConfig) return false

        if (channel != other.channel) return false
        if (channelTime != other.channelTime) return false
        if (isPacemaker != other.isPacemaker) return false
        if (breath != other.breath) return false
        if (pfnFilter != other.pfnFilter) return false
        if (isLossless != other.isLossless) return false
        if (storageMode != other.storageMode) return false
        if (btTransferMode != other.btTransferMode) return false
        if (dockTransferMode != other.dockTransferMode) return false
        if (lpf != other.lpf) return false
        if (hpf != other.hpf) return false
        if (zoom != other.zoom) return false
        if (isAutoFreeUp != other.isAutoFreeUp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = channel.hashCode()
        result = 31 * result + channelTime.hashCode()
        result = 31 * result + (if (isPacemaker) 1 else 0)
        result = 31 * result + breath.hashCode()
        result = 31 * result + pfnFilter.hashCode()
        result = 31 * result + (if (isLossless) 1 else 0)
        result = 31 * result + storageMode.hashCode()
        result = 31 * result + btTransferMode.hashCode()
        result = 31 * result + dockTransferMode.hashCode()
        result = 31 * result + lpf.hashCode()
        result = 31 * result + hpf.hashCode()
        result = 31 * result + (if (zoom) 1 else 0)
        result = 31 * result + (if (isAutoFreeUp) 1 else 0)
        return result
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up; it also holds the property value constants.
     */
    companion object CREATOR : Parcelable.Creator<SysConfig> {

        const val CHANNEL_OFF = 0
        const val CHANNEL_SINGLE = 1
        const val CHANNEL_TWIN = 2

        const val HPF_OFF = 0
        const val HPF_0_05HZ = 1
        const val HPF_0_56HZ = 2

        const val LPF_OFF = 0
        const val LPF_20HZ = 1
        const val LPF_40HZ = 2
        const val LPF_150HZ = 3

        const val FILTER_OFF = 0
        const val FILTER_50HZ = 1
        const val FILTER_60HZ = 2

        const val STORAGE_MODE_CONTINUOUS = 0
        const val STORAGE_MODE_SINGLE = 1

        const val BT_TRANSFER_MODE_ALL = 0
        const val BT_TRANSFER_MODE_ON_DEMAND = 1

        const val DOCK_TRANSFER_MODE_OFF = 0
        const val DOCK_TRANSFER_MODE_REAL_TIME = 1
        const val DOCK_TRANSFER_MODE_ON_DEMAND = 2

        override fun createFromParcel(parcel: Parcel): SysConfig {
            return SysConfig(parcel)
        }

        override fun newArray(size: Int): Array<SysConfig?> {
            return arrayOfNulls(size)
        }
    }
}
