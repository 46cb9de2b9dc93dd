/*
 * Changes an activity window's status bar color and icon shade. setTransparent reuses setColor and
 * then lets the layout extend under the bar. setLightMode and setDarkMode each set or clear only
 * the light-icon flag and keep the other system UI flags.
 */
package com.fentatec.animal.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    /** Status bar in [color], darkened by [statusBarAlpha] (0-255). */
    fun setColor(activity: Activity, color: Int, statusBarAlpha: Int = 0) {
        val window = activity.window
        // A translucent flag left set would override statusBarColor, and the color is drawn only
        // while the window draws system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Each RGB channel is scaled by 1 - alpha/255 and the alpha is kept: 0 leaves the color as
        // it is, 255 gives black, and 51 gives 0.8, so red 200 becomes 160.
        val a = 1 - statusBarAlpha / 255f
        window.statusBarColor = Color.argb(
            Color.alpha(color), (Color.red(color) * a).toInt(), (Color.green(color) * a).toInt(), (Color.blue(color) * a).toInt()
        )
    }

    /** Transparent status bar with the content drawn under it. */
    fun setTransparent(activity: Activity) {
        setColor(activity, Color.TRANSPARENT)
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Dark status bar icons, for a light background. */
    fun setLightMode(activity: Activity) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** Light status bar icons, for a dark background. */
    fun setDarkMode(activity: Activity) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
