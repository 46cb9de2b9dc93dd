/*
 * Exercises ReportActivity's three tabs against reports added on the server before the screen
 * opens, reading what each tab shows through the top-level AppHost helpers at the end. Those
 * helpers treat the single resumed fragment as the current tab and walk its views with View.all.
 * They read either the RecyclerView adapter's data or the tv_pet_name texts. tab, refresh and
 * pickDate each drive the UI and then run the looper briefly. Because loading is asynchronous,
 * most checks go through until, which retries its condition. The addReport type maps to tabs as
 * the tests show: 5 resting on tab 0, 2 short-time on tab 1, 1 dynamic on tab 2.
 */
package com.fentatec.animal

import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ui.fragments.RestingReportFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fentatec.animal.data.ReportRepository
import com.fentatec.animal.models.PetInfo
import com.fentatec.animal.models.PetInfoViewModel
import com.fentatec.animal.models.ReportSearch
import com.fentatec.animal.ui.activity.DynamicReportPdfActivity
import com.fentatec.animal.ui.activity.HomeActivity
import com.fentatec.animal.ui.activity.LoginActivity
import com.fentatec.animal.ui.activity.ReportActivity
import com.fentatec.animal.ui.adapter.ReportAdapter
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** The report lists of Home's report tile: tabs, paging, refresh, search drawer, unread dot, mark read, token gone. */
class ReportListTest : AppTest() {

    @Test
    fun eachTabListsItsReportsRefreshesAndShowsTheEmptyState() {
        // Max is dated a day after Rex yet listed first, so the expected order shows each list
        // puts the newest report first.
        server.addReport(5, "Rex", "John Smith", time = "2024-05-01 10:00:00")
        server.addReport(5, "Max", "Ann Lee", time = "2024-05-02 09:30:00", read = true)
        server.addReport(2, "Tom", "Kim Park", time = "2024-05-03 08:00:00")
        val host = openReports()
        host.until(what = "the resting list") { rows() == listOf("Max", "Rex") }
        assertTrue(host.texts().containsAll(listOf("Owner: John Smith", "2024-05-01 10:00:00", "Owner: Ann Lee")))
        // Rex was added unread and shows its dot, while Max was added with read = true and has
        // none.
        assertEquals(View.VISIBLE, host.row("Rex").findViewById<View>(R.id.tv_unread).visibility)
        assertEquals(View.GONE, host.row("Max").findViewById<View>(R.id.tv_unread).visibility)
        host.tab(1).until(what = "the short-time list") { rows() == listOf("Tom") }
        // The empty state's "No records" text sits inside the RecyclerView, so only visible texts
        // under it are searched.
        host.tab(2).until(what = "the empty state") { page().findViewById<RecyclerView>(R.id.recyclerView).let { "No records" in texts(it) } }
        // A report added after the tab has loaded must not appear until a refresh reloads the
        // list.
        server.addReport(1, "Bo", "Kim Park")
        host.refresh().until(what = "the refreshed list") { rows() == listOf("Bo") }
    }

    @Test
    fun scrollingLoadsTheNextPage() {
        // Twelve reports dated 01 to 12: the first page holds 10, and scrolling to position 10
        // asks for the next page. With newest-first order the list ends with Pet1, the oldest,
        // after 12 rows.
        for (i in 1..12) server.addReport(5, "Pet$i", "Owner", time = "2024-05-%02d 10:00:00".format(i))
        val host = openReports()
        host.until(what = "the first page") { rowCount() == 10 }
        host.page().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(10)
        host.until(what = "the second page") { rowCount() == 12 }
        assertEquals("Pet1", (host.page().findViewById<RecyclerView>(R.id.recyclerView).adapter as ReportAdapter).data.last().petName)
    }

