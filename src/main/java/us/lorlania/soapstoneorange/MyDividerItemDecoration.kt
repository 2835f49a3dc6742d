/*
 * Draws the theme's list divider after every visible row of a RecyclerView and reserves room for
 * it. The drawable is read once from the theme. getItemOffsets leaves a gap of the drawable's
 * intrinsic size after each item, and onDraw paints the divider into that gap, so both must agree
 * on orientation.
 */
package us.lorlania.soapstoneorange

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The theme's list divider between rows, inset by margin dp at the start of each line.
 */
class MyDividerItemDecoration(context: Context, private val orientation: Int, margin: Int) : RecyclerView.ItemDecoration() {
    private val divider = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
        getDrawable(0).also { recycle() }
    }
    /**
     * Converts dp to pixels, truncating toward zero: a margin of 16 at density 2.0 gives 32 px.
     */
    private val marginPx = (margin * context.resources.displayMetrics.density).toInt()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // As in getItemOffsets, a theme without a divider means nothing is drawn and no space is
        // reserved.
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Any orientation value other than VERTICAL is treated as horizontal, here and in
            // getItemOffsets.
            if (orientation == LinearLayoutManager.VERTICAL) {
                val top = child.bottom
                d.setBounds(parent.paddingLeft + marginPx, top, parent.width - parent.paddingRight, top + d.intrinsicHeight)
            } else {
                val left = child.right
                d.setBounds(left, parent.paddingTop + marginPx, left + d.intrinsicWidth, parent.height - parent.paddingBottom)
            }
            d.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, d.intrinsicHeight)
        else outRect.set(0, 0, d.intrinsicWidth, 0)
    }
}
