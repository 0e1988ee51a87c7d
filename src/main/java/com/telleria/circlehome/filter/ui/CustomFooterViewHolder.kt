package com.telleria.circlehome.filter.ui

import android.view.Gravity
import android.view.View
import com.telleria.circlehome.filter.model.FilterSetting
import com.tornevan.circle.R

/**
 * Represents the footer area of a group which hides the header and the footer button
 * and displays the custom footer message instead
 */
class CustomFooterViewHolder(itemView: View) : FilterFooterViewHolder(itemView) {
    /**
     * Hides the header and footer button and shows the custom footer message
     * @param filterSetting FilterSetting the domain data for the footer
     */
    override fun bind(filterSetting: FilterSetting, showDetails: Boolean) {
        // showDetails is ignored here; this footer always hides the header and the button and
        // shows only the fixed custom message.
        header.visibility = View.GONE
        // This replaces whatever gravity the message had from the base footer.
        message.setGravity(Gravity.NO_GRAVITY)
        message.setText(R.string.filter_custom_footer_msg)
        footerButton.visibility = View.GONE
    }
}
