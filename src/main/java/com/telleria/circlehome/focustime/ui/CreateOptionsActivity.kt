/*
 * Shows a bottom sheet with a title row and two choices: create a new focus time or copy an
 * existing one. createAdapter builds a fixed three-item list, and OptionsAdapter picks a layout
 * and view holder for each row from the item's viewType. Tapping an option runs its listener,
 * which starts the next screen and then finishes this one, so the sheet does not stay underneath.
 */
package com.telleria.circlehome.focustime.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.ui.bottomsheet.BottomSheetListActivity
import com.telleria.circlehome.utils.OffTimeRewardHelper
import com.tornevan.circle.R

class CreateOptionsActivity : BottomSheetListActivity() {

    /**
     * One row of the sheet; iconResId and clickListener stay null for the title row and must be
     * set for option rows.
     */
    private data class CreateOptionsItem(
        val viewType: Int,
        val textId: Int,
        @DrawableRes val iconResId: Int? = null,
        val clickListener: View.OnClickListener? = null
    )

    override val layoutResId: Int get() = R.layout.activity_bottomsheet

    override val recyclerViewId: Int get() = R.id.rvBottomSheetOptions

    override fun createAdapter(): RecyclerView.Adapter<*> {
        // View type 0 is the title row, view type 1 a clickable option with an icon
        return OptionsAdapter(
            listOf(
                CreateOptionsItem(0, R.string.setfocustime),
                CreateOptionsItem(1, R.string.createnew, R.drawable.ic_add, { openNewFocusTimeDetails() }),
                CreateOptionsItem(1, R.string.copyexisting, R.drawable.ic_copy, { openExistingFocusTimes() })
            )
        )
    }

    /**
     * Opens the focus time details screen and closes the sheet, so going back skips it.
     */
    private fun openNewFocusTimeDetails() {
        OffTimeRewardHelper.openFocusTimeDetails(this)
        finish()
    }

    private fun openExistingFocusTimes() {
        // Reuses the intent that started this activity and only changes its target, so its extras
        // reach ExistingFocusTimesActivity, which reads its list from its intent extras.
        intent.setClass(applicationContext, ExistingFocusTimesActivity::class.java)
        startActivity(intent)
        finish()
    }

    private inner class OptionsAdapter(private val items: List<CreateOptionsItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView = itemView.findViewById(R.id.txtOptionName)
        }

        inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iconView: ImageView = itemView.findViewById(R.id.imgOptionIcon)
            val nameView: TextView = itemView.findViewById(R.id.txtOptionName)
        }

        override fun getItemViewType(position: Int): Int = items[position].viewType

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // View type 0 gets the title layout, and any other value is treated as an option row.
            val layoutResId = if (viewType == 0) R.layout.item_bottomsheet_option_title else R.layout.item_bottomsheet_option
            val itemView = inflater.inflate(layoutResId, parent, false)
            return if (viewType == 0) TitleViewHolder(itemView) else OptionViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val res = resources
            val item = items[position]
            // Checks the same view type that onCreateViewHolder used, so each cast matches the
            // holder created for that row.
            if (getItemViewType(position) == 0) {
                val titleHolder = holder as TitleViewHolder
                titleHolder.textView.text = res.getString(item.textId)
            } else {
                val optionHolder = holder as OptionViewHolder
                // Option rows need a non-null icon, because a null iconResId throws here.
                optionHolder.iconView.setImageResource(item.iconResId!!)
                optionHolder.nameView.text = res.getString(item.textId)
                // Set on every bind because holders are recycled between rows; a null listener
                // clears the one set earlier.
                holder.itemView.setOnClickListener(item.clickListener)
            }
        }
    }
}
