/*
 * Shows the fixed "add more apps" row on the shared item layout. The constructor shows the icon,
 * label and chevron and hides the initial and description views. bind ignores the item's fields
 * for display and only routes row taps to the listener set by setAddListener.
 */
package com.telleria.circlehome.focustime.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.tornevan.circle.R
import listener.FocusTimeItemToggleListener

class AddMoreViewHolder(private val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val iconView = itemView.findViewById<ImageView>(com.tornevan.circle.R.id.icon)
    private val labelView = itemView.findViewById<TextView>(R.id.label)
    private val chevronView = itemView.findViewById<ImageView>(R.id.chevron)

    private var addListener: FocusTimeItemToggleListener? = null

    /**
     * The same item_list layout is inflated for several row types, so each holder sets its own
     * view visibility once here. RecyclerView only reuses a holder for rows of the same view type.
     */
    init {
        val visibles = listOf<View>(
            iconView,
            labelView,
            chevronView
        )

        for (view in visibles) {
            view.visibility = View.VISIBLE
        }

        val invisibles = listOf<View>(
            itemView.findViewById(R.id.initial),
            itemView.findViewById(com.tornevan.circle.R.id.description)
        )

        for (view in invisibles) {
            view.visibility = View.GONE
        }
    }

    fun bind(focusTimeItem: FocusTimeItem) {
        iconView.setImageResource(R.drawable.ic_addapps)
        labelView.text = context.getString(R.string.add_more_apps)
        chevronView.setImageResource(R.drawable.ic_chevron_right)

        // The listener is read when the tap happens, not when bind runs, so one set later still
        // receives it. A null listener makes the tap do nothing. The toggle flag is always false.
        itemView.setOnClickListener {
            addListener?.onToggle(this, focusTimeItem, false)
        }
    }

    fun setAddListener(listener: FocusTimeItemToggleListener) {
        addListener = listener
    }

}
