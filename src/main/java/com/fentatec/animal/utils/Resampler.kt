package com.fentatec.animal.utils

object Resampler {

    /**
     * Linear interpolation of [src] to ratio x its length (ratio 4 takes 125 Hz to 500 Hz)
     */
    @JvmStatic
    fun resample(ratio: Float, src: IntArray): IntArray {
        val out = IntArray((src.size * ratio).toInt())
        for (i in out.indices) {
            val pos = i / ratio
            val j = pos.toInt().coerceAtMost(src.size - 1)
            val next = (j + 1).coerceAtMost(src.size - 1)
            out[i] = (src[j] + (src[next] - src[j]) * (pos - j)).toInt()
        }
        return out
    }
}
