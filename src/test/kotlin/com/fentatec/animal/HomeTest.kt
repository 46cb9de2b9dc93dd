/*
 * Drives the home screen after a demo login and checks where its tiles and the Mine menu lead: the
 * settings menu, the physician manual, the tutorial video and About's pages. Each test starts from
 * loginToHome in LoginTest and chains AppHost's click, tap, back and until, so every step waits
 * for the expected activity before the next one acts. The web helper checks a WebViewActivity's
 * title and the URL that Robolectric's WebView shadow last loaded. It then goes back and waits for
 * the screen that opened it. The video test registers media info for the tutorial URL before
 * opening the screen, so the shadowed player can prepare.
 */
package com.fentatec.animal

import android.graphics.SurfaceTexture
import android.widget.TextView
import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd
import com.fentatec.animal.ui.activity.AboutActivity
import com.fentatec.animal.ui.activity.AccountActivity
import com.fentatec.animal.ui.activity.HomeActivity
import com.fentatec.animal.ui.activity.MineActivity
import com.fentatec.animal.ui.activity.VideoActivity
import com.fentatec.animal.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class HomeTest : AppTest() {

    /**
     * The caller passes the screen to return to, so the same check serves both Home and About;
     * until keeps polling after back() until that screen is current again, so the caller's next
     * tap lands on it.
     */
    private fun web(host: AppHost, title: String, url: String, back: Class<*>) {
        val web = host.until(WebViewActivity::class.java)
        assertEquals(title, web.titleView.text.toString())
        assertEquals(url, shadowOf(web.webView).lastLoadedUrl)
        host.back().until(what = back.simpleName) { back.isInstance(activity) }
    }

    /**
     * Waiting for MineActivity inside apply means every test built on mine() starts with the
     * settings menu already current.
     */
    private fun mine(): AppHost = loginToHome().click("ll_setting").apply { until(MineActivity::class.java) }

    @Test
    fun homeTilesOpenMineManualAndTutorial() {
        val host = loginToHome()
        host.click("ll_setting").until(MineActivity::class.java)
        host.back().click("ll_doctor")
        web(host, "Physician manual", "https://www.vetsite.example/en/contents/124/1.html", HomeActivity::class.java)
        host.click("ll_help").until(VideoActivity::class.java)
    }

    @Test
    fun mineMenuShowsTheUserAndOpensItsItems() {
        val host = mine()
        // The hospital and doctor names come from the demo account on the server, so they appear
        // only after the user data loads; until retries the check instead of asserting once.
        host.until(what = "the menu") { texts().containsAll(listOf("Demo Pet Hospital", "Dr. Demo", "Tutorial", "About", "Account")) }
        for ((item, screen) in listOf("Tutorial" to VideoActivity::class.java, "About" to AboutActivity::class.java,
                "Account" to AccountActivity::class.java)) {
            // Each item must lead back to MineActivity before the loop taps the next label, which
            // is only on the menu.
            host.tap(item).until(screen)
            host.back().until(MineActivity::class.java)
        }
    }

    @Test
    fun aboutShowsTheVersionAndOpensItsPages() {
        val host = mine().tap("About").apply { until(AboutActivity::class.java) }
        // The version label is compared as exact text, so any change to the shown version string
        // fails here.
        assertEquals("V1.0.0", host.view<TextView>("tv_version").text.toString())
        for ((title, url) in listOf("Privacy policy" to "https://api.service.example/public/en/pet-privacy-policy",
                "User agreement" to "https://api.service.example/public/en/pet-user-agreement",
                "Disclaimer" to "https://api.service.example/public/en/pet-disclaimer",
                "Contact us" to "https://www.vetsite.example/en/channels/145.html")) {
            host.tap(title)
            web(host, title, url, AboutActivity::class.java)
        }
    }

    @Test
    fun tutorialVideoPlaysLeavesFullScreenFirstAndIsReleased() {
        val url = "https://media.example/tutorials/help_en.mp4"
        // ShadowMediaPlayer can only prepare a data source that has registered media info; 60_000
        // is the duration in milliseconds and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val host = loginToHome().click("ll_help")
        val video = host.until(VideoActivity::class.java)
        val player = video.jzvdAssertPath
        assertEquals(url, player.jzDataSource.currentUrl.toString())
        assertEquals("Tutorial", player.jzDataSource.title)
        val media = player.mediaInterface as JZMediaSystem
        // the display's part: the video surface comes up, and the player prepares and plays
        media.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 400)
        // Playback starts asynchronously after the surface arrives, so the state is polled rather
        // than read once.
        host.until(what = "playing") { player.state == Jzvd.STATE_PLAYING }
        assertTrue(media.mediaPlayer.isPlaying)

        // With the player in full screen, the first back only leaves full screen: the same
        // VideoActivity stays current and the player returns to SCREEN_NORMAL.
        player.gotoFullscreen()
        host.back()
        assertSame(video, host.activity)
        assertEquals(Jzvd.SCREEN_NORMAL, player.screen)
        // The MediaPlayer reference is kept before leaving, because once the activity is gone it
        // can only be checked through its shadow.
        val mediaPlayer = media.mediaPlayer
        host.back().until(HomeActivity::class.java)
        // After the second back no player is current, and the kept MediaPlayer must reach END, the
        // state a released player enters.
        assertNull(Jzvd.CURRENT_JZVD)
        host.until(what = "the player released") { shadowOf(mediaPlayer).state == ShadowMediaPlayer.State.END }
    }
}
