/*
 * Shows one focus-time entry as a row with its name, category name, a circle-cropped category icon
 * and a checkbox. The constructor sets which row views are visible once. bind fills those views
 * for each item. When the user toggles the checkbox, the new state is written to the item's
 * enabled field and then passed to toggleListener along with the holder and item, but only if the
 * owner has set that listener.
 */
package com.telleria.circlehome.focustime.ui

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.ui.PlatformIconMap
import com.tornevan.circle.R

import listener.FocusTimeItemToggleListener

class FocusTimeCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.label)
    private val subtitle: TextView = itemView.findViewById(R.id.description)
    private val icon: ImageView = itemView.findViewById(R.id.icon)
    private val checkBox: CheckBox = itemView.findViewById(R.id.chkbox)
    var toggleListener: FocusTimeItemToggleListener? = null

    /**
     * Runs once per holder, so the visible set holds across rebinds; GONE keeps the initial view
     * from taking any layout space.
     */
    init {
        val visibleViews = listOf<View>(title, subtitle, icon, checkBox)
        visibleViews.forEach { it.visibility = View.VISIBLE }

        val hiddenViews = listOf(
            itemView.findViewById<TextView>(R.id.initial)
        )
        hiddenViews.forEach { it.visibility = View.GONE }
    }

    fun bind(focusTimeItem: FocusTimeItem) {
        val context = itemView.context
        title.text = focusTimeItem.name
        subtitle.text = focusTimeItem.categoryName
        checkBox.setButtonDrawable(checkBox.resources.getDrawable(R.drawable.addbox))

        // Detaching the listener first stops the previous bind's lambda from firing on the
        // isChecked change below and writing this item's state into a stale item.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = focusTimeItem.enabled
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckedChanged(focusTimeItem, this, buttonView, isChecked)
        }

        // The icon URL comes from the category id, and Glide replaces whatever image the recycled
        // view last showed.
        val imageUrl = PlatformIconMap.getIconUrl(focusTimeItem.categoryId)
        Glide.with(context)
            .load(imageUrl)
            .circleCrop()
            .into(icon);
    }

    private fun onCheckedChanged(
        focusTimeItem: FocusTimeItem,
        holder: FocusTimeCategoryViewHolder,
        button: CompoundButton,
        checked: Boolean
    ) {
        focusTimeItem.enabled = checked
        toggleListener?.onToggle(holder, focusTimeItem, checked)
    }
}
