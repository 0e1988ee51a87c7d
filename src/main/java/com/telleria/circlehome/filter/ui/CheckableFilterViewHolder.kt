package com.telleria.circlehome.filter.ui

import android.app.Activity
import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filter.ui.OnFilterToggleListener
import com.bumptech.glide.Glide
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.ui.PlatformIconMap
import com.telleria.circlehome.utils.AlertDialogHelper
import com.tornevan.circle.R

/**
 * Represents a type of filter item that offers toggling a rule or behavior on or off
 */
class CheckableFilterViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView) {
    private val checkBox: CheckBox
    private val label: TextView
    private val icon: ImageView
    private val description: TextView
    private var listener: OnFilterToggleListener? = null

    /**
     * Constructs a holder from an inflated view, showing the checkbox, label, icon and
     * description and hiding the initial text.
     */
    init {
        checkBox = itemView.findViewById(R.id.chkbox)
        label = itemView.findViewById(R.id.label)
        icon = itemView.findViewById(R.id.icon)
        description = itemView.findViewById(R.id.description)
        for (v in listOf<View>(checkBox, label, icon, description)) {
            v.visibility = View.VISIBLE
        }
        for (v in listOf(itemView.findViewById<TextView>(R.id.initial))) {
            v.visibility = View.GONE
        }
    }

    /**
     * Displays a dialog with information about the application having been added to the filter
     * @param view View the UI node that was tapped
     * @param setting FilterSetting the item that was tapped (used for description)
     */
    private fun showAddedDialog(view: View, setting: FilterSetting) {
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException here.
        val context = view.context as Activity
        val placeholder = context.getString(R.string.textreplace_platform)
        val titleTemplate = context.getString(R.string.app_added_title_replace)
        val message = context.getString(R.string.app_added_msg)
        // Every occurrence of the placeholder string in the title template is replaced with the
        // setting name.
        val title = titleTemplate.replace(placeholder, setting.name)
        AlertDialogHelper.showDismissAlert(
            context, title, message, R.string.ok
        )
    }

    /**
     * Inflates the component UI controls with the information in the filter setting
     * and associates any click/tap events with the row or the checkbox in the row.
     * @param filterSetting FilterSetting the domain data to assign
     * @param checkedItems SparseBooleanArray the managed collection for state changes
     */
    fun bind(filterSetting: FilterSetting, checkedItems: SparseBooleanArray) {
        val context = itemView.context
        label.text = filterSetting.name
        description.text = filterSetting.parentCategory?.name ?: ""
        // SparseBooleanArray.get returns false for an id never stored, so settings not yet toggled
        // bind as unchecked.
        val checked = checkedItems.get(filterSetting.id)
        checkBox.isChecked = checked
        // Opacity is reset on every bind because holders are reused, and a row dimmed earlier
        // would otherwise stay at 0.5.
        checkBox.alpha = 1.0f
        // A setting that is neither hidden nor on request is always drawn checked and dimmed,
        // whatever checkedItems holds, and its taps only show the dialog.
        if (!filterSetting.hidden && !filterSetting.onRequest) {
            // Show the checkbox as checked and dimmed
            checkBox.isChecked = true
            checkBox.alpha = 0.5f

            // Display the app added dialog on tap of either the item or the checkbox itself
            // but only if the listener is not null
            if (listener != null) {
                itemView.setOnClickListener { v: View -> showAddedDialog(v, filterSetting) }
                recyclerView.setOnClickListener { v: View ->
                    checkBox.setChecked(true)
                    showAddedDialog(v, filterSetting)
                }
            }
        } else {
            // Click handlers are attached only when setListener ran before bind; with a null
            // listener this bind leaves the existing handlers in place.
            if (listener != null) {
                // Choosing any part of the list item should toggle the checkbox on or off
                itemView.setOnClickListener { v: View? ->
                    val newState = !checkBox.isChecked
                    checkBox.setChecked(newState)
                    listener!!.onSettingToggled(this, filterSetting, newState)
                    // Storing the new state under the setting id lets the next bind of this id
                    // restore it.
                    checkedItems.put(filterSetting.id, newState)
                }
                // Choosing the checkbox directly should also toggle the checkbox
                recyclerView.setOnClickListener { v: View? ->
                    val newState = checkBox.isChecked
                    listener!!.onSettingToggled(this, filterSetting, newState)
                    checkedItems.put(filterSetting.id, newState)
                }
            }
        }

        // Always update the icon image being displayed
        var iconUrl = PlatformIconMap.getIconUrl(filterSetting.id)
        // The icon is reloaded on every bind so a reused holder never keeps the previous setting's
        // image.
        Glide.with(context).load(iconUrl).circleCrop().into(icon)
    }

    /**
     * Convenience mechanism available to retrieve the logical toggle checkbox
     * @return CheckBox hosts the toggle state and callbacks
     */
    val recyclerView: CheckBox
        get() = checkBox

    /**
     * Convenience mechanism to assign the listener responder to the holder
     * @param listener OnFilterToggleListener delegate responder for events
     */
    fun setListener(listener: OnFilterToggleListener?) {
        this.listener = listener
    }
}
