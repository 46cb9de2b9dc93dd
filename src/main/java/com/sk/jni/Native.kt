/*
 * Bundles the native QRS, compression, denoise and QTc algorithm objects behind one lazily created
 * singleton. Constructing it initializes the QRS and compression algorithms. initDenoise sets up
 * denoising, and release frees the denoise and QTc resources.
 */
package com.sk.jni

import com.fentatec.qrsjni.ScmQrs
import com.fentatec.starjni.EcgWaveDenoise
import com.fentatec.starjni.ScmMeasQtc

class Native {

    val scmQrs = ScmQrs()
    val skCmpWay = SkCmpWay()
    val ecgWaveDenoise = EcgWaveDenoise()
    val scmMeasQtc = ScmMeasQtc()

    init {
        val sta = scmQrs.StarcareAlgInit()
        println("Native - ScmQrs.init() = $sta")
        skCmpWay.SkCompAlgInit()
    }

    fun initDenoise(
        count: Int,
        denoiseEnable: Boolean,
    ) {
        val denoiseInit = ecgWaveDenoise.init(LPF_20HZ, count, denoiseEnable)
        println("Native - EcgWaveDenoise.init() = $denoiseInit")
        // Zero-filled buffers of count samples; each filter path runs once on them right after
        // init.
        val source = IntArray(count)
        val keep = IntArray(count)
        ecgWaveDenoise.DenoiseEcgWaveWithHighPassFilter(source, keep, source.size, 0)
        ecgWaveDenoise.DenoiseEcgWaveWithoutHighPassFilter(source, keep, source.size, 0)
    }

    fun release() {
        ecgWaveDenoise.Realse()
        scmMeasQtc.release()
    }

    companion object {

        @JvmStatic
        val instance: Native by lazy {
            Native()
        }

        /**
         * Low-pass filter modes passed to EcgWaveDenoise.init; initDenoise always uses LPF_20HZ.
         */
        const val LPF_OFF = 0
        const val LPF_20HZ = 1
        const val LPF_40HZ = 2

        /**
         * wave data bit 4 (QRS flag)
         */
        const val QRS = 0x10
    }
}
