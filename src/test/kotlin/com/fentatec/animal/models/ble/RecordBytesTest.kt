/*
 * Checks that SysConfig, EcgHead and EcgPack read back what they write in each layout. That covers
 * the PATCH and CBELT config bits, the format 3 file header and record, and the format 2 record,
 * whose samples after the first are increments. The last test checks that EcgPack.recodeFile keeps
 * the source when the target can't be written and removes it once it can.
 */
package com.fentatec.animal.models.ble

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files

class RecordBytesTest {

    private fun buffer(bytes: ByteArray) = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder())

    @Test
    fun sysConfigPatchBitsBothWays() {
        val config = SysConfig(SysConfig.FILTER_60HZ).apply { channel = 2 }
        val bytes = config.toBytes(Parsable.PATCH)
        assertEquals(10, bytes.size)
        // channel in bits 0-3, mains filter 7-8, lpf 12-13, zoom 14; then the dock transfer mode in bits 3-4
        assertEquals(0x6102, buffer(bytes).short.toInt() and 0xFFFF)
        // 0x6102 splits into channel 2 in bits 0-3, field value 2 in bits 7-8 and in bits 12-13,
        // and zoom set in bit 14; byte 2 is 0x10, so bits 3-4 hold 2.
        assertEquals(0x10, bytes[2].toInt())
        // channelTime is zeroed on the read copy before comparing, so whatever parse leaves there
        // stays out of the check.
        assertEquals(config, SysConfig().apply { parse(Parsable.PATCH, buffer(bytes)) }.copy(channelTime = 0))
    }

    @Test
    fun sysConfigBeltMainsFilterBothWays() {
        for (filter in listOf(SysConfig.FILTER_50HZ, SysConfig.FILTER_60HZ)) {
            val bytes = SysConfig(filter).toBytes(Parsable.CBELT)
            // Only the mains filter is compared for the CBELT layout.
            assertEquals(filter, SysConfig().apply { parse(Parsable.CBELT, buffer(bytes)) }.pfnFilter)
        }
    }

    @Test
    fun ecgHeadFileHeaderBothWays() {
        val head = EcgHead("321Patch", "SN-321-0001")
        val bytes = head.toBytes(3)
        // For a 321Patch head, format 3 gives a 512-byte header, 544-byte records and a sampling
        // rate of 125.
        assertEquals(512, bytes.size)
        assertEquals(544, head.ecgPackSize)
        assertEquals(125f, head.samplingRate)
        val read = EcgHead().apply { assertTrue(parse(3, buffer(bytes))) }
        assertEquals(head, read)
    }

    @Test
    fun ecgFileRecordIsReadBack() {
        val head = EcgHead("321Patch", "SN")
        val pack = EcgPack(head, id = 7, time = 1_700_000_000_000L, channelStatus = 3, heartRate = 120, heartRateValid = true)
        pack.pacing[9] = true
        // The samples run negative (channel 0 from -100, channel 1 down to 1 - channelLength), so
        // the record must keep their sign.
        for (i in 0 until head.channelLength) {
            pack.ecgsList[0][i] = i * 3 - 100
            pack.ecgsList[1][i] = -i
        }
        val bytes = pack.toBytes(3)
        assertEquals(head.ecgPackSize, bytes.size)

        val read = EcgPack(head).apply { parse(3, buffer(bytes)) }
        assertEquals(7, read.id)
        assertEquals(1_700_000_000_000L, read.time)
        assertEquals(120, read.heartRate)
        assertTrue(read.isHeartRateValid())
        assertTrue(read.pacing[9])
        assertEquals(1, read.pacing.count { it })
        assertArrayEquals(pack.ecgsList[0], read.ecgsList[0])
        assertArrayEquals(pack.ecgsList[1], read.ecgsList[1])
    }

    @Test
    fun aType2PackStartsFromAFullFirstSample() {
        val head = EcgHead("321Patch", "SN")
        // id, time, status, then 32 mask bytes all clear: every sample but the first is an increment
        val bytes = buffer(ByteArray(12 + 32 + 2 + head.channelLength - 1)).putInt(1).putInt(0).putInt(0).put(ByteArray(32)).putShort(100)
        while (bytes.hasRemaining()) bytes.put(1)
        val read = EcgPack(head).apply { parse(2, buffer(bytes.array())) }
        // Each increment byte adds 1 to the sample before it, so sample k reads 100 + k.
        assertEquals(listOf(100, 101, 100 + head.channelLength - 1), listOf(read.ecgsList[0][0], read.ecgsList[0][1], read.ecgsList[0].last()))
    }

    @Test
    fun recodingKeepsTheOldFileUntilItIsCopied() {
        val dir = Files.createTempDirectory("recode").toFile()
        val src = File(dir, "old.ecg").apply { writeBytes(ByteArray(0)) }
        val blocked = File(File(dir, "file").apply { writeText("") }, "new.ekg") // its folder is a file: it can't be written
        EcgPack.recodeFile("SN", src, blocked)
        assertTrue(src.exists())
        EcgPack.recodeFile("SN", src, File(dir, "new.ekg"))
        // The empty source yields 512 bytes, the header size seen in ecgHeadFileHeaderBothWays.
        assertEquals(listOf(false, 512L), listOf(src.exists(), File(dir, "new.ekg").length()))
    }
}
