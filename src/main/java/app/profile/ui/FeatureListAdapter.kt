package app.profile.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.StringViewHolder
import com.telleria.circlehome.utils.AlertDialogHelper
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import java.lang.ref.WeakReference

/**
 * RecyclerView adapter for the profile feature list: feature rows (view type 0)
 * and text headers (view type 1).
 */
class FeatureListAdapter(
        act: Activity)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced wholesale by setItems, never mutated in place.
     */
    private var items: List<ProfileItem> = ArrayList()
    /**
     * Held weakly so the adapter does not keep the activity alive. If the activity is gone, the
     * None-filter dialog is skipped.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(act)


    /**
     * Only swaps the reference. The caller must notify the adapter so rows are redrawn.
     */
    fun setItems(data: List<ProfileItem>) {
        items = data
    }

    /**
     * Gets the number of items in the list
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids are used only when stable ids are turned on. They should then be unique per row.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id.toLong()
    }

    /**
     * Must be 0 (feature row) or 1 (header). onCreateViewHolder fails on any other value.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * This function binds the view holder's data with its set data
     * @param holder view holder responsible for updating item view for position [position]
     * @param position position of the item in data to bind to viewholder
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items.isEmpty()) {
            AppLog.logWarning(TAG, " onBindViewHolder data is empty")
            return
        }
        val data: ProfileItem = items[position]
        val isHeader = holder.itemViewType == 1
        if (isHeader) {
            (holder as StringViewHolder).also {
                it.titleView.text = data.name
            }
        }
        else {
            (holder as FeatureViewHolder).also {
                it.labelView.text = data.name
                it.detailView.text = data.desc
                it.detailView.contentDescription = "${data.name} ${data.desc}"
                it.iconView.setImageResource(data.iconResId)
                if (data.isNew) it.showNewTag() else it.hideNewTag()

                if (data.showStatus) {
                    it.statusView.visibility = View.VISIBLE
                } else {
                    it.statusView.visibility = View.GONE
                }
                // Disabled-for-None rows get a click listener that opens the explanation dialog
                // instead of the feature.
                if (data.isDisabledForNone) {
                    it.bindDisabled(data.iconResId)
                    it.containerView.setOnClickListener {
                        showNoneFilterDialog(data.name)
                    }
                } else {
                    it.containerView.setOnClickListener(data.clickListener)
                    it.bindEnabled(data.iconResId)
                }

                // Runs after the disabled/enabled styling, so locked styling and the null listener
                // below replace what was set above.
                if (!data.isEnabled) {
                    it.bindLocked(data.iconResId)
                    // When the subscription flow is hidden, locked rows get no click handler at
                    // all.
                    if (SubscriptionManager.isSubFlowHidden(it.context)) {
                        it.containerView.setOnClickListener(null)
                    }
                }
                val ctx = it.containerView.context
                // Applied after the bind calls, so this color is what the detail text ends up
                // with.
                val color = ContextCompat.getColor(ctx, R.color.flavor_text_secondary)
                it.detailView.setTextColor(color)
                // Hides the detail line even though bindEnabled made it visible.
                if (data.desc.isEmpty()) {
                    it.detailView.visibility = View.GONE
                }
                // Replaces the row's content description with the formatted accessibility string,
                // e.g. one built around "Bedtime".
                val desc = ctx.getString(R.string.access_featureitem)
                val descPlaceholders = String.format(desc, data.name)
                it.containerView.contentDescription = descPlaceholders
            }
        }
    }
    /**
     * inflates the item view for the given view type and tags it with its view holder.
     * @param parent view that gets implemented by view holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val ctx = parent.context
        val inflater = ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        var v: View? = null
        // unknown view types leave both null and fail on the non-null assertions below
        val viewHolder: RecyclerView.ViewHolder? = when (viewType) {
            0 -> {
                v = inflater.inflate(R.layout.item_list, parent, false)
                FeatureViewHolder(ctx, v)
            }
            1 -> {
                v = inflater.inflate(R.layout.item_text_header, parent, false)
                StringViewHolder(v)
            }
            else -> null
        }
        // Stores the holder as the view's tag so the holder can be found from the view.
        v!!.tag = viewHolder
        return viewHolder!!
    }

    /**
     * Shows a dialog telling the user this feature is disabled because the profile
     * uses the None filter.
     */
    private fun showNoneFilterDialog(featureName: String) {
        AppLog.logDebug(TAG, "showNoneFilterDialog: $featureName")

        val activity = activityRef.get() ?: return
        // Strings come from the application context. The dialog itself needs the activity.
        val ctx = activity.applicationContext
        // The profile name comes from the profile currently being edited.
        val profileName = CircleProfile.getEditableInstance(ctx).name
        val title =  ctx.getString(R.string.filternone_feature_title, featureName)
        val msg = ctx.getString(R.string.filternone_feature_msg, featureName, profileName)
        AlertDialogHelper.showDismissAlert(activity, title, msg, R.string.ok)
    }

    companion object {
        private val TAG = FeatureListAdapter::class.java.canonicalName
    }
}
