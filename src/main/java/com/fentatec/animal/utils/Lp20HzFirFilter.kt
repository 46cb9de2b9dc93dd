package com.fentatec.animal.utils

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * 20 Hz low-pass FIR (windowed sinc, Hamming, 31 taps) for ECG sampled at 125 Hz.
 * Keeps the history of each lead between packets; init() clears it.
 */
object Lp20HzFirFilter {

    private const val SAMPLE_RATE = 125.0
    private const val CUTOFF = 20.0
    private const val TAPS = 31

    private val coefficients = DoubleArray(TAPS).also { h ->
        val fc = CUTOFF / SAMPLE_RATE
        val m = (TAPS - 1) / 2.0
        for (n in 0 until TAPS) {
            val x = n - m
            val sinc = if (x == 0.0) 2 * fc else sin(2 * PI * fc * x) / (PI * x)
            h[n] = sinc * (0.54 - 0.46 * cos(2 * PI * n / (TAPS - 1)))
        }
        val sum = h.sum()
        for (n in 0 until TAPS) h[n] /= sum
    }

    private val history = Array(2) { IntArray(TAPS) }
    private val filled = BooleanArray(2)
    private val position = IntArray(2)

    @Synchronized
    fun init() {
        for (lead in history.indices) {
            history[lead].fill(0)
            filled[lead] = false
            position[lead] = 0
        }
    }

    /** filters lead I and lead II of one packet */
    @Synchronized
    fun lp20HzFirFilter(lead1: IntArray, lead2: IntArray): Array<IntArray> =
        arrayOf(filter(lead1, 0), filter(lead2, 1))

    /** filters the single lead of one packet (311V) */
    @Synchronized
    fun lp20HzFirFilter(lead: IntArray): IntArray = filter(lead, 0)

    private fun filter(input: IntArray, lead: Int): IntArray {
        val line = history[lead]
        if (!filled[lead] && input.isNotEmpty()) {
            // start from a settled line so the first samples do not ramp up from zero
            line.fill(input[0])
            filled[lead] = true
        }
        val output = IntArray(input.size)
        var pos = position[lead]
        for (i in input.indices) {
            line[pos] = input[i]
            var acc = 0.0
            var k = pos
            for (c in coefficients) {
                acc += c * line[k]
                k = if (k == 0) TAPS - 1 else k - 1
            }
            output[i] = acc.roundToInt()
            pos = (pos + 1) % TAPS
        }
        position[lead] = pos
        return output
    }
}
