/*
 * Checks the frame layout from Pack.bytes: 7F, a two-byte little-endian content length, the
 * command, the content, a checksum and F7. It also checks how Pack.Builder rebuilds frames from
 * chunks. The builder passes over garbage and bad frames, waits for the rest of a split frame and
 * queues complete packets for iterator().
 */
package com.fentatec.animal.models.ble

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class PackTest {

    private fun hex(s: String) = s.split(" ").map { it.toInt(16).toByte() }.toByteArray()

    private fun packs(builder: Pack.Builder) = builder.iterator().asSequence().toList()

    @Test
    fun framesCarryLengthCommandContentAndChecksum() {
        assertArrayEquals(hex("7F 00 00 19 19 F7"), Pack.bytes(0x19))
        // The checksum is the low byte of the command plus the content, without the length: 0x13 +
        // 1 + 2 = 0x16.
        assertArrayEquals(hex("7F 02 00 13 01 02 16 F7"), Pack.bytes(0x13, byteArrayOf(1, 2)))
        // the checksum wraps at 256
        assertArrayEquals(hex("7F 01 00 B0 60 10 F7"), Pack.bytes(0xB0.toByte(), byteArrayOf(0x60)))
    }

    @Test
    fun builderResyncsAfterGarbageAndJoinsSplitFrames() {
        val builder = Pack.Builder()
        val first = Pack.bytes(0x82.toByte(), byteArrayOf(4, 3, 0, 0))
        val second = Pack.bytes(0x89.toByte(), ByteArray(32) { it.toByte() })
        builder.append(hex("00 12 F7") + first + second.copyOfRange(0, 10))
        assertEquals(1, builder.size())
        builder.append(second.copyOfRange(10, second.size))

        val got = packs(builder)
        assertEquals(listOf(0x82.toByte(), 0x89.toByte()), got.map { it.cmd })
        assertArrayEquals(byteArrayOf(4, 3, 0, 0), got[0].content)
        assertEquals(32, got[1].contentLength.toInt())

        // read packets leave the queue through the iterator
        val i = builder.iterator()
        i.next(); i.remove()
        assertEquals(1, builder.size())
    }

    @Test
    fun builderDropsBadChecksumEndAndLength() {
        val builder = Pack.Builder()
        // Index 4 is the content byte, so zeroing it breaks the checksum; 7F FF 7F declares a
        // content length of 0x7FFF.
        val badSum = Pack.bytes(0x11, byteArrayOf(5)).also { it[4] = 0 }
        val badEnd = Pack.bytes(0x11, byteArrayOf(5)).also { it[it.size - 1] = 0 }
        val badLength = hex("7F FF 7F")
        builder.append(badSum + badEnd + badLength + Pack.bytes(0x24))
        assertEquals(listOf(0x24.toByte()), packs(builder).map { it.cmd })
    }
}
