/*
 * Converts a millisecond timestamp to and from the 32-bit packed clock value. pack splits the time
 * into calendar fields in the default time zone and shifts each field into its bit range, and
 * unpack reverses this. The 6-bit year covers only 2000 to 2063, and milliseconds are dropped.
 */
package com.fentatec.animal.models.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar

/**
 * The patch clock (SET_SYS_TIME 0x13 / SYS_TIME 0x83): the time packed as in the ECG frames
 * (bits 0-5 year-2000, 6-9 month, 10-14 day, 15-19 hour, 20-25 minute, 26-31 second)
 */
class SysTime(var time: Long = 0L) : Parsable {

    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        time = unpack(buffer.int)
        return true
    }

    override fun toBytes(type: Int): ByteArray =
        ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder()).putInt(pack(time)).array()

    override fun bytes(type: Int) = 4

    override fun toString() = "SysTime(time=$time)"

    companion object {
        @JvmStatic
        fun pack(time: Long): Int {
            val c = Calendar.getInstance().apply { timeInMillis = time }
            // Calendar months are 0-based, hence the +1 here and the -1 in unpack. Seconds sit in
            // bits 26-31, so any second of 32 or more sets bit 31 and makes the Int negative.
            return (c.get(Calendar.YEAR) - 2000) or ((c.get(Calendar.MONTH) + 1) shl 6) or
                (c.get(Calendar.DAY_OF_MONTH) shl 10) or (c.get(Calendar.HOUR_OF_DAY) shl 15) or
                (c.get(Calendar.MINUTE) shl 20) or (c.get(Calendar.SECOND) shl 26)
        }

        /**
         * The second uses ushr so the sign bit of a negative packed value is not carried in. For
         * example, second 45 packs as 45 shl 26, a negative Int, and ushr 26 gives 45 back.
         */
        @JvmStatic
        fun unpack(value: Int): Long = Calendar.getInstance().apply {
            set((value and 0x3F) + 2000, ((value shr 6) and 0xF) - 1, value shr 10 and 0x1F,
                value shr 15 and 0x1F, value shr 20 and 0x3F, value ushr 26)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
