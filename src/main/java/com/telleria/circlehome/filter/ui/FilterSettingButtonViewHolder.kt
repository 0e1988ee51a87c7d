package com.telleria.circlehome.filter.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filter.ui.FilterListHelper
import app.filter.ui.OnFilterActionListener
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R

/**
 * Represents a type of item showing a setting whose current On/Off state
 * is shown in the view as a color styled text button
 */
class FilterSettingButtonViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView) {
    /**
     * Button showing the current state of the setting
     */
    val button: Button
    private val label: TextView
    val icon: ImageView
    private var listener: OnFilterActionListener? = null

    /**
     * Create a view holder from the inflated view or controls
     * @param itemView View instantiated from a layout file
     */
    init {
        button = itemView.findViewById(R.id.button)
        label = itemView.findViewById(R.id.label)
        icon = itemView.findViewById(R.id.icon)
        for (v in listOf<View>(icon, label, button)) {
            v.visibility = View.VISIBLE
        }
        for (v in listOf(
            itemView.findViewById<TextView>(R.id.initial),
            itemView.findViewById<TextView>(R.id.description)
        )) {
            v.visibility = View.GONE
        }
        // The chevron starts closed; bind rotates it according to the expanded flag.
        icon.setImageResource(R.drawable.ic_chevron_closed)
    }

    /**
     * Bind the content for the display onto the individual part of the item container
     * @param filterSetting FilterSetting the domain data to leverage in the display and interaction
     * @param expanded boolean indicates whether the action area is expanded or collapsed
     */
    fun bind(filterSetting: FilterSetting, expanded: Boolean) {
        val context = itemView.context
        label.text = filterSetting.name

        // The state text of the button depends on whether the state is "Off" or "On"
        val stateText = StringBuilder()
        val state = filterSetting.state
        // Only the exact strings "Off" and "On" match; any other state leaves the button text
        // empty and its styling unchanged.
        if (state == "Off") {
            stateText.append(context.getString(R.string.off))
            FilterListHelper.styleFilterButton(button, R.color.secondary, R.drawable.ripple_filter_allowed)
        } else if (state == "On") {
            stateText.append(context.getString(R.string.on))
            FilterListHelper.styleFilterButton(button, R.color.white, R.drawable.ripple_filter_filtered)
        }
        button.text = stateText.toString()
        // For a setting named "Games" in state On, this reads "Games state " followed by the
        // localized On text.
        button.contentDescription = filterSetting.name + " state " + stateText

        // Rotate the chevron to reflect whether the item is expanded
        UiHelper.rotateChevron(icon, expanded)

        // Forward taps on the button and on the row to the listener
        if (listener != null) {
            button.setOnClickListener { v: View? -> listener!!.onSettingSelected(this, filterSetting) }
            itemView.setOnClickListener { v: View? -> listener!!.onSettingDismissed(this, filterSetting) }
        }
    }

    /**
     * Convenience mechanism to assign the listener responder to the holder
     * @param listener OnFilterActionListener delegate responder for events
     */
    fun setListener(listener: OnFilterActionListener?) {
        this.listener = listener
    }
}
