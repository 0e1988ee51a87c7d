package com.telleria.circlehome.filter.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filter.ui.FilterListHelper
import app.filter.ui.OnFilterActionListener
import com.bumptech.glide.Glide
import com.telleria.circlehome.filter.model.FilterSetting
import com.tornevan.circle.R

/***
 * Represents a website setting and displays its state along with its name
 */
class FilterSettingWebsiteViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView) {
    /**
     * Retrieves the button that represents the state of the setting
     * @return Button represents the current state and event action
     */
    val button: Button
    private val label: TextView
    private val icon: ImageView
    private var listener: OnFilterActionListener? = null

    /**
     * Create a view holder from the inflated view or controls
     * @param itemView View instantiated from a layout file
     */
    init {
        button = itemView.findViewById(R.id.button)
        label = itemView.findViewById(R.id.label)
        icon = itemView.findViewById(R.id.icon)
        for (v in listOf<View>(button, label, icon)) {
            v.visibility = View.VISIBLE
        }
        for (v in listOf(
            itemView.findViewById<TextView>(R.id.initial),
            itemView.findViewById<TextView>(R.id.description)
        )) {
            v.visibility = View.GONE
        }
    }

    /**
     * Binds the domain data of a website record into the controls for presentation to the
     * user and interpretation for events
     * @param filterSetting FilterSetting the domain data assigned to the controls
     */
    fun bind(filterSetting: FilterSetting) {
        val context = itemView.context
        label.text = filterSetting.name

        // The state text of the button will be allowed, not allowed or unmanaged
        val stateText = StringBuilder()
        // Only "On", "Off" and "Unmanaged" match exactly; any other state leaves the text empty
        // and keeps the previous styling and label opacity.
        when (filterSetting.state) {
            "On" -> {
                stateText.append(context.getString(R.string.allowed))
                FilterListHelper.styleFilterButton(button, R.color.secondary, R.drawable.ripple_filter_allowed)
                // Opacity is set in every branch because holders are reused, and an Unmanaged row
                // dimmed earlier would otherwise stay at 0.5.
                label.alpha = 1.0f
            }
            "Off" -> {
                stateText.append(context.getString(R.string.notallowed))
                FilterListHelper.styleFilterButton(button, R.color.white, R.drawable.ripple_filter_filtered)
                label.alpha = 1.0f
            }
            "Unmanaged" -> {
                stateText.append(context.getString(R.string.unmanaged))
                FilterListHelper.styleFilterButton(button, R.color.white, R.drawable.ripple_filter_unmanaged)
                label.alpha = 0.5f
            }
        }
        button.text = stateText.toString()
        // The text combines the setting name, " state ", and the localized state text, which is
        // empty when the state did not match.
        button.contentDescription = filterSetting.name + " state " + stateText

        // Show the website icon
        Glide.with(context).load(R.drawable.ic_website).circleCrop().into(icon)

        // Forward taps on the button and on the row to the listener
        if (listener != null) {
            button.setOnClickListener { view: View? ->
                listener!!.onSettingSelected(
                    this,
                    filterSetting
                )
            }
            itemView.setOnClickListener { view: View? ->
                listener!!.onSettingDismissed(
                    this,
                    filterSetting
                )
            }
        }
    }

    /**
     * Convenience mechanism to assign the listener responder to the holder
     * @param listener OnFilterActionListener delegate responder for events
     */
    fun setListener(listener: OnFilterActionListener?) {
        this.listener = listener
    }

    companion object
}
