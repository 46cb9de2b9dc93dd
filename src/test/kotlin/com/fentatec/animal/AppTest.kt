package com.fentatec.animal

import ui.fragments.ReportStore
import com.blankj.utilcode.util.SPUtils
import com.fentatec.animal.utils.http.RetrofitManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer

/**
 * A test of the app on a phone in its first-run state, with the server stand-in on this machine holding one account
 * (demo / 123456); RetrofitManager's server setting points the app at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: AppServer

    /**
     * Every static cache is cleared before the server starts, so each test begins from the same
     * first-run state.
     */
    @Before
    fun firstRun() {
        // blankj keeps its SharedPreferences in a static cache that outlives each test's application
        SPUtils.getInstance().clear()
        // so does FileProvider's path cache, which holds the data folder of the test that used it first
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // and so does the report search
        ReportStore.currentSearch = null
        server = AppServer().start()
        server.addAccount("demo", "123456")
        // The server setting is set last. A test may point it elsewhere afterwards, as the OSS
        // token test does.
        RetrofitManager.serverUrl = server.url
    }

    @After
    fun stopServer() {
        // Hosts are closed first, while the server still answers them.
        AppHost.closeAll()
        server.stop()
    }
}
