package com.fentatec.animal.models.ble

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.ByteBuffer
import java.nio.ByteOrder

class RecordBytesTest {

    private fun buffer(bytes: ByteArray) = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder())

    @Test
    fun sysConfigPatchBitsBothWays() {
        val config = SysConfig(SysConfig.FILTER_60HZ).apply { channel = 2 }
        val bytes = config.toBytes(Parsable.PATCH)
        assertEquals(10, bytes.size)
        // channel in bits 0-3, mains filter 7-8, lpf 12-13, zoom 14; then the dock transfer mode in bits 3-4
        assertEquals(0x6102, buffer(bytes).short.toInt() and 0xFFFF)
        assertEquals(0x10, bytes[2].toInt())
        assertEquals(config, SysConfig().apply { parse(Parsable.PATCH, buffer(bytes)) }.copy(channelTime = 0))
    }

    @Test
    fun ecgHeadFileHeaderBothWays() {
        val head = EcgHead("321Patch", "SN-321-0001")
        val bytes = head.toBytes(3)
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
}
