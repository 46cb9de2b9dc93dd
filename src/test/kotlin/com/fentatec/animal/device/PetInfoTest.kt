/*
 * Runs the pet information form end to end against a simulated ECG patch and a fake server, using
 * Robolectric shadows. Each test connects a patch through the scan screen, fills in or picks a
 * pet, and saves. It then checks what the server stored, which command bytes the patch received,
 * and which screen opened next. Helpers chain on AppHost: form opens the form, fill types every
 * field, and pick and choose drive the wheel pickers with synthetic drags. sent, record, values
 * and suggestions read back the patch commands, the newest server record, the field texts and the
 * breed popup. Server and patch state is changed between clicks, so each assertion depends on the
 * order of the steps before it.
 */
package com.fentatec.animal.device

import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.fentatec.animal.AppHost
import com.fentatec.animal.AppTest
import com.fentatec.animal.R
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.models.ble.PCmd
import com.fentatec.animal.ui.activity.DynamicEcgActivity
import com.fentatec.animal.ui.activity.EcgMeasureActivity
import com.fentatec.animal.ui.activity.HomeActivity
import com.fentatec.animal.ui.activity.PetInfoActivity
import com.fentatec.animal.ui.activity.PetListActivity
import com.fentatec.animal.ui.adapter.BreedsAdapter
import com.fentatec.animal.utils.DialogV3Util
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import simulator.EcgPatch

class PetInfoTest : AppTest() {

    /** Logged in, the scan screen for [mode] connects [patch] and opens the form */
    private fun form(mode: String, patch: EcgPatch) = scanAndTap(patch, mode).apply { until(PetInfoActivity::class.java) }

