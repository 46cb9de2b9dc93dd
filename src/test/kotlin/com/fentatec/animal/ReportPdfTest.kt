/*
 * Opens report PDFs and checks their download, display, sharing, AI reading and failure paths
 * against the local server, which also serves the OSS objects. Most tests reach ReportPdfActivity
 * or DynamicReportPdfActivity by tapping a row, then wait with shown() before acting. Assertions
 * compare the cached file with the server's object and read the intents the app sent out through
 * host.outside. They also read the server's request log and language record, and the latest dialog
 * and toast.
 */
package com.fentatec.animal

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.TextView
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.fentatec.animal.data.RxOssCallbackOnSubscribe
import com.fentatec.animal.data.RxOssClient
import com.fentatec.animal.ui.activity.DynamicReportPdfActivity
import com.fentatec.animal.ui.activity.ReportActivity
import com.fentatec.animal.ui.activity.ReportPdfActivity
import com.github.barteksc.pdfviewer.PDFView
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A report's PDF: downloaded from OSS through the OSS SDK, shown, shared, read by the AI. */
class ReportPdfTest : AppTest() {

    /**
     * Waits until PDFView reports one page, which happens once the downloaded file has been
     * rendered.
     */
    private fun AppHost.shown() = until(what = "the PDF") { view<PDFView>("pdfView").pageCount == 1 }

    @Test
    fun aRestingReportDownloadsFromOssAndShows() {
        // A colon in the pet name tests the cached file name, which drops it: the file is named
        // from the pet name and the date part of the time.
        val report = server.addReport(5, "Rex:Jr", "John Smith", time = "2024-05-01 10:00:00")
        val host = openReports()
        host.until { "Rex:Jr" in rows() }.tap("Rex:Jr").until(ReportPdfActivity::class.java)
        host.shown()
        val id = report["recordId"].asInt
        // The GET for the object's path shows that the file was fetched through the OSS SDK, not
        // through another route.
        assertTrue(server.requests.contains("GET /pet-ecg/report/$id.pdf"))
        val file = File(host.app.cacheDir, "report/$id/RexJr 2024-05-01.pdf")
        assertArrayEquals(server.objects["report/$id.pdf"], file.readBytes())
        // The latest dialog is the loading dialog: it carries the tip text and must be dismissed
        // once the PDF shows.
        val loading = ShadowDialog.getLatestDialog()
        assertEquals("Loading report…", loading.findViewById<TextView>(R.id.tv_tip).text.toString())
        assertFalse(loading.isShowing)
    }

    @Test
    fun aReportFetchedWithProgressArrivesWhole() {
        val id = server.addReport(5, "Rex", "John Smith")["recordId"].asInt
        // The SDK can only be called once the OSS client has its token, so this waits for the
        // endpoint as the login test does.
        loginToHome().until(what = "the OSS client") { runCatching { RxOssClient.ossToken.endPoint }.getOrNull() == server.url }
        // The OSS instance is private, so reflection takes it to drive RxOssCallbackOnSubscribe
        // directly.
        val oss = RxOssClient::class.java.getDeclaredField("oss").apply { isAccessible = true }.get(RxOssClient.instance) as OSS
        // The observable may emit several items before completing; toList collects them all, and
        // the last one carries the GetObjectResult.
        val got = Observable.create(RxOssCallbackOnSubscribe(oss, GetObjectRequest(RxOssClient.ossToken.bucketName, "report/$id.pdf")))
            .toList().blockingGet()
        assertArrayEquals(server.objects["report/$id.pdf"], (got.last().result as GetObjectResult).objectContent.readBytes())
    }

    @Test
    fun shareOffersThePdfThroughTheFileProvider() {
        val report = server.addReport(5, "Rex", "John Smith", time = "2024-05-01 10:00:00")
        val host = openReports()
        host.until { "Rex" in rows() }.tap("Rex").until(ReportPdfActivity::class.java)
        host.shown().click("cv_share")
        // The last outside intent is the chooser, which wraps the SEND intent as its EXTRA_INTENT.
        val chooser = host.outside.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is served from the cache path the provider maps to "cache", with the space in
        // the name encoded as %20.
        assertEquals("content://com.fentatec.animal.fileprovider/cache/report/${report["recordId"].asInt}/Rex%202024-05-01.pdf", uri.toString())
    }

    @Test
    fun theAiReadingStreamsIntoThePopupInTheReportsLanguage() {
        // The report's languageCode of "2" must reach the AI request as zh-TW.
        server.addReport(5, "Rex", "John Smith", time = "2024-05-01 10:00:00").addProperty("languageCode", "2")
        val host = openReports()
        host.until { "Rex" in rows() }.tap("Rex").until(ReportPdfActivity::class.java)
        host.shown().click("cv_ai")
        val seen = LinkedHashSet<String>()
        // Each poll adds the current text, so the set gathers the reading's partial states; more
        // than five shows it arrived in pieces.
        host.until(what = "the whole reading") { seen += view<TextView>("tv_content").text.toString(); seen.last().endsWith("heart rate 120 bpm.") }
        assertTrue("pieces: $seen", seen.size > 5)
        assertTrue(seen.last().startsWith("The ECG of Rex taken on 2024-05-01 10:00:00"))
        assertEquals(listOf("zh-TW"), server.aiLanguages)
    }

    @Test
    fun aDynamicReportShowsAndBackClosesIt() {
        server.addReport(1, "Bo", "Kim Park")
        val host = openReports().tab(2)
        host.until { "Bo" in rows() }.tap("Bo").until(DynamicReportPdfActivity::class.java)
        // cv_back must close the dynamic report screen and return to the list.
        host.shown().click("cv_back").until(ReportActivity::class.java)
    }

    @Test
    fun errorPaths() {
        server.addReport(5, "Rex", "John Smith")
        val host = openReports()
        // a missing object
        server.objects.clear()
        host.until { "Rex" in rows() }.tap("Rex").until(ReportPdfActivity::class.java)
        host.until(what = "the failure toast") { toast() == "Failed to load the report" }
        // On failure the loading dialog must be closed, not left over the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // the list's AI button: an unknown record
        host.back().until(ReportActivity::class.java)
        // The reports are cleared only after the list has shown, so the AI button still appears
        // but the server no longer knows the record.
        host.run(500)
        server.reports.clear()
        host.tap("AI").until(what = "the error text") { view<TextView>("tv_content").text.toString() == "Error" }
        host.click("iv_close")
        // no network
        shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        host.tap("Rex").until(ReportPdfActivity::class.java)
        host.until(what = "the no-network toast") { toast() == "No network connection, please check your network" }
    }
}
