/*
 * Plays the help tutorial with a Jzvd player. onCreate binds the views, pads the header below the
 * status bar, loads a video chosen by device language and starts it after preloading, then wires
 * the back arrow. Back presses go to the player first, and pausing or destroying the screen clears
 * saved progress and releases all players.
 */
package com.fentatec.animal.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.jzvd.Jzvd
import com.fentatec.animal.R
import com.fentatec.animal.utils.StatusBarUtil
import com.fentatec.animal.views.JzvdStdAssert
import com.fentatec.animal.utils.DensityUtil.dp2px as dp2Px
import cn.jzvd.JZUtils
import java.util.Locale

class VideoActivity : Activity() {
    /**
     * These are assigned in initViews, which onCreate calls before loadTutorial and
     * setupBackButton use them.
     */
    lateinit var jzvdAssertPath: JzvdStdAssert
    lateinit var layout_header: ConstraintLayout
    lateinit var ivBack: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_video)
        StatusBarUtil.setLightMode(this)
        initViews()
        loadTutorial()
        setupBackButton()
    }

    fun loadTutorial() {
        val lang = Locale.getDefault().language
        // Only language "zh" picks the Chinese video, whatever the region; "fr", for example, gets
        // the English one.
        val videoUrl = if (lang != "zh") {
            "https://media.example/tutorials/help_en.mp4"
        } else {
            "https://media.example/tutorials/help.mp4"
        }
        jzvdAssertPath.setUp(videoUrl, getString(R.string.the_tutorial), Jzvd.SCREEN_NORMAL)
        jzvdAssertPath.startVideoAfterPreloading()
    }

    fun initViews() {
        jzvdAssertPath = findViewById(R.id.assert_path)
        ivBack = findViewById(R.id.iv_back)
        layout_header = findViewById(R.id.layout_header)
        // Top padding equals the status-bar height; bottom padding is 10 dp converted to pixels.
        layout_header.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, dp2Px(this, 10.0f).toInt())
    }

    fun setupBackButton() {
        ivBack.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // If the player consumes the press, as when leaving fullscreen, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // This runs on pause as well as on destroy, so no player keeps running once the screen is
        // hidden.
        JZUtils.clearSavedProgress(this@VideoActivity, null)
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        JZUtils.clearSavedProgress(this@VideoActivity, null)
        Jzvd.releaseAllVideos()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, VideoActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
