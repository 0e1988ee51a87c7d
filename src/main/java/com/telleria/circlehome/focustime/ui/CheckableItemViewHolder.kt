/*
 * Shows an expandable group row with a checkbox. bind shows the item's name and enabled state. A
 * checkbox change writes enabled to the item and to each of its childApps, and tells the listener.
 * A row tap inserts or removes the childApps in the adapter's backingData directly below this row.
 * The item's expanded flag is the only record of whether the children are showing, so it must stay
 * in step with backingData for the removal range to be right.
 */
package com.telleria.circlehome.focustime.ui

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R
import listener.FocusTimeItemToggleListener

class CheckableItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val iconView: ImageView = itemView.findViewById(com.tornevan.circle.R.id.icon)
    private val labelView: TextView = itemView.findViewById(R.id.label)
    private val checkBox: CheckBox = itemView.findViewById(R.id.chkbox)

    private var checkListener: FocusTimeItemToggleListener? = null

    init {
        val visibles = listOf(
            iconView,
            labelView,
            checkBox
        )

        for (view in visibles) {
            view.visibility = View.VISIBLE
        }

        val invisibles = listOf<View>(
            itemView.findViewById(R.id.initial),
            itemView.findViewById(com.tornevan.circle.R.id.description)
        )

        for (view in invisibles) {
            view.visibility = View.GONE
        }
    }

    fun bind(focusTimeItem: FocusTimeItem, adapter: FocusTimeAdapter) {
        iconView.setImageResource(R.drawable.ic_chevron_closed)
        labelView.text = focusTimeItem.name
        checkBox.buttonDrawable = checkBox.resources.getDrawable(R.drawable.addbox)
        // The old listener is cleared before isChecked is set. Otherwise setting the state on a
        // recycled holder would fire the previous callback and change enabled on the wrong item.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = focusTimeItem.enabled
        checkBox.setOnCheckedChangeListener {
            _, isChecked ->
            focusTimeItem.enabled = isChecked
            checkListener?.onToggle(this, focusTimeItem, isChecked)
            setChildrenEnabled(focusTimeItem, isChecked)
        }

        // Expands or collapses the child apps directly below this row
        itemView.setOnClickListener {
            // adapterPosition is read at tap time, so the index reflects rows inserted or removed
            // since bind.
            if (!focusTimeItem.expanded) {
                // Example: a row at position 3 with 2 children inserts them at positions 4 and 5
                // and notifies the range starting at 4 with a count of 2.
                adapter.backingData.addAll(adapterPosition + 1, focusTimeItem.childApps)
                adapter.notifyItemRangeInserted(adapterPosition + 1, focusTimeItem.childApps.size)
                focusTimeItem.expanded = true
                UiHelper.rotateChevron(iconView, true)
            } else {
                val startIndex = adapterPosition + 1
                // The end index is exclusive. With the row at 3 and 2 children, the range 4 to 6
                // covers positions 4 and 5. This assumes the children still sit directly below,
                // unchanged in count.
                val endIndex = startIndex + focusTimeItem.childApps.size

                // Clearing a subList view removes those rows from backingData itself.
                adapter.backingData.subList(startIndex, endIndex).clear()
                adapter.notifyItemRangeRemoved(startIndex, focusTimeItem.childApps.size)
                focusTimeItem.expanded = false
                UiHelper.rotateChevron(iconView, false)
            }
        }
    }

    fun setCheckListener(listener: FocusTimeItemToggleListener) {
        checkListener = listener
    }

    /**
     * Only the model objects' enabled flags change. An empty childApps list does nothing.
     */
    private fun setChildrenEnabled(item: FocusTimeItem, enabled: Boolean) {
        for (childApp in item.childApps) {
            childApp.enabled = enabled
        }
    }

}
