/*
 * Binds one filter setting as a row with its name, parent category, circle-cropped icon and a
 * state button whose text, style and icon opacity follow the setting's state. A listener must be
 * set before bind for clicks to be wired: the button reports the setting as selected and the row
 * itself reports it as dismissed. animateHighlight briefly flashes the row background to draw
 * attention to it.
 */
package com.telleria.circlehome.filter.ui

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.ui.PlatformIconMap
import com.tornevan.circle.R
import app.filter.ui.FilterListHelper
import app.filter.ui.OnFilterActionListener

class FilterSettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val button: Button = itemView.findViewById(R.id.button)
    private val label: TextView = itemView.findViewById(R.id.label)

    private val icon: ImageView = itemView.findViewById(R.id.icon)

    private val description: TextView = itemView.findViewById(R.id.description)

    private val itemContainer: ConstraintLayout = itemView.findViewById(R.id.item_list_container)

    var listener: OnFilterActionListener? = null

    /**
     * This layout is shared with other holders, so each holder re-shows its own views and hides
     * the rest.
     */
    init {
        // show the fields used by this holder and hide the ones that are not being used
        for (toShow in listOf<View>(button, label, icon, description))
            toShow.visibility = View.VISIBLE
        for (toHide in listOf<TextView>(itemView.findViewById(R.id.initial)))
            toHide.visibility = View.GONE
    }

    private fun onAllowClicked(holder: FilterSettingViewHolder, filterSetting: FilterSetting, view: View) {
        // Only reached through handlers set while listener was non-null; clearing listener after
        // bind makes a click throw.
        holder.listener!!.onSettingSelected(holder, filterSetting)
    }

    private fun onBlockClicked(holder: FilterSettingViewHolder, filterSetting: FilterSetting, view: View) {
        holder.listener!!.onSettingDismissed(holder, filterSetting)
    }

    fun bind(filterSetting: FilterSetting) {
        val context = itemView.context
        label.text = filterSetting.name
        val parentName = filterSetting.parentCategory?.name ?: ""
        description.text = parentName

        // configure state-based UI
        val buttonText = StringBuilder()
        // Only "Unmanaged", "On" and "Off" are handled; any other state leaves the button text
        // empty and keeps the styling and icon alpha from an earlier bind.
        when (filterSetting.state) {
            "Unmanaged" -> {
                buttonText.append(context.getString(R.string.unmanaged))
                FilterListHelper.styleFilterButton(button, R.color.white, R.drawable.ripple_filter_unmanaged)
                // half transparent icon
                icon.alpha = .5f
            }

            "On" -> {
                buttonText.append(context.getString(R.string.allowed))
                FilterListHelper.styleFilterButton(button, R.color.secondary, R.drawable.ripple_filter_allowed)
                icon.alpha = 1f
            }

            "Off" -> {
                buttonText.append(context.getString(R.string.notallowed))
                FilterListHelper.styleFilterButton(button, R.color.white, R.drawable.ripple_filter_filtered)
                // fully opaque icon
                icon.alpha = 1f
            }
        }
        button.text = buttonText.toString()
        // Gives screen readers the name and current state, e.g. "Games state Allowed".
        button.contentDescription = "${filterSetting.name} state $buttonText"

        // wire up click handlers
        listener?.let {
            // With no listener at bind time, click handlers from an earlier bind of this recycled
            // view stay attached.
            button.setOnClickListener { view -> onAllowClicked(this, filterSetting, view) }
            itemView.setOnClickListener { view -> onBlockClicked(this, filterSetting, view) }
        }

        // load icon
        val iconUrl = PlatformIconMap.getIconUrl(filterSetting.id)
        // The icon URL comes from the setting's id, and Glide crops it to a circle as it loads
        // into the view.
        Glide.with(context).load(iconUrl).circleCrop().into(icon)
    }

    /**
     * Calls setBackgroundColor on the container through the "backgroundColor" property, fading
     * from white to secondary_variant.
     */
    fun animateHighlight(){
        val colorFade = ObjectAnimator.ofObject(itemContainer,
                "backgroundColor",
                ArgbEvaluator(),
                itemView.context.getColor(R.color.white),
                itemView.context.getColor(R.color.secondary_variant))
        // One second each way, so the flash lasts two seconds.
        colorFade.duration = 1000
        colorFade.repeatMode = ObjectAnimator.REVERSE
        // One reverse repeat plays the fade back, ending on white.
        colorFade.repeatCount = 1
        colorFade.start()
    }

}
