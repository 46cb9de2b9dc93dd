/*
 * Holds the header of an ECG file: format version, device type and serial, channel count, ADU,
 * samples per channel, channel time and bytes per sample. It reads and writes that header as a
 * fixed 512-byte block, but only for Parsable.FILE. It also passes through Android Parcels field
 * by field. samplingRate and ecgPackSize derive per-packet figures from the channel fields.
 */
package com.fentatec.animal.models.ble

import com.fentatec.animal.utils.ByteConverter
import android.os.Parcel
import android.os.Parcelable
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class EcgHead(var version: Int = 1,
                   var sourceType: String? = null,
                   var sourceSN: String? = null,
                   var channel: Int = 0,
                   var adu: Int = 0,
                   var channelLength: Int = 0,
                   var channelTime: Int = 0,
                   var ecgBytes: Int = 0) : Parsable, Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing either order on
     * its own silently swaps values.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt())

    /**
     * Fills channel settings from the device type. For ET-Check or any other string, the numeric
     * fields stay 0 and version stays 1.
     */
    constructor(sourceType: String?, sourceSN: String?) : this(1, sourceType, sourceSN) {
        if (DeviceType.PATCH == sourceType) {
            channel = 1
            adu = 200
            channelLength = PATCH_CHANNEL_LENGTH  // 25 * 5
            channelTime = 1000
            ecgBytes = 2
        } else if (DeviceType.PATCH2 == sourceType) {
            channel = 2
            adu = 200
            channelLength = PATCH_CHANNEL_LENGTH // 25 * 5
            channelTime = 1000
            ecgBytes = 2
        } else if (DeviceType.CBELT == sourceType) {
            channel = 1
            adu = 200
            channelLength = CBELT_CHANNEL_LENGTH // 250
            channelTime = 1000
            ecgBytes = 2
        }
    }

    /**
     * Reads 76 bytes of fields and then skips the rest, so the buffer advances by exactly
     * FILE_BYTES. Byte order is whatever the caller set on the buffer. Fewer than 512 remaining
     * bytes throws BufferUnderflowException. Any other type returns false without reading.
     */
    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        if (type == Parsable.FILE) {
            version = buffer.int
            var temp = ByteArray(16)
            buffer[temp]
            sourceType = ByteConverter.bytesToString(temp)
            temp = ByteArray(32)
            buffer[temp]
            sourceSN = ByteConverter.bytesToString(temp)
            channel = buffer.int
            adu = buffer.int
            channelLength = buffer.int
            channelTime = buffer.int
            ecgBytes = buffer.int
            // The fields take 512 − 76 bytes less than the block, which leaves 436 bytes of
            // padding to consume.
            temp = ByteArray(FILE_BYTES - (4 + 16 + 32 + 4 + 4 + 4 + 4 + 4))
            buffer[temp]
            return true
        }
        return false
    }

    override fun toBytes(type: Int): ByteArray {
        val length = bytes(type)
        if (length > 0 && type == Parsable.FILE) {
            // Bytes after the 76 written ones stay zero, so the returned array is always 512 long.
            val buffer = ByteBuffer.allocate(length).order(ByteOrder.nativeOrder())
            buffer.putInt(version)
            // The UTF-8 bytes are cut or zero-padded to exactly 16. A null or empty value becomes
            // 16 zeros; the serial below gets the same treatment at 32.
            buffer.put(if (sourceType.isNullOrEmpty()) ByteArray(16) else java.util.Arrays.copyOf(
                (sourceType)!!.encodeToByteArray(), 16))
            buffer.put(if (sourceSN.isNullOrEmpty()) ByteArray(32) else java.util.Arrays.copyOf(
                (sourceSN)!!.encodeToByteArray(), 32))
            buffer.putInt(channel)
            buffer.putInt(adu)
            buffer.putInt(channelLength)
            buffer.putInt(channelTime)
            buffer.putInt(ecgBytes)
            return buffer.array()
        }
        return ByteArray(0)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(version)
        dest.writeString(sourceType)
        dest.writeString(sourceSN)
        dest.writeInt(channel)
        dest.writeInt(adu)
        dest.writeInt(channelLength)
        dest.writeInt(channelTime)
        dest.writeInt(ecgBytes)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun bytes(type: Int): Int {
        return if (type == Parsable.FILE) FILE_BYTES else 0
    }

    /**
     * Samples per second. C-Belt gives 250 / (1000 / 1000f) = 250, and the patches give 125. A
     * channelTime of 0 yields Infinity, or NaN when channelLength is also 0.
     */
    val samplingRate: Float
        get() = channelLength / (channelTime / 1000f)
    /**
     * Computed as 4 + channel·channelLength·ecgBytes + ceil(channelLength / 8) + 16 + 8. For
     * C-Belt that is 4 + 500 + 32 + 16 + 8 = 560; for 321Patch it is 4 + 500 + 16 + 16 + 8 = 544.
     */
    val ecgPackSize: Int
        get() {
            var result = 4
            result += channel * channelLength * ecgBytes //每导联数据长度
            val channelLengthBytes = Math.ceil(channelLength / 8.toDouble())
            result += channelLengthBytes.toInt()
            //补位
            result += 16
            //结尾
            result += 8
            return result
        }

    /**
     * Named CREATOR so Android's Parcelable lookup can find it. It also holds the size constants
     * used by parse, toBytes and the type constructor.
     */
    companion object CREATOR : Parcelable.Creator<EcgHead> {
        const val FILE_BYTES = 512
        const val CBELT_CHANNEL_LENGTH = 250
        const val PATCH_CHANNEL_LENGTH = 125

        override fun createFromParcel(parcel: Parcel): EcgHead {
            return EcgHead(parcel)
        }

        override fun newArray(size: Int): Array<EcgHead?> {
            return arrayOfNulls(size)
        }
    }
}