    @Test
    fun searchDrawerNarrowsTheCurrentTabAndResetClears() {
        // Each later report differs from the first in one value: type, date, owner first name,
        // phone, pet name or the fifth argument. The type 1 report goes to the dynamic tab, so the
        // short-time tab holds six, and only the 10:00 report meets every criterion.
        server.addReport(2, "Tom", "Ann Lee", "5550123", 2, "2024-05-02 10:00:00")
        server.addReport(1, "Tom", "Ann Lee", "5550123", 2, "2024-05-02 10:00:00")
        server.addReport(2, "Tom", "Ann Lee", "5550123", 2, "2024-05-05 10:00:00")
        server.addReport(2, "Tom", "Bob Lee", "5550123", 2, "2024-05-02 11:00:00")
        server.addReport(2, "Tom", "Ann Lee", "5550999", 2, "2024-05-02 12:00:00")
        server.addReport(2, "Tim", "Ann Lee", "5550123", 2, "2024-05-02 13:00:00")
        server.addReport(2, "Tom", "Ann Lee", "5550123", 1, "2024-05-02 14:00:00")
        val host = openReports().tab(1)
        host.until(what = "the short-time list") { rowCount() == 6 }
        host.click("iv_header_right")
        // pickDate takes a 1-based month; setting start and end to the same day limits the search
        // to 2 May.
        host.pickDate("et_start_time", 2024, 5, 2).pickDate("et_end_time", 2024, 5, 2)
        host.type("et_owner_first_name", "Ann").type("et_owner_last_name", "Lee").type("et_phone", "5550123").type("et_pet_name", "Tom")
        // With the spinner set as well, all criteria together leave only the 10:00 report.
        host.view<Spinner>("spinner").setSelection(2)
        host.click("tv_done").until(what = "the matching report") { rowCount() == 1 }
        assertEquals(listOf("2024-05-02 10:00:00"), host.texts(host.page()).filter { it.startsWith("2024") })
        // Reopening the drawer must show the fields empty, and finishing with nothing entered
        // brings back all six rows.
        host.click("iv_header_right")
        assertEquals("", host.view<TextView>("et_pet_name").text.toString())
        host.click("tv_done").until(what = "the whole list") { rowCount() == 6 }
    }

