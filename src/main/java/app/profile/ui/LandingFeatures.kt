/*
 * Supplies the eight feature entries for the profile creation landing screen by overriding
 * FeatureListFragment's item hook. Each entry pairs a title string, a description string and an
 * icon drawable.
 */
package app.profile.ui

import app.setup.FeatureListFragment
import com.telleria.circlehome.ui.FeatureItem
import com.tornevan.circle.R

/**
 * Feature list shown on the profile creation landing screen.
 */
class LandingFeatures
    : FeatureListFragment() {
     // Builds a fresh list on each call, and its order is the order handed to the base fragment.
     override fun getFeatureItems(): List<FeatureItem> {
        // To add a feature, add one FeatureItem whose arguments are the title string, the
        // description string and the drawable, in that order.
        return listOf(
            FeatureItem(R.string.feature_pause
                , R.string.profile_creation_landing_pause_desc
                , R.drawable.ic_pause

            ),
            FeatureItem(R.string.feature_rewards
                , R.string.profile_creation_landing_rewards_desc
                , R.drawable.ic_rewards
            ),
            FeatureItem(R.string.feature_location
                , R.string.profile_creation_landing_location_desc
                , R.drawable.ic_location
            ),
            FeatureItem(R.string.feature_usage
                , R.string.profile_creation_landing_usage_desc
                , R.drawable.ic_usage
            ),
            FeatureItem(R.string.feature_bedtime
                , R.string.profile_creation_landing_bedtime_desc
                , R.drawable.ic_bedtime
            ),
            FeatureItem(R.string.feature_timelimits
                , R.string.profile_creation_landing_timelimits_desc
                , R.drawable.ic_timelimits
            ),
            FeatureItem(R.string.feature_focustime
                , R.string.profile_creation_landing_focustime_desc
                , R.drawable.ic_focustime
            ),
            FeatureItem(R.string.feature_history
                , R.string.profile_creation_landing_history_desc
                , R.drawable.ic_history
            )
        )
    }


}
