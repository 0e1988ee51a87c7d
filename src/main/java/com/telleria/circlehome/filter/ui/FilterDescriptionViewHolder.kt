/*
 * Binds a filter setting's description into a list-item layout shared with other holders; at
 * creation it shows only the description view and hides the label, initial and icon views, so
 * binding touches nothing else.
 */
package com.telleria.circlehome.filter.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.filter.model.FilterSetting
import com.tornevan.circle.R

class FilterDescriptionViewHolder : RecyclerView.ViewHolder {
    private val description: TextView

    constructor(itemView: View) : super(itemView) {
        description = itemView.findViewById(R.id.description)
        // show the fields used by this holder and hide the ones that are not being used
        for (toShow in listOf<View>(description))
            toShow.visibility = View.VISIBLE
        for (toHide in listOf<View>(
            itemView.findViewById(R.id.label),
                itemView.findViewById(R.id.initial),
            itemView.findViewById(R.id.icon)
        ))
            toHide.visibility = View.GONE
    }

    fun bind(filterSetting: FilterSetting) {
        description.text = filterSetting.description
        // Cleared on every bind so long descriptions wrap over several lines rather than being cut
        // to one.
        description.isSingleLine = false
    }

    companion object
}
