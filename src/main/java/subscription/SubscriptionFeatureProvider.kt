/*
 * Supplies the list of subscription features that FeatureListFragment asks for. There are nine
 * entries, and each pairs a title string, a description string and an icon drawable.
 */
package subscription

import app.setup.FeatureListFragment
import com.telleria.circlehome.ui.FeatureItem
import com.tornevan.circle.R

/**
 * showLabels is fixed at construction and reaches only the entries that pass it explicitly.
 */
class SubscriptionFeatureProvider(private val showLabels: Boolean) : FeatureListFragment() {

    /**
     * The list is returned in the order written here, and a new list is built on every call. Six
     * entries (time limits, pause, bedtime, focus time, rewards, location) pass showLabel =
     * showLabels. Filter, history and usage leave showLabel to FeatureItem's default, so the
     * constructor flag never changes them.
     */
    override fun getFeatureItems(): List<FeatureItem> = listOf(
        FeatureItem(
            R.string.feature_filter,
            R.string.subscription_landing_filter_desc,
            R.drawable.ic_filter
        ),
        FeatureItem(
            R.string.feature_timelimits,
            R.string.subscription_landing_timelimits_desc,
            R.drawable.ic_timelimits,
            showLabel = showLabels
        ),
        FeatureItem(
            R.string.feature_pause,
            R.string.subscription_landing_pause_desc,
            R.drawable.ic_pause,
            showLabel = showLabels
        ),
        FeatureItem(
            R.string.feature_bedtime,
            R.string.subscription_landing_bedtime_desc,
            R.drawable.ic_bedtime,
            showLabel = showLabels
        ),
        FeatureItem(
            R.string.feature_focustime,
            R.string.subscription_landing_focustime_desc,
            R.drawable.ic_focustime,
            showLabel = showLabels
        ),
        FeatureItem(
            R.string.feature_rewards,
            R.string.subscription_landing_rewards_desc,
            R.drawable.ic_rewards,
            showLabel = showLabels
        ),
        FeatureItem(
            R.string.feature_history,
            R.string.subscription_landing_history_desc,
            R.drawable.ic_history
        ),
        FeatureItem(
            R.string.feature_usage,
            R.string.subscription_landing_usage_desc,
            R.drawable.ic_usage
        ),
        FeatureItem(
            R.string.feature_location,
            R.string.subscription_landing_location_desc,
            R.drawable.ic_location,
            showLabel = showLabels
        )
    )
}
