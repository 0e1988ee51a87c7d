package location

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
 * Adds the location row to the profile screen; tapping it opens the profile's location.
 * While the feature is turned off the row is shown disabled and does nothing when tapped. Any
 * Activity other than ProfileActivity fails the cast at the end.
 */
class LocationRowHandler : ActivityAware() {

    override fun setActivity(act: Activity) {
        // The click lambda captures the application context, not the Activity.
        val ctx = act.applicationContext
        val enabled = isEnabled()
        val listener = if (enabled) View.OnClickListener { v -> onRowClicked(ctx, v) } else null
        val item = ProfileItem.ProfileItemBuilder()
            .withId(1)
            .withName(ctx.getString(R.string.feature_location))
            .withDesc(ctx.getString(R.string.empty))
            .withIconResId(R.drawable.ic_location)
            .withShowStatus(false)
            .withDisabledForNone(false)
            .withRewards(false)
            .withClickListener(listener)
            .withEnabled(enabled)
            .build()

        (act as ProfileActivity).addProfile(item)
    }

    companion object {
        private val TAG = LocationRowHandler::class.java.canonicalName

        private fun isEnabled(): Boolean =
            FeatureRegistry.isFeatureEnabled(Constants.FEATURE.LOCATION, true)

        private fun onRowClicked(context: Context, v: View) {
            AppLog.logDebug(TAG, "row clicked")
            FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_STARTLOCATION")
        }
    }
}
