/*
 * Gives the screen width in pixels two ways: getRealSize measures the whole display, while the
 * resource display metrics can leave out system bar areas.
 */
package com.fentatec.animal.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        val point = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(point)
        return point.x
    }

    @JvmStatic
    fun getScreenWidthCompat(context: Context): Int = context.resources.displayMetrics.widthPixels
}
