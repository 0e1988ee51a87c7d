/*
 * Reuses the shared list row, swapping its chevron for a visible checkbox.
 */
package app.device.list

import android.view.View

class CheckBoxViewHolder constructor(itemView: View) :
        ListItemViewHolder(itemView) {

    init {
        chkBox.visibility = View.VISIBLE
        imgChevron.visibility = View.GONE

    }
}
