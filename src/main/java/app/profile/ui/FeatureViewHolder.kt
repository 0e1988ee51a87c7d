/*
 * Holds the views of one feature row and switches them between three looks: enabled, disabled and
 * locked. On every feature bind, FeatureListAdapter calls either bindDisabled or bindEnabled. For
 * items that are not enabled it then calls bindLocked, whose icon, label and detail settings
 * override the earlier ones while the click listener chosen before is kept. Each bind call sets
 * the icon image itself.
 */
package app.profile.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tornevan.circle.R

/**
 * ViewHolder for a feature row used with RecyclerView
 */
class FeatureViewHolder(mCtx: Context,
                        mContainer: View) :
        RecyclerView.ViewHolder(mContainer) {

    /**
     * Exposed so the adapter can use it for the subscription flow check.
     */
    val context = mCtx
    val containerView = mContainer
    val iconView: ImageView = mContainer.findViewById(com.tornevan.circle.R.id.icon)
    val statusView: ImageView = mContainer.findViewById(R.id.status)
    private val chevronView: ImageView = mContainer.findViewById(R.id.chevron)
    /**
     * Label, new tag and description are looked up inside this inner layout, while the other views
     * come from the row root.
     */
    private val listItem: ConstraintLayout = mContainer.findViewById(R.id.listitem)
    val labelView: TextView = listItem.findViewById(R.id.label)
    private val newTagView: TextView = listItem.findViewById(R.id.newTag)
    private val descriptionView = listItem.findViewById<TextView>(com.tornevan.circle.R.id.description)
    val detailView: TextView = mContainer.findViewById(R.id.detail)

    /**
     * Status and the new tag start hidden, and only the bind calls, showNewTag and hideNewTag
     * change them. The description view always stays hidden.
     */
    init{
        chevronView.apply {
            setImageResource(R.drawable.ic_chevron_right)
            visibility = View.VISIBLE
        }
        statusView.visibility = View.GONE
        newTagView.visibility = View.GONE
        descriptionView.visibility = View.GONE
    }

    fun bindDisabled(iconResId: Int) {
        iconView.apply {
            setImageResource(iconResId)
            // 0.38 alpha dims the icon; bindEnabled and bindLocked set it back to 1, so a recycled
            // row does not stay dim.
            alpha = 0.38f
        }
        chevronView.visibility = View.VISIBLE

        context.resources.getColor(R.color.flavor_text_secondary, null).also { color ->
            labelView.apply {
                setTextColor(color)
                alpha = 0.38f
            }
        }
        // The adapter never makes the detail view visible again after this call, so a disabled row
        // shows no detail text.
        detailView.visibility = View.GONE
        chevronView.visibility = View.GONE
    }

    fun bindEnabled(iconResId: Int) {
        iconView.apply {
            setImageResource(iconResId)
            alpha = 1f
        }
        chevronView.visibility = View.VISIBLE
        context.resources.getColor(R.color.text_over_light, null).also { color ->
            labelView.apply {
                setTextColor(color)
                alpha = 1f
            }
        }
        // Shown again because a recycled row may still be GONE from a disabled, locked or
        // empty-description bind.
        detailView.visibility = View.VISIBLE
        chevronView.visibility = View.VISIBLE
        containerView.setBackgroundResource(R.drawable.ripple_grayonwhite)
        containerView.isEnabled = true
    }
    fun bindLocked(iconResId: Int) {
        containerView.isEnabled = true
        iconView.apply {
            setImageResource(iconResId)
            alpha = 1f
        }
        context.resources.getColor(R.color.text_over_light, null).also { color ->
            labelView.apply {
                setTextColor(color)
                alpha = 1f
            }
        }
        // Locked rows hide the detail text but keep the chevron, unlike disabled rows.
        detailView.visibility = View.GONE
        chevronView.visibility = View.VISIBLE
        containerView.setBackgroundResource(R.drawable.ripple_grayonwhite)
    }

    fun showNewTag() {
        newTagView.visibility = View.VISIBLE
    }

    fun hideNewTag() {
        newTagView.visibility = View.GONE
    }
}
