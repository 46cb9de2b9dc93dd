package com.fentatec.animal

import com.blankj.utilcode.util.SPUtils
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A test of the app on a phone in its first-run state. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun firstRun() {
        // blankj keeps its SharedPreferences in a static cache that outlives each test's application
        SPUtils.getInstance().clear()
    }
}
