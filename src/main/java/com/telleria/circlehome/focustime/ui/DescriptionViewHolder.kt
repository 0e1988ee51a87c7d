/*
 * Shows a text-only row on the shared item layout. The constructor leaves only the description
 * view visible, and bind puts the item's name into it.
 */
package com.telleria.circlehome.focustime.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.tornevan.circle.R

class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val descriptionView = itemView.findViewById<TextView>(com.tornevan.circle.R.id.description)

    init {
        val visibles = listOf(
            descriptionView
        )

        for (view in visibles) {
            view.visibility = View.VISIBLE
        }

        val invisibles = listOf<View>(
            itemView.findViewById(R.id.label),
            itemView.findViewById(R.id.initial),
            itemView.findViewById(com.tornevan.circle.R.id.icon)
        )

        for (view in invisibles) {
            view.visibility = View.GONE
        }
    }

    fun bind(item: FocusTimeItem) {
        descriptionView.text = item.name
        // Turns off single-line mode so long text wraps over several lines.
        descriptionView.setSingleLine(false)
    }
}
