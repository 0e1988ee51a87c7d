/*
 * Fills a footer row with a setting's name as header and its description as message, and shows or
 * hides the footer button per bind.
 */
package com.telleria.circlehome.filter.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.filter.model.FilterSetting
import com.tornevan.circle.R

open class FilterFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val header: TextView = itemView.findViewById(R.id.txtFooterHeader)
    val message: TextView = itemView.findViewById(R.id.txtFooterMessage)
    val footerButton: Button = itemView.findViewById(R.id.btnFilterFooter)
    /**
     * Only this constructor attaches a click listener; the single-argument one leaves the button
     * without one.
     */
    constructor(itemView: View, clickListener: View.OnClickListener): this(itemView) {
        footerButton.setOnClickListener(clickListener)
    }
    open fun bind(filterSetting: FilterSetting, showButton: Boolean) {
        // A null or empty name or description leaves that view's existing text in place, which on
        // a recycled holder is the text from an earlier bind.
        if (!filterSetting.name.isNullOrEmpty())
            header.text = filterSetting.name
        if (!filterSetting.description.isNullOrEmpty())
        message.text = filterSetting.description
        if (showButton)
            footerButton.visibility = View.VISIBLE
        else
            footerButton.visibility = View.GONE
    }
}
