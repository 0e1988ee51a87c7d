/*
 * Supplies the three intro entries shown during profile creation through FeatureListFragment's
 * item hook.
 */
package app.profile.ui

import app.setup.FeatureListFragment
import com.telleria.circlehome.ui.FeatureItem
import com.tornevan.circle.R

/**
 * Feature list shown in the profile creation intro.
 */
class ProfileIntroFeatures
    : FeatureListFragment() {
    // Each entry pairs a numbered title and description string with an icon drawable, and the list
    // follows the numbers 1 to 3.
    override fun getFeatureItems(): List<FeatureItem> {
        return listOf(
            FeatureItem(R.string.profile_creation_intro_title_1
                , R.string.profile_creation_intro_desc_1
                , R.drawable.ic_filter

            ),
            FeatureItem(R.string.profile_creation_intro_title_2
                , R.string.profile_creation_intro_desc_2
                , R.drawable.ic_devices
            ),
            FeatureItem(R.string.profile_creation_intro_title_3
                , R.string.profile_creation_intro_desc_3
                , R.drawable.flavor_circle
            )
        )
    }


}
