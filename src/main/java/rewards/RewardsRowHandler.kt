package rewards

import android.content.Context
import app.profile.ui.FeatureRowHandler
import com.telleria.circlehome.Constants
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R

/**
 * Adds the rewards row; tapping it opens the rewards summary. The reward mark is shown while a reward applies today.
 */
class RewardsRowHandler : FeatureRowHandler(
    3, R.string.feature_rewards, R.drawable.ic_rewards, Constants.FEATURE.REWARDS
) {

    override fun hasRewards(context: Context): Boolean =
        CircleProfile.getEditableInstance(context).rewardCountToday > 0

    override fun onRowClicked(context: Context) {
        FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_START_REWARDS_SUMMARY")
    }
}
