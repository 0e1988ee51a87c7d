package usage

import android.app.Activity
import android.content.Context
import android.view.View
import app.profile.ui.ProfileItem
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.ui.profile.ProfileActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R

/**
 * Adds the usage row to the profile screen; tapping it opens the profile's usage.
 * While the feature is turned off the row is shown disabled and does nothing when tapped. Any
 * Activity other than ProfileActivity fails the cast at the end.
 */
class UsageRowHandler : ActivityAware() {

    override fun setActivity(act: Activity) {
        // The click lambda captures the application context, not the Activity.
        val ctx = act.applicationContext
        val enabled = isEnabled()
        val listener = if (enabled) View.OnClickListener { v -> onRowClicked(ctx, v) } else null
        val item = ProfileItem.ProfileItemBuilder()
            .withId(4)
            .withName(ctx.getString(R.string.feature_usage))
            .withDesc(ctx.getString(R.string.empty))
            .withIconResId(R.drawable.ic_usage)
            .withShowStatus(false)
            .withDisabledForNone(false)
            .withRewards(false)
            .withClickListener(listener)
            .withEnabled(enabled)
            .build()

        (act as ProfileActivity).addProfile(item)
    }

    companion object {
        private val TAG = UsageRowHandler::class.java.canonicalName

        private fun isEnabled(): Boolean =
            FeatureRegistry.isFeatureEnabled(Constants.FEATURE.USAGE, true)

        private fun onRowClicked(context: Context, v: View) {
            AppLog.logDebug(TAG, "row clicked")
            FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_STARTUSAGE")
        }
    }
}