    @Test
    fun aSearchByTheOwnerAloneHoldsWhenTheListReloadsInANonEnglishLocale() {
        server.addReport(5, "Rex", "Ann Lee")
        server.addReport(5, "Max", "Bob Kim")
        val english = Locale.getDefault()
        // The default locale is JVM-wide, so it is restored in finally before other tests run.
        Locale.setDefault(Locale.GERMANY)
        try {
            val host = openReports()
            host.until(what = "the resting list") { rowCount() == 2 }
            // The search is called directly on the resting fragment with only the last name set, a
            // case the drawer test never produces.
            val page = (host.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<RestingReportFragment>().single()
            page.searchReports(ReportSearch().apply { petOwnerLastname = "Lee" }) // no first name
            host.until(what = "the owner's report") { rows() == listOf("Rex") }
            // Switching away and back reloads the resting tab, and the owner search must still
            // apply to that reload.
            host.tab(1).tab(0).run(1000)
            assertEquals(listOf("Rex"), host.rows())
        } finally {
            Locale.setDefault(english)
        }
    }

    @Test
    fun aTurnedScreenStillSearchesItsLists() {
        server.addReport(5, "Rex", "John Smith")
        server.addReport(5, "Max", "Ann Lee")
        val host = openReports()
        host.until(what = "the resting list") { rowCount() == 2 }
        // After recreation the list reloads, and the drawer must still search the new screen's
        // lists.
        host.recreate().until(what = "the restored list") { rowCount() == 2 }
        host.click("iv_header_right").type("et_pet_name", "Rex")
        host.click("tv_done").until(what = "the matching report") { rows() == listOf("Rex") }
    }

    @Test
    fun openingReportsMarksThemReadAndTheUnreadDotFollows() {
        server.addReport(2, "Tom", "Kim Park")
        server.addReport(1, "Bo", "Kim Park")
        val host = openReports()
        // The dot reads tab 2's tabRed, which is visible here because Bo's dynamic report is
        // unread.
        host.until(what = "the unread dot") { dot() == View.VISIBLE }
        host.tab(1).until { "Tom" in rows() }.tap("Tom").until(DynamicReportPdfActivity::class.java)
        // Tom's report was added first, so the first server report is the one that opening it
        // should mark read.
        host.until(what = "the read state on the server") { server.reports.first()["isRead"].asBoolean }
        host.back().until(what = "the list to follow") { row("Tom").findViewById<View>(R.id.tv_unread).visibility == View.GONE }
        // Tom's report is short-time, so reading it leaves the dot shown while Bo's dynamic report
        // is still unread.
        assertEquals(View.VISIBLE, host.dot())
        host.tab(2).until { "Bo" in rows() }.tap("Bo").until(DynamicReportPdfActivity::class.java)
        host.back().until(what = "the dot to go") { dot() == View.GONE }
        val closed = host.activity as ReportActivity
        host.back().until(HomeActivity::class.java)
        // A count of 1 would show the dot on a screen still listening; run(100) lets any delivery
        // reach the main thread before the kept screen is checked.
        ReportRepository.statusEmitter?.onNext(1)
        host.run(100)
        assertEquals("the closed screen no longer follows the count", View.GONE,
            closed.tabLayout.getTabAt(2)!!.customView!!.findViewById<View>(R.id.tabRed).visibility)
    }

    @Test
    fun aReportPetShowsItsWeightUnlessItIsZero() {
        val app = RuntimeEnvironment.getApplication()
        fun weight(value: String) = PetInfoViewModel(app, PetInfo().apply { weight = value }).displayWeight().toString()
        // "10.0" is shown with its unit, while "0.0" falls back to the bare pet_weight label.
        assertEquals(listOf("Weight: 10.0 kg", app.getString(R.string.pet_weight)), listOf(weight("10.0"), weight("0.0")))
    }

    @Test
    fun aGoneTokenReturnsToTheLoginScreen() {
        server.addReport(5, "Rex", "John Smith")
        val host = openReports()
        host.until { "Rex" in rows() }
        // With the tokens cleared the server rejects the app's token, and the reload after refresh
        // must send the app back to login.
        server.tokens.clear()
        host.refresh().until(LoginActivity::class.java)
    }
}

/** Logs in as demo and opens the reports from Home's report tile. */
fun openReports(): AppHost = loginToHome().apply { click("ll_report").until(ReportActivity::class.java) }

/** The view of the tab on screen (the only resumed page). */
fun AppHost.page(): View = (activity as FragmentActivity).supportFragmentManager.fragments.single { it.isResumed }.requireView()

/**
 * Selecting a tab changes the resumed fragment that page() finds; run(300) lets it settle.
 * getTabAt fails on an index the tab layout lacks.
 */
fun AppHost.tab(i: Int) = apply { view<TabLayout>("tab_layout").getTabAt(i)!!.select(); run(300) }

/**
 * Counts the adapter's data rather than the laid-out rows, so rows that have not been drawn still
 * count.
 */
fun AppHost.rowCount() = (page().findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>).data.size

/** The pet names listed on the current tab. */
fun AppHost.rows() = page().all().filter { it.id == R.id.tv_pet_name }.map { (it as TextView).text.toString() }

/**
 * Climbs from the pet's name up the parents to the view whose parent is the RecyclerView, which is
 * the whole row item that holds tv_unread.
 */
fun AppHost.row(pet: String): View = page().all().first { it.id == R.id.tv_pet_name && (it as TextView).text == pet }
    .let { v -> generateSequence(v) { it.parent as? View }.first { it.parent is RecyclerView } }

/**
 * isShown drops hidden views, so texts in a hidden empty state or hidden rows are not listed.
 */
fun AppHost.texts(v: View) = v.all().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/**
 * Null when tab 2 has no custom view; otherwise the visibility of its red dot.
 */
fun AppHost.dot() = view<TabLayout>("tab_layout").getTabAt(2)!!.customView?.findViewById<View>(R.id.tabRed)?.visibility

/** Pull to refresh on the current tab. */
fun AppHost.refresh() = apply {
    // mListener is private, so reflection fetches it and onRefresh is called directly, as a
    // completed pull would call it.
    val layout = page().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
        as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    run(300)
}

/**
 * The click opens the date dialog; DatePicker months are 0-based, so month 5 becomes 4 before
 * "Select" confirms.
 */
fun AppHost.pickDate(idName: String, year: Int, month: Int, day: Int) = apply {
    click(idName)
    ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<DatePicker>().single().updateDate(year, month - 1, day)
    tap("Select")
}

/**
 * Returns the view and all its descendants, depth first, with each parent before its children.
 */
fun View.all(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()
