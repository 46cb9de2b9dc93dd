/*
 * Reserves a strip below each item in getItemOffsets and paints it in onDraw, so the line sits in
 * that gap and not over item content. setColor and setHeight return this for chaining.
 */
package com.fentatec.animal.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of [setHeight] px in [setColor] under each item of a vertical list
 */
class DividerDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint()
    private var height = 1

    fun setColor(color: Int): DividerDecoration {
        paint.color = color
        return this
    }

    fun setHeight(height: Int): DividerDecoration {
        this.height = height
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only attached children are drawn. Each line spans the list's width inside its left and
        // right padding, running from the item's bottom edge down by height px.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + height, paint)
        }
    }
}
