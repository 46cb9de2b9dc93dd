/*
 * Round-trip test of the PATCH records: each record is filled with sample values, encoded with
 * toBytes, decoded by parse into a fresh blank instance and encoded again. A record passes when
 * its byte count equals bytes(PATCH), both encodings match byte for byte and both toString results
 * agree.
 */
package com.fentatec.animal.models.ble

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar

class BlePayloadTest {

    /** Writes [record], reads its bytes into [blank] and writes that again: the same bytes, the same values */
    private fun <T : Parsable> assertReadBack(record: T, blank: T) {
        val bytes = record.toBytes(Parsable.PATCH)
        assertEquals(record.bytes(Parsable.PATCH), bytes.size)
        blank.parse(Parsable.PATCH, ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()))
        // Comparing the re-encoded bytes covers every field toBytes writes without needing equals
        // on each record class; the class name labels which record failed.
        assertArrayEquals(record.javaClass.simpleName, bytes, blank.toBytes(Parsable.PATCH))
        assertEquals(record.toString(), blank.toString())
    }

    @Test
    fun eachPatchRecordIsReadBackFromItsBytes() {
        // Calendar months count from 0, so 2 is March; zeroing the milliseconds keeps the value
        // free of the moment the test runs.
        val time = Calendar.getInstance().apply { set(2026, 2, 4, 5, 6, 7); set(Calendar.MILLISECOND, 0) }.timeInMillis
        assertReadBack(Pet().apply { name = "Ann Lee"; gender = 1; ageY = 3; ageM = 2; weight = 20.5f; idCard = "ID9"; birthday = time }, Pet())
        assertReadBack(PExtend().apply {
            recordId = "1000"; doctor = "Dr. Vet"; patientId = "P7"; firstName = "Rex"; lastName = "L"; species = 2
            breeds = "Persian"; type = 1; checkType = 1; postcode = "10115"
        }, PExtend())
        assertReadBack(PHospital().apply { department = "Cardio"; sickbedNo = "B2"; patientNo = "P7"; staff = "Kim" }, PHospital())
        assertReadBack(PMedicine().apply { info = "Pimobendan" }, PMedicine())
        assertReadBack(PRemark().apply { info = "calm" }, PRemark())
        assertReadBack(PSampleTime().apply { hours = 72 }, PSampleTime())
        assertReadBack(PStartRecordTime().apply { this.time = time }, PStartRecordTime())
        assertReadBack(SysStatus().apply { battery = 3; channelStatus = 3; dock = 1; record = 1; storage = 1440; remain = 600 }, SysStatus())
        assertReadBack(SysVersion().apply { mcuVersion = "1.2.3"; bleVersion = "4.5.6" }, SysVersion())
        // SysTime takes its time through the constructor, unlike the other records, which are
        // filled by property.
        assertReadBack(SysTime(time), SysTime())
        assertReadBack(PContact().apply { phone = "5550123"; address = "1 Main St"; email = "ann@example.com" }, PContact())
    }
}
