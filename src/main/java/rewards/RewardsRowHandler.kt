package rewards

import android.app.Activity
import android.content.Context
import android.view.View
import app.profile.ui.ProfileItem
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.ui.profile.ProfileActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R

/**
 * Adds the rewards row to the profile screen; tapping it opens the rewards summary. The reward mark is shown while a reward applies today.
 * While the feature is turned off the row is shown disabled and does nothing when tapped. Any
 * Activity other than ProfileActivity fails the cast at the end.
 */
class RewardsRowHandler : ActivityAware() {

    override fun setActivity(act: Activity) {
        // The click lambda captures the application context, not the Activity.
        val ctx = act.applicationContext
        val enabled = isEnabled()
        val listener = if (enabled) View.OnClickListener { v -> onRowClicked(ctx, v) } else null
        val item = ProfileItem.ProfileItemBuilder()
            .withId(3)
            .withName(ctx.getString(R.string.feature_rewards))
            .withDesc(ctx.getString(R.string.empty))
            .withIconResId(R.drawable.ic_rewards)
            .withShowStatus(false)
            .withDisabledForNone(false)
            .withRewards(CircleProfile.getEditableInstance(ctx).rewardCountToday > 0)
            .withClickListener(listener)
            .withEnabled(enabled)
            .build()

        (act as ProfileActivity).addProfile(item)
    }

    companion object {
        private val TAG = RewardsRowHandler::class.java.canonicalName

        private fun isEnabled(): Boolean =
            FeatureRegistry.isFeatureEnabled(Constants.FEATURE.REWARDS, true)

        private fun onRowClicked(context: Context, v: View) {
            AppLog.logDebug(TAG, "row clicked")
            FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_START_REWARDS_SUMMARY")
        }
    }
}
