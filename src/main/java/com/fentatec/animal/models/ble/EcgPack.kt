/*
 * Holds one ECG pack: per-channel sample arrays plus id, timestamp, status flags, pacing marks,
 * heart rate and QRS positions, filled from one of several binary layouts and written back in the
 * FILE layout. PATCH packets are decompressed natively, then their status bits and delta-coded
 * samples are unpacked; CBELT and FILE packets are read straight from the buffer. The head
 * supplies channel count, samples per channel and bytes per sample, so arrays sized at
 * construction must match the head used when parsing and serializing. analyse and denoise pass
 * samples to native routines, and recodeFile turns 300-byte legacy records into a head followed by
 * FILE packs.
 */
package com.fentatec.animal.models.ble

import com.fentatec.animal.utils.FileUtils
import com.fentatec.animal.utils.HeartRate
import com.fentatec.animal.utils.Resampler
import com.sk.jni.Native
import com.fentatec.qrsjni.QrsResult
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * ECG data pack
 *
 * Parses pack types 0x01, 0x02 and 0x03 and serializes to type 0x03.
 */
data class EcgPack(var head: EcgHead,
                   var id: Int = 0,
                   var time: Long = 0L,
                   var pacemaker: Boolean = false,
                   var channelStatus: Int = 0,
                   var event: Int = EVENT_NONE,
                   var pfnFilter: Int = FILTER_OFF,
                   var heartRate: Int = 0,
                   var heartRateValid: Boolean = false,
                   var scale: Int = 0,
                   var workoutType: Int = 0,
                   var pacing: BooleanArray = BooleanArray(head.channelLength),
                   var qrs: IntArray = intArrayOf(),
                   var ecgsList: Array<IntArray> = Array(head.channel) {IntArray(head.channelLength) } ): Parsable {

    // Builds an empty pack from a head alone; pacing gets channelLength entries and ecgsList gets
    // channel rows of channelLength zeros.
    constructor(head: EcgHead) : this(head, 0)

    /**
     * bytes of each pack
     */
    override fun bytes(type: Int): Int {
        // Only FILE packs have a size, taken from the head; any other type yields 0, which toBytes
        // treats as nothing to write.
        var size = 0
        when (type) {
            Parsable.FILE -> {
                size += head.ecgPackSize
            }
        }
        return size
    }

    /**
     * parse data from source bytes
     * @param type pack type
     * @param buffer bytes of the pack
     * @return true for type 3 packs
     */
    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        when (type) {
            Parsable.PATCH -> {
                // The top byte of the id word is masked off, so only the low 24 bits form the id.
                id = buffer.int and 0x00FFFFFF

                // Order matters: time consumes 5 bytes and status 3, leaving the compressed sample
                // block as the remainder.
                parseTime(buffer)
                parseStatus(buffer)

                workoutType = 0

                if (buffer.hasRemaining()) {
                    val data = ByteArray(buffer.remaining())
                    buffer.get(data)
                    // If decompression fails, samples keep their previous values while the header
                    // fields above are already updated.
                    decode(data)?.let {
                        val ecgData = ByteBuffer.wrap(it).order(ByteOrder.nativeOrder())
                        parseEcg(ecgData)
                    }
                }

                // PATCH packs report false even when samples were decoded.
                return false
            }
            Parsable.CBELT -> {
                id = buffer.int
                // seconds since 2020-01-01 00:00 UTC+8
                time = 1577779200000L + 1000 * buffer.int.toLong()
                pacemaker = false
                // One status word packs several fields. For example, 0x00400F20 gives
                // channelStatus 0, filter code 1 (FILTER_50HZ), heart rate 30, workout type 0 and
                // the validity bit set.
                val status = buffer.int
                channelStatus = status and 0x7
                event = if ((status shr 3) and 0x1 == 1) EVENT_PAT else EVENT_NONE
                pfnFilter = when ((status shr 5) and 0x3) {
                    0 -> FILTER_OFF
                    1 -> FILTER_50HZ
                    else -> FILTER_60HZ
                }
                //heartRate
                heartRate = status shr 7 and 0x1FF
                //workoutType
                workoutType = status shr 16 and 0x1F
                //heartRateValid
                heartRateValid = status shr 22 and 0x1 == 1

                // The 32 mask bytes give 256 flags, one per sample, taken from the least
                // significant bit up; positions at or beyond channelLength are skipped without
                // reading data.
                val size = 32
                val diff = ByteArray(size)
                buffer.get(diff)
                var k = 0
                for (i in 0 until size) {
                    for (j in 0..7) {
                        if (k >= head.channelLength) continue
                        // The first sample and any sample with its flag set are read as a full
                        // 16-bit value; the rest add a signed byte to the previous sample, so
                        // decoding must run in order. Only channel 0 is filled.
                        if (k == 0 || (diff[i].toInt() shr j) and 0x1 == 1) {
                            // full 2 bytes
                            ecgsList[0][k] = buffer.short.toInt()
                        } else {
                            // increment 1 byte
                            ecgsList[0][k] = ecgsList[0][k - 1] + buffer.get()
                        }
                        k++
                    }
                }
            }
            Parsable.FILE -> {
                id = buffer.int
                time = buffer.long
                // Only bit 0 of the pacemaker byte is used.
                pacemaker = (buffer.get().toInt() and 0x01) == 1
                channelStatus = buffer.short.toInt()
                event = buffer.get().toInt()
                pfnFilter = buffer.get().toInt()
                heartRate = buffer.short.toInt()
                // The FILE layout stores no validity flag, so it is recomputed from the rate;
                // toBytes writes 0 for invalid rates.
                heartRateValid = HeartRate.isValid(heartRate)
                workoutType = buffer.get().toInt()
                //reserved
                buffer.get(ByteArray(8))
                //pacing
                val pacingSize = ceil(head.channelLength / 8.0).toInt()
                // Pacing bits are packed eight per byte, rounded up: 250 samples need 32 bytes,
                // and the top 6 bits of the last byte are ignored.
                val pacingData = ByteArray(pacingSize)
                buffer.get(pacingData)
                var k = 0
                for (i in 0 until pacingSize) {
                    for (j in 0..7) {
                        if (k >= head.channelLength) continue
                        pacing[k] = (pacingData[i].toInt() shr j) and 0x1 == 1
                        k++
                    }
                }

                // Samples are stored channel by channel; any ecgBytes other than 1 or 2 is read as
                // a 4-byte int.
                for (i in 0 until head.channel) {
                    for (j in 0 until head.channelLength) {
                        when (head.ecgBytes) {
                            1 -> ecgsList[i][j] = buffer.get().toInt()
                            2 -> ecgsList[i][j] = buffer.short.toInt()
                            else -> ecgsList[i][j] = buffer.int
                        }
                    }
                }
                // FILE is the only type that returns true here.
                return true
            }
            else -> return false
        }
        // Reached only after the CBELT branch, so CBELT packs also report false.
        return false
    }

    // Reads the legacy record: the same id, time and status header as PATCH, then 16 pacing bytes,
    // then uncompressed 16-bit channel 0 samples. Always returns true.
    fun parseOldFile(buffer: ByteBuffer): Boolean {
        id = buffer.int and 0x00FFFFFF

        parseTime(buffer)
        parseStatus(buffer)

        workoutType = 0

        var k = 0
        val pacingData = ByteArray(16)
        buffer.get(pacingData)
        for (i in pacingData.indices) {
            for (j in 0..7) {
                if (k >= head.channelLength)
                    continue
                pacing[k] = pacingData[i].toInt().shr(j).and(0x1) == 1

                // Sample reads are interleaved with pacing bits, so at most 128 samples are read
                // even if channelLength is larger.
                ecgsList[0][k] = buffer.short.toInt()
                k++
            }
        }

        return true
    }

    // Variant of the PATCH path whose decompressed block carries only channel 0. Returns true for
    // PATCH even if decompression fails, and false for any other type.
    fun parse311V(type: Int, buffer: ByteBuffer): Boolean {
        when (type) {
            Parsable.PATCH -> {
                // 0x01 [Pkg ID][Time][Status] + [PkgData with compression]
                id = buffer.int and 0x00FFFFFF

                parseTime(buffer)
                parseStatus(buffer)

                workoutType = 0

                if (buffer.hasRemaining()) {
                    val data = ByteArray(buffer.remaining())
                    buffer.get(data)
                    decode(data)?.let {
                        val ecgData = ByteBuffer.wrap(it).order(ByteOrder.nativeOrder())
                        parse311vEcg(ecgData)
                    }
                }
            }
            else -> return false
        }
        return true
    }

    private fun decode(data: ByteArray): ByteArray? {
        // The native call takes the input length as a short, so empty input or input longer than
        // Short.MAX_VALUE is rejected up front.
        if (data.isEmpty() || data.size > Short.MAX_VALUE) {
            return null
        }
        val buffer = ByteArray(MAX_LENGTH)
        val outputSize = Native.instance.skCmpWay
            .SkUncmpAlgPrc(data, data.size.toShort(), buffer, MAX_LENGTH.toShort()).toInt()
        // Output is capped at MAX_LENGTH (500) bytes; a non-positive result or one above the cap
        // counts as failure.
        return if (outputSize > 0 && outputSize <= MAX_LENGTH) {
            // Only outputSize bytes are copied, so the wrapped buffer ends exactly at the decoded
            // data.
            ByteArray(outputSize).also { buffer.copyInto(it, 0, 0, outputSize) }
        } else {
            null
        }
    }

    // Device time is a 32-bit bit field plus a millisecond byte: bits 0-5 are the year offset from
    // 2000, 6-9 the 1-based month (hence the -1 for Calendar), 10-14 the day, 15-19 the hour,
    // 20-25 the minute and 26-31 the second.
    private fun parseTime(buffer: ByteBuffer) {
        val timeInt = buffer.int
        val ms = buffer.get()

        // Calendar.getInstance starts at the current time in the default zone; every field down to
        // milliseconds is overwritten, but the zone still shapes the resulting millis.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, (timeInt and 0x3F) + 2000)
        calendar.set(Calendar.MONTH, ((timeInt shr 6) and 0xF) - 1)
        calendar.set(Calendar.DAY_OF_MONTH, timeInt shr 10 and 0x1F)
        calendar.set(Calendar.HOUR_OF_DAY, timeInt shr 15 and 0x1F)
        calendar.set(Calendar.MINUTE, timeInt shr 20 and 0x3F)
        calendar.set(Calendar.SECOND, timeInt ushr 26)
        calendar.set(Calendar.MILLISECOND, ms.toInt())
        time = calendar.timeInMillis
    }

    // Reads one status byte and a 16-bit extension. Channel status takes bits 0-1, so its largest
    // value, 3, is what isChannelOff checks.
    private fun parseStatus(buffer: ByteBuffer) {
        val status = buffer.get().toInt()
        channelStatus = status and 0x3
        event = if ((status shr 2) and 0x1 == 1) EVENT_PAT else EVENT_NONE
        pacemaker = (status shr 3) and 0x1 == 1
        pfnFilter = when ((status shr 4) and 0x3) {
            0 -> FILTER_OFF
            1 -> FILTER_50HZ
            else -> FILTER_60HZ
        }
        scale = (status shr 7) and 0x1

        val scaleEx = buffer.short.toInt()
        // Bit 7 of the byte is the low bit of scale and bits 0-1 of the extension are bits 1-2,
        // giving 0..7. For example, byte 0x80 with extension 0x0001 gives 1 + 2 = 3.
        scale += (scaleEx and 0x3) shl 1
        heartRate = scaleEx shr 2 and 0x1FF
        heartRateValid = scaleEx shr 11 and 0x1 == 1
    }

    // The decompressed layout is 16 pacing bytes, two 16-byte increment masks, a 155-byte channel
    // 0 block, then channel 1 data. Each channel follows the full-short or byte-delta rule under
    // its own mask, for up to 128 samples, and ecgsList needs at least two rows.
    private fun parseEcg(buffer: ByteBuffer) {
        val pacingData = ByteArray(16)
        val dataIncMask = ByteArray(16)
        val dataIncMask1 = ByteArray(16)
        buffer.get(pacingData)
        buffer.get(dataIncMask)
        buffer.get(dataIncMask1)

        // channel 0 is read from a fixed 155-byte block, channel 1 from the rest of the buffer
        val ecgBuffer = ByteBuffer.wrap(ByteArray(155)).order(ByteOrder.nativeOrder())
        buffer.get(ecgBuffer.array())

        var k = 0
        // Scale 1..4 selects a power-of-two gain applied after decoding; 0 or anything above 4
        // leaves samples unchanged. For example, scale 3 turns a decoded 100 into 800.
        val multiplier = when (scale) {
            1 -> 2
            2 -> 4
            3 -> 8
            4 -> 16
            else -> 1
        }
        for (i in pacingData.indices) {
            for (j in 0..7) {
                if (k >= head.channelLength)
                    continue
                pacing[k] = pacingData[i].toInt().shr(j).and(0x1) == 1

                if (k == 0 || dataIncMask[i].toInt().shr(j).and(0x1) == 1) {
                    ecgsList[0][k] = ecgBuffer.short.toInt()
                } else {
                    ecgsList[0][k] = ecgsList[0][k - 1] + ecgBuffer.get()
                }

                if (k == 0 || dataIncMask1[i].toInt().shr(j).and(0x1) == 1) {
                    ecgsList[1][k] = buffer.short.toInt()
                } else {
                    ecgsList[1][k] = ecgsList[1][k - 1] + buffer.get()
                }
                k++
            }
        }
        // The gain covers every index of both rows, including entries past the decoded samples.
        if (multiplier != 1) {
            for (idx in ecgsList[0].indices) {
                ecgsList[0][idx] *= multiplier
                ecgsList[1][idx] *= multiplier
            }
        }
    }

    // Same decoding as parseEcg with a single mask; channel 0 is read from the whole remainder
    // instead of a fixed block, and only row 0 is scaled.
    private fun parse311vEcg(buffer: ByteBuffer) {
        val pacingData = ByteArray(16)
        val dataIncMask = ByteArray(16)
        buffer.get(pacingData)
        buffer.get(dataIncMask)

        val ecgBuffer = ByteBuffer.wrap(ByteArray(buffer.remaining())).order(ByteOrder.nativeOrder())
        buffer.get(ecgBuffer.array())

        var k = 0
        val multiplier = when (scale) {
            1 -> 2
            2 -> 4
            3 -> 8
            4 -> 16
            else -> 1
        }
        for (i in pacingData.indices) {
            for (j in 0..7) {
                if (k >= head.channelLength)
                    continue
                pacing[k] = pacingData[i].toInt().shr(j).and(0x1) == 1

                if (k == 0 || dataIncMask[i].toInt().shr(j).and(0x1) == 1) {
                    ecgsList[0][k] = ecgBuffer.short.toInt()
                } else {
                    ecgsList[0][k] = ecgsList[0][k - 1] + ecgBuffer.get()
                }
                k++
            }
        }
        if (multiplier != 1) {
            for (idx in ecgsList[0].indices) {
                ecgsList[0][idx] *= multiplier
            }
        }
    }

    /**
     * serialize pack to bytes
     * @param type pack type
     * @return bytes of pack
     */
    override fun toBytes(type: Int): ByteArray {
        val size = bytes(type)
        val buffer: ByteBuffer
        // A zero size from bytes means the type has no layout, so an empty array is returned.
        if (size > 0) {
            when (type) {
                Parsable.FILE -> {
                    buffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder())
                    buffer.putInt(id)
                    buffer.putLong(time)
                    buffer.put((if (pacemaker) 1 else 0).toByte())
                    buffer.putShort(channelStatus.toShort())
                    buffer.put(event.toByte())
                    buffer.put(pfnFilter.toByte())
                    // Writes 0 unless both the stored flag and HeartRate.isValid accept the rate.
                    if (isHeartRateValid())
                        buffer.putShort(heartRate.toShort())
                    else
                        buffer.putShort(0)

                    // The workout byte plus 8 zero bytes match the 8 reserved bytes that parse
                    // skips.
                    buffer.put(workoutType.toByte())
                    buffer.put(0)
                    buffer.put(0)
                    buffer.put(ByteArray(6))

                    // This is the inverse of the parse packing: pacing[9] set turns on bit 1 of
                    // byte 1.
                    val pacingData = ByteArray(ceil(1.0 * head.channelLength / 8).toInt())
                    for (i in 0 until pacing.size) {
                        if (pacing[i]) {
                            val byteIndex = i / 8
                            pacingData[byteIndex] = (pacingData[byteIndex].toInt().or(1.shl(i % 8))).toByte()
                        }
                    }
                    buffer.put(pacingData)
                    for (i in 0 until head.channel) {
                        for (j in 0 until head.channelLength) {
                            when {
                                // Narrowing keeps only the low 8 or 16 bits, so values outside the
                                // chosen width change.
                                head.ecgBytes == 1 -> buffer.put(ecgsList[i][j].toByte())
                                head.ecgBytes == 2 -> buffer.putShort(ecgsList[i][j].toShort())
                                else -> buffer.putInt(ecgsList[i][j])
                            }
                        }
                    }

                    return buffer.array()
                }
                else -> return ByteArray(0)
            }
        }
        return ByteArray(0)
    }

    // Runs native QRS detection on channel 1 for PATCH2 heads, otherwise on channel 0. The
    // resample factor is 500 divided by the channel 0 length, for example 2.0 for 250 samples.
    fun analyse(): EcgPack {
        val srcFreq = 500.0f
        val originalECG = if (head.sourceType == DeviceType.PATCH2) ecgsList[1] else ecgsList[0]
        /* Resample to 500Hz. */
        val resampleECG = Resampler.resample(srcFreq / ecgsList[0].size, originalECG)
        val srcECG = ShortArray(resampleECG.size)
        for (i in resampleECG.indices) {
            srcECG[i] = resampleECG[i].toShort()
        }

        val resamplePacing = IntArray(resampleECG.size)
        for (i in pacing.indices) {
            // Each pacing flag lands at its index scaled by the factor (flag i at 2i when the
            // factor is 2); gaps stay 0.
            resamplePacing[(i * (srcFreq / ecgsList[0].size)).toInt()] = if (pacing[i]) 1 else 0
        }

        val scmQrsResult = QrsResult()
        Native.instance.scmQrs.StarcareAlgAnalysis(srcECG, srcECG.size, resamplePacing, scmQrsResult)

        // The heart rate is replaced by the native result, and validity is recomputed before
        // returning.
        heartRate = scmQrsResult.m_nHr
        qrs = IntArray(scmQrsResult.m_nQrsNum)

        for (i in 0 until scmQrsResult.m_nQrsNum) {
            // Delays are turned back into original-sample units and counted from the end of the
            // pack: with 250 samples, a delay of 102 gives 102 / 1.02 / 2 = 50, so the QRS index
            // is 200.
            val delayNum = scmQrsResult.m_nQrsDelay[i].toFloat() / 1.02f / (srcFreq / ecgsList[0].size)
            qrs[i] = ecgsList[0].size - delayNum.roundToInt()
        }
        heartRateValid = HeartRate.isValid(heartRate)
        return this
    }

    // Like analyse, but each sample is first scaled by freq, and delays become indices without the
    // 1.02 divisor and without counting from the end: with 250 samples, a delay of 100 gives 50.
    fun analyse(freq: Float): EcgPack {
        val srcFreq = 500.0f
        val sourceECG = if (head.sourceType == DeviceType.PATCH2) ecgsList[1] else ecgsList[0]
        val originalECG = IntArray(ecgsList[0].size)
        for (i in sourceECG.indices) {
            // toInt truncates toward zero after scaling.
            originalECG[i] = (sourceECG[i] * freq).toInt()
        }

        /* Resample to 500Hz. */
        val resampleECG = Resampler.resample(srcFreq / ecgsList[0].size, originalECG)
        val srcECG = ShortArray(resampleECG.size)
        for (i in resampleECG.indices) {
            srcECG[i] = resampleECG[i].toShort()
        }

        val resamplePacing = IntArray(resampleECG.size)
        for (i in pacing.indices) {
            resamplePacing[(i * (srcFreq / ecgsList[0].size)).toInt()] = if (pacing[i]) 1 else 0
        }

        val scmQrsResult = QrsResult()
        Native.instance.scmQrs.StarcareAlgAnalysis(srcECG, srcECG.size, resamplePacing, scmQrsResult)

        heartRate = scmQrsResult.m_nHr
        qrs = IntArray(scmQrsResult.m_nQrsNum)

        for (i in 0 until scmQrsResult.m_nQrsNum) {
            qrs[i] = (scmQrsResult.m_nQrsDelay[i].toFloat() / (srcFreq / originalECG.size)).roundToInt()
        }
        heartRateValid = HeartRate.isValid(heartRate)
        return this
    }

    fun denoise(withHPF: Boolean): EcgPack {
        // A deep copy is made first because the native denoiser writes into the copy's channel 0;
        // other channels are carried over unchanged.
        val denoiseEcgPack = EcgPack(this)
        if (withHPF) {
            Native.instance.ecgWaveDenoise.DenoiseEcgWaveWithHighPassFilter(ecgsList[0], denoiseEcgPack.ecgsList[0], head.channelLength, 0)
        } else {
            Native.instance.ecgWaveDenoise.DenoiseEcgWaveWithoutHighPassFilter(ecgsList[0], denoiseEcgPack.ecgsList[0], head.channelLength, 0)
        }
        return denoiseEcgPack
    }

    // Copies pacing, qrs and each channel row, but shares head. Rows start at head defaults and
    // are then replaced, so pack.ecgsList must not have more rows than head.channel.
    constructor(pack: EcgPack) :
        this(pack.head, pack.id, pack.time, pack.pacemaker, pack.channelStatus,
            pack.event, pack.pfnFilter, pack.heartRate, pack.heartRateValid, pack.scale, pack.workoutType, pack.pacing.copyOf(), pack.qrs.copyOf()) {
        for (i in pack.ecgsList.indices) {
            ecgsList[i] = pack.ecgsList[i].copyOf()
        }
    }

    val isChannelOff: Boolean
        get() = channelStatus == 3

    // Both the stored flag and the range check must pass.
    fun isHeartRateValid() = heartRateValid && HeartRate.isValid(heartRate)

    override fun toString(): String {
        return "EcgPack(id=$id, time=$time, pacemaker=$pacemaker, event=$event, pfnFilter=$pfnFilter, heartRate=$heartRate, heartRateValid=$heartRateValid, isChannelOff=$isChannelOff,channelStatus=$channelStatus)"
    }

    companion object {
        /**
         * Size of one legacy record read by recodeFile.
         */
        const val PACK_SIZE = 300
        private const val MAX_LENGTH = 500
        const val EVENT_NONE = 0
        const val EVENT_PAT = 1
        const val FILTER_OFF = 0
        const val FILTER_50HZ = 50
        const val FILTER_60HZ = 60

        @JvmStatic
        fun recodeFile(sourceName: String, src: File, dest: File) {
            var `is`: FileInputStream? = null
            var os: FileOutputStream? = null
            try {
                `is` = FileInputStream(src)
                FileUtils.ensureParent(dest)
                os = FileOutputStream(dest)
                val head = EcgHead(DeviceType.PATCH2, sourceName)
                val headBytes = head.toBytes(Parsable.FILE)
                os.write(headBytes)

                var buffer = ByteArray(PACK_SIZE)
                while (`is`.read(buffer) == PACK_SIZE) {
                    // A fresh pack is used for each record, so samples that parseOldFile does not
                    // reach stay zero instead of carrying over from the previous record.
                    val ecgPack = EcgPack(head)
                    val byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder())
                    ecgPack.parseOldFile(byteBuffer)
                    os.write(ecgPack.toBytes(Parsable.FILE))
                }
                src.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                FileUtils.closeQuietly(os)
                FileUtils.closeQuietly(`is`)
            }
        }
    }
}