    /** Drags the picker's wheels to [items], then confirms */
    private fun AppHost.choose(vararg items: Int): AppHost {
        // Index 0 drives wheelView and every later index drives wheelView2, so only the first two
        // items can reach distinct wheels.
        items.forEachIndexed { i, item ->
            val wheel = view<WheelView>(if (i == 0) "wheelView" else "wheelView2")
            // The drag assumes each item is 40 dp tall. Moving from item 0 to item 3 at density 1
            // gives dy = (0 - 3) * 40 = -120 px, an upward drag; a positive dy drags back toward
            // lower items.
            val dy = (wheel.currentItem - item) * 40 * app.resources.displayMetrics.density
            // A down at y 0, then a move and an up both at dy, make one gesture that ends where it
            // moved to.
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy))
                // All three events carry time 0 and x 0, so only the vertical offset changes
                // between them.
                wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
        }
        // Confirming closes the picker and puts the chosen items into the form, as the later Corgi
        // check shows; the host is returned for chaining.
        return click("tv_confirm")
    }

    /**
     * The row tap opens its picker. For example, pick("cl_age_item", 3, 2) sets the first wheel to
     * 3 and the second to 2, which the form shows as "3 y 2 m".
     */
    private fun AppHost.pick(row: String, vararg items: Int) = click(row).choose(*items)

    /** Rex, a dog of 3 years 2 months, male, 20 kg, of Ann Lee */
    private fun AppHost.fill(breed: String = "Beagle") = type("et_pet_name", "Rex").pick("cl_category_item", 0)
        .type("et_pet_type", breed).pick("cl_age_item", 3, 2).pick("cl_sex_item", 1).type("et_pet_weight", "20.0")
        .type("et_pet_no", "P7").type("et_dept", "Cardio").type("et_bed_no", "B2").type("et_user_firstname", "Ann")
        .type("et_user_lastname", "Lee").type("et_phone", "5550123").type("et_primaryPhysician", "Dr. Vet")

    /**
     * Masking with 0xFF turns command bytes of 0x80 and above into positive ints, so they compare
     * with hex literals such as 0x4F.
     */
    private fun sent(patch: EcgPatch) = patch.received.map { it.cmd.toInt() and 0xFF }

    /**
     * Reads the named fields of the last record in the server's map as strings, in the order
     * asked; it fails when the server holds no record.
     */
    private fun record(vararg names: String) = server.records.values.last().let { r -> names.map { r[it].asString } }

    /** The texts of the form's fields [ids] */
    private fun AppHost.values(vararg ids: String) = ids.map { activity.findViewById<TextView>(app.resources.getIdentifier(it, "id", app.packageName)).text.toString() }

    /**
     * Returns an empty list when no popup exists or the latest one is dismissed; tests use that to
     * assert that no breed suggestions are shown.
     */
    private fun AppHost.suggestions(): List<String> {
        val popup = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing } ?: return emptyList()
        // The cast expects the popup's RecyclerView to be backed by BreedsAdapter; data is its
        // current suggestion list.
        return (popup.contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter as BreedsAdapter).data
    }

    /**
     * A supported duration of 2 limits the sample-time wheel to two items, and a nonzero remain
     * makes the save ask to erase. After the erase is confirmed, the server record, the patch's
     * command sequence and every block written to the patch are checked.
     */
    @Test
    fun dynamicSaveCreatesTheRecordErasesThePatchAndWritesThePetToIt() {
        server.accounts.getValue("demo").reportSupportedDuration = 2
        val patch = EcgPatch.install()
        patch.remain = 100 // it holds an old recording
        val host = form("DYNAMIC", patch).fill().click("cl_sample_time")
        assertEquals(2, host.view<WheelView>("wheelView").adapter.itemsCount) // 24 and 48 hours
        // Item 1 of the two-item wheel is 48 hours, as the sampleTime checks below confirm.
        host.choose(1).click("tv_save")
        host.until(what = "the erase question") { texts().contains("The device holds a recording. Erase it?") }
        host.click("tv_confirm")
        val screen = host.until(DynamicEcgActivity::class.java)

        // single() also proves that exactly one record was created.
        val id = server.records.keys.single()
        assertEquals(listOf("1", "2", "2", patch.name, "60"), record("recordMode", "wearDuration", "leadsNumber", "deviceSn", "powerFrequency"))
        val steps = listOf(0x11, 0x1A, 0x11, 0x36, 0x38, 0x40, 0x42, 0x46, 0x48, 0x4A, 0x44, 0x4F)
        // Commands before the first 0x11 are dropped, so the check covers exactly the twelve
        // commands from there on; 0x11 occurs twice in that run.
        assertEquals(steps, sent(patch).dropWhile { it != 0x11 }.take(12))
        // remain was set to 100 before the save and ends equal to storage after the erase.
        assertEquals(patch.storage, patch.remain)
        // Only the text before ", birthday" is compared, so the written birthday does not enter
        // the check. The owner's full name goes into Pet.name, while the pet's own name goes into
        // PExtend.firstName.
        assertEquals("Pet(name=Ann Lee, gender=1, ageY=3, ageM=2, weight=20.0", patch.pet.toString().substringBefore(", birthday"))
        assertEquals("PExtend(recordId=$id, firstName=Rex, species=1, breeds=Beagle, checkType=0)", patch.extend.toString())
        assertEquals("PHospital(department=Cardio, sickbedNo=B2, patientNo=P7)", patch.hospital.toString())
        assertEquals(listOf(48, "5550123", 1), listOf(patch.sampleTime.hours.toInt(), patch.contact.phone, patch.record))
        // The new record id and the 48-hour sample time reach the next screen through the
        // PET_LIST_ITEM extra.
        val pet = screen.intent.getParcelableExtra<PetListItem>("PET_LIST_ITEM")!!
        assertEquals(listOf(id, 48), listOf(pet.recordId, pet.sampleTime))
        assertEquals(listOf("Weight: 20.0 kg", "Species: Dog"), host.values("tv_pet_weight", "tv_species"))
    }

    /**
     * While docked the save stops with a toast and no 0x36 is sent. After undocking, with
     * SET_HOSPITAL listed in lost, the save completes, and the test expects the resend to appear
     * as two 0x40 commands.
     */
    @Test
    fun shortTimeSaveWaitsForThePatchOutOfItsBoxAndResendsAnUnansweredStep() {
        val patch = EcgPatch.install("A04000000005", "AA:BB:CC:DD:EE:05") // one lead, no dynamic check
        patch.dock = 1
        // Wheel item 2 here becomes 3 hours on the patch and wearDuration "3" on the server.
        val host = form("SHORTTIME", patch).fill().pick("cl_sample_time", 2).click("tv_save")
        host.until(what = "the box toast") { toast() == "Please take the device out of its box" }
        assertFalse(sent(patch).contains(0x36))

        patch.dock = 0
        patch.lost += PCmd.SET_HOSPITAL
        host.run(500).click("tv_save")
        // The longer 15 s wait leaves room for the unanswered step to be sent again.
        val screen = host.until(DynamicEcgActivity::class.java, 15_000)
        assertEquals("SHORTTIME", screen.intent.getStringExtra("SELECT_TYPE"))
        assertEquals(listOf("2", "3", "1"), record("recordMode", "wearDuration", "leadsNumber"))
        assertEquals(2, sent(patch).count { it == 0x40 })
        // 0x4F, which ends the dynamic sequence in the first test, is not sent in this mode.
        assertFalse(sent(patch).contains(0x4F))
        assertEquals(listOf(3, 1), listOf(patch.sampleTime.hours.toInt(), patch.extend.checkType))
    }

    /**
     * Emptying the server's tokens makes it refuse the save. The loading dialog must be gone after
     * the failure toast, and restoring the tokens lets the same form save and open the measure
     * screen.
     */
    @Test
    fun aSaveTheServerRefusesHidesTheLoadingAndCanBeRepeated() {
        val host = form("RESTING", EcgPatch.install()).fill()
        // The tokens are copied first so they can be put back after the refusal.
        val tokens = HashMap(server.tokens)
        server.tokens.clear()
        host.click("tv_save").until(what = "the failure toast") { toast() == "Save failed" }
        assertFalse(DialogV3Util.isShowLoading())
        server.tokens.putAll(tokens)
        host.run(500).click("tv_save").until(EcgMeasureActivity::class.java)
    }

    /**
     * With the leads off the patch refuses and the form shows a failure. Once the leads are on,
     * the second save succeeds, and two server records exist: one from each attempt.
     */
    @Test
    fun aSaveThePatchRefusedIsWrittenAgainOnTheNextSave() {
        val patch = EcgPatch.install()
        patch.leadsOn = false // it refuses to start the check
        val host = form("DYNAMIC", patch).fill().click("tv_save")
        host.until(what = "the failure toast") { toast() == "Failed to save the pet information" }
        patch.leadsOn = true
        host.run(500).click("tv_save").until(DynamicEcgActivity::class.java, 15_000)
        assertEquals(2, server.records.size)
    }

    @Test
    fun restingSaveOpensTheMeasureScreenWhoseEditIconBringsTheFilledFormBack() {
        val patch = EcgPatch.install()
        val host = form("RESTING", patch)
        // The sample-time row is hidden in resting mode even before any field is filled.
        assertEquals(View.GONE, host.activity.findViewById<View>(R.id.cl_sample_time).visibility)
        host.fill("Dogo Local").click("tv_save")
        val pet = host.until(EcgMeasureActivity::class.java).intent.getParcelableExtra<PetListItem>("PET_LIST_ITEM")!!
        // recordMode is "5" for resting, and the breed is stored exactly as typed.
        assertEquals(listOf("5", "Dogo Local"), record("recordMode", "breeds"))
        assertEquals(listOf(server.records.keys.single(), "Rex"), listOf(pet.recordId, pet.name))
        assertFalse(sent(patch).contains(0x36))

        host.click("iv_pet_edit").until(PetInfoActivity::class.java)
        assertEquals(listOf("Rex", "Dog", "Dogo Local", "3 y 2 m", "Male", "20.0", "Lee"),
            host.values("et_pet_name", "tv_species", "et_pet_type", "tv_pet_age", "tv_pet_sex", "et_pet_weight", "et_user_lastname"))
        host.type("et_pet_type", "Dogo")
        // Only the breed saved earlier in this test matches the typed prefix "Dogo".
        assertEquals(listOf("Dogo Local"), host.suggestions()) // the breed saved before
        // Leaving the edited form asks first; confirming returns to the measure screen, still for
        // Rex.
        host.back().until(what = "the question") { texts().contains("The information is not saved. Leave?") }
        val measure = host.click("tv_confirm").until(EcgMeasureActivity::class.java)
        assertEquals("Rex", measure.intent.getParcelableExtra<PetListItem>("PET_LIST_ITEM")!!.name)
    }

    @Test
    fun theListIconFillsTheFormWithAPetOfTheServer() {
        server.pets += JsonObject().apply {
            addProperty("name", "Mimi"); addProperty("species", 2); addProperty("breeds", "Persian"); addProperty("age", 26)
            addProperty("gender", "0"); addProperty("weight", "4.5"); addProperty("petOwnerFirstname", "Bo")
            addProperty("petOwnerLastname", "Chen"); addProperty("phone", "5550199")
        }
        val host = form("RESTING", EcgPatch.install()).click("iv_header_right")
        host.until(PetListActivity::class.java)
        host.until(what = "the pet") { texts().any { it.startsWith("Mimi") } }
        // The list's first child is clicked, so Mimi must be the first pet the server lists.
        host.view<ListView>("lv_pets").run { performItemClick(getChildAt(0), 0, 0) }
        host.until(PetInfoActivity::class.java)
        // Age 26 is shown as "2 y 2 m" (26 = 2 * 12 + 2), species 2 as "Cat", and gender "0" as
        // "Female".
        assertEquals(listOf("Mimi", "Cat", "Persian", "2 y 2 m", "Female", "4.5", "Bo", "Chen", "5550199"), host.values("et_pet_name",
            "tv_species", "et_pet_type", "tv_pet_age", "tv_pet_sex", "et_pet_weight", "et_user_firstname", "et_user_lastname", "et_phone"))
        // Filling the form from the list opens no breed popup.
        assertTrue(host.suggestions().isEmpty())
        host.click("tv_save").until(EcgMeasureActivity::class.java)
        // The saved record keeps the raw species, age and gender values, not the displayed texts.
        assertEquals(listOf("Mimi", "2", "26", "0"), record("name", "species", "age", "gender"))
    }

    /**
     * For a cat, "Shorthair" suggests two breeds. Switching to dog clears the breed, and the
     * search icon opens a wheel of 10 dog breeds on which item 3 is Corgi.
     */
    @Test
    fun typingSuggestsTheBreedsOfTheSpeciesAndTheSearchIconPicksOneOnTheWheel() {
        val host = form("RESTING", EcgPatch.install()).pick("cl_category_item", 1) // cat
        host.type("et_pet_type", "Shorthair")
        assertEquals(listOf("American Shorthair", "British Shorthair"), host.suggestions())
        host.pick("cl_category_item", 0) // dog: the breed goes
        assertEquals(listOf(""), host.values("et_pet_type"))
        host.click("iv_type_search")
        assertEquals(10, host.view<WheelView>("wheelView").adapter.itemsCount)
        host.choose(3)
        assertEquals(listOf("Corgi"), host.values("et_pet_type"))
        // A breed chosen on the wheel leaves no suggestion popup open.
        assertTrue(host.suggestions().isEmpty())
    }

    @Test
    fun missingFieldsAreToldOneByOneClearEmptiesTheFormAndBackAsksFirst() {
        val patch = EcgPatch.install()
        val host = form("DYNAMIC", patch)
        // The pairs are in the order the form checks its fields: each holds the expected toast
        // text and the action that fills that field.
        val steps = listOf<Pair<String, AppHost.() -> Unit>>("enter the pet name" to { type("et_pet_name", "Rex") },
            "choose the species" to { pick("cl_category_item", 0) }, "enter the breed" to { type("et_pet_type", "Beagle") },
            "choose the age" to { pick("cl_age_item", 1, 0) }, "choose the gender" to { pick("cl_sex_item", 0) },
            "enter the weight" to { type("et_pet_weight", "7") }, "enter the owner's first name" to { type("et_user_firstname", "Ann") },
            "enter the owner's last name" to { type("et_user_lastname", "Lee") }, "enter the phone number" to { type("et_phone", "5550123") })
        for ((missing, fill) in steps) {
            host.run(500).click("tv_save")
            assertEquals("Please $missing", host.toast())
            // fill here is the loop's lambda, which as a local takes precedence over the
            // AppHost.fill helper, so only the reported field gets filled.
            host.fill()
        }
        // After all nine refusals, neither an addPetPack request nor a SET_PET_INFO command has
        // gone out.
        assertTrue(server.requests.none { it.endsWith("addPetPack") } && patch.received.none { it.cmd == PCmd.SET_PET_INFO })

        host.click("tv_clear").until(what = "the question") { texts().contains("Clear all fields?") }
        host.click("tv_confirm")
        val ids = arrayOf("et_pet_name", "tv_species", "et_pet_type", "tv_pet_age", "tv_pet_sex", "et_pet_weight", "et_user_firstname",
            "et_user_lastname", "et_phone")
        // Clearing empties every field but resets the sample time to "24 hours" instead of leaving
        // it blank.
        assertEquals(ids.map { "" } + "24 hours", host.values(*ids, "tv_sample_time"))

        // The first back is answered with cancel, so the form stays; the second back is confirmed
        // and leads home.
        host.back().click("tv_cancel")
        host.back().until(what = "the question") { texts().contains("The information is not saved. Leave?") }
        host.click("tv_confirm").until(HomeActivity::class.java)
    }
}
