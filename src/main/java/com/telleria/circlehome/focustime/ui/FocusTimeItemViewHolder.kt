/*
 * Shows one focus-time website entry as a row with a fixed website icon, its name and a checkbox;
 * the initial and description views are hidden once at construction. bind refreshes the views for
 * each item. A user toggle sets the item's enabled field, then reports holder, item and state to
 * toggleListener when one is set.
 */
package com.telleria.circlehome.focustime.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.tornevan.circle.R

import listener.FocusTimeItemToggleListener

class FocusTimeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val icon: ImageView = itemView.findViewById(R.id.icon)
    private val label: TextView = itemView.findViewById(R.id.label)
    private val checkBox: CheckBox = itemView.findViewById(R.id.chkbox)
    var toggleListener: FocusTimeItemToggleListener? = null

    init {
        val visibleViews = listOf<View>(icon, label, checkBox)
        visibleViews.forEach { it.visibility = View.VISIBLE }

        val hiddenViews = listOf(
            itemView.findViewById<TextView>(R.id.initial),
            itemView.findViewById<TextView>(R.id.description)
        )
        hiddenViews.forEach { it.visibility = View.GONE }
    }

    fun bind(focusTimeItem: FocusTimeItem) {
        icon.setImageResource(R.drawable.ic_website)
        label.text = focusTimeItem.name
        checkBox.setButtonDrawable(checkBox.resources.getDrawable(R.drawable.addbox))

        // Clearing the old listener before setting isChecked keeps the recycled holder's prior
        // lambda from reacting to this programmatic change.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = focusTimeItem.enabled
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChanged(focusTimeItem, this, buttonView, isChecked)
        }
    }

    private fun onCheckedChanged(
        focusTimeItem: FocusTimeItem,
        holder: FocusTimeItemViewHolder,
        button: CompoundButton,
        checked: Boolean
    ) {
        // The item is updated before the listener runs, so the listener already sees the new
        // enabled value.
        focusTimeItem.enabled = checked
        toggleListener?.onToggle(holder, focusTimeItem, checked)
    }
}
