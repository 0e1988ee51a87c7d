/*
 * Looks up every view of a standard device-list row once, when the holder is built, and keeps them
 * in fields for binding code to fill. It then sets a default look: divider shown, checkbox hidden,
 * and a right-pointing chevron shown. Kotlin runs this init block before any subclass init, so
 * subclasses such as the checkbox row can change these defaults afterwards.
 */
package app.device.list

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tornevan.circle.R

open class ListItemViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    lateinit var iconView: ImageView
    lateinit var statusView: ImageView
    lateinit var imgChevron: ImageView
    lateinit var initialText: TextView
    lateinit var labelText: TextView
    lateinit var descriptionText: TextView
    lateinit var chkBox: CheckBox
    lateinit var bottomDivider: View
    lateinit var pauseBadge: ImageView


    init {
        iconView = itemView.findViewById(R.id.icon)
        imgChevron = itemView.findViewById(R.id.chevron)
        statusView = itemView.findViewById(R.id.status)
        initialText = itemView.findViewById(R.id.initial)
        // The label and description are looked up inside the listitem container rather than the
        // whole row, so these ids only need to be found under that container.
        val listItem: ConstraintLayout = itemView.findViewById(R.id.listitem)
        labelText = listItem.findViewById(R.id.label)
        descriptionText = listItem.findViewById(R.id.description)
        chkBox = itemView.findViewById(R.id.chkbox)
        bottomDivider = itemView.findViewById(R.id.separator)
        pauseBadge = itemView.findViewById(R.id.pauseBadge)

        // These defaults hold unless a subclass init or the binding code changes them later.
        bottomDivider.visibility = View.VISIBLE
        chkBox.visibility = View.GONE
        imgChevron.visibility = View.VISIBLE
        imgChevron.setImageResource(R.drawable.ic_chevron_right)
    }
}
