/*
 * Inflates one header view from item_text_header, measures it once at its natural size, and
 * reserves that height above the child at adapter position 0. On each draw pass, the header is
 * laid out across the parent's width and painted into that gap. It therefore scrolls with the
 * first item and is not drawn once that item is off screen.
 */
package com.telleria.circlehome.ui

import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.tornevan.circle.R

/**
 * [RecyclerView.ItemDecoration] that draws a text header above the first item of the list.
 */
class HeaderItemDecoration(parent: RecyclerView, @StringRes titleResId: Int) : RecyclerView.ItemDecoration() {
    private val headerView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_text_header, parent, false)

    init {
        headerView.findViewById<TextView>(R.id.txtItemString).setText(titleResId)
        // UNSPECIFIED specs let the header take its wrap size, and the measuredHeight from this
        // single pass sets both the reserved gap and the drawn height.
        val specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        headerView.measure(specWidth, specHeight)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only adapter position 0 gets a top offset, so the header space appears once; every other
        // child gets an empty rect.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, headerView.measuredHeight, 0, 0)
        } else {
            outRect.setEmpty()
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val left = parent.left
        val right = parent.right
        // Layout has to run before draw, or the view has no size to paint into.
        headerView.layout(left, 0, right, headerView.measuredHeight)

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            if (parent.getChildAdapterPosition(child) == 0) {
                c.save()
                val top = child.top
                // The header is drawn just above the first child, for example child top 200 with
                // header height 48 translates the canvas to 152, filling the reserved gap.
                val bottom = top - headerView.measuredHeight
                c.translate(0f, bottom.toFloat())
                headerView.draw(c)
                c.restore()
                // At most one child can be at position 0, so the search stops after drawing.
                break
            }
        }
    }
}
