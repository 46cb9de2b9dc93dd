/*
 * Converts dp to px, so density 2 turns 8 dp into 16 px.
 */
package com.fentatec.animal.utils

import android.content.Context

object DensityUtil {
    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Float = dpValue * context.resources.displayMetrics.density
}
