/*
 * Fills the filter footer row, using the item's name as the header text and its categoryName as
 * the message text.
 */
package com.telleria.circlehome.focustime.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.tornevan.circle.R

class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val nameView: TextView = itemView.findViewById(R.id.txtFooterHeader)
    private val categoryView: TextView = itemView.findViewById(R.id.txtFooterMessage)

    fun bind(focusTimeItem: FocusTimeItem) {
        // A null or empty value leaves that view's existing text unchanged. That text may be the
        // layout default or text from a recycled item.
        if (!focusTimeItem.name.isNullOrEmpty()) {
            nameView.text = focusTimeItem.name
        }

        if (!focusTimeItem.categoryName.isNullOrEmpty()) {
            categoryView.text = focusTimeItem.categoryName
        }
    }
}
