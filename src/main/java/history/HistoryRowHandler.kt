package history

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import app.profile.ui.ProfileItem
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.ui.profile.ProfileActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.history.ui.HistoryActivity
import com.telleria.circlehome.model.CircleProfile
import com.tornevan.circle.R

/**
 * Adds the history row to the profile screen; tapping it opens the profile's history.
 * While the feature is turned off the row is shown disabled and does nothing when tapped. Any
 * Activity other than ProfileActivity fails the cast at the end.
 */
class HistoryRowHandler : ActivityAware() {

    override fun setActivity(act: Activity) {
        // The click lambda captures the application context, not the Activity.
        val ctx = act.applicationContext
        val enabled = isEnabled()
        val listener = if (enabled) View.OnClickListener { v -> onRowClicked(ctx, v) } else null
        val item = ProfileItem.ProfileItemBuilder()
            .withId(9)
            .withName(ctx.getString(R.string.feature_history))
            .withDesc(ctx.getString(R.string.empty))
            .withIconResId(R.drawable.ic_history)
            .withShowStatus(false)
            .withDisabledForNone(false)
            .withRewards(false)
            .withClickListener(listener)
            .withEnabled(enabled)
            .build()

        (act as ProfileActivity).addProfile(item)
    }

    companion object {
        private val TAG = HistoryRowHandler::class.java.canonicalName

        private fun isEnabled(): Boolean =
            FeatureRegistry.isFeatureEnabled(Constants.FEATURE.HISTORY, true)

        private fun onRowClicked(context: Context, v: View) {
            AppLog.logDebug(TAG, "row clicked")
            val intent = Intent()
            intent.setClass(context, HistoryActivity::class.java)
            intent.putExtra("com.telleria.circlehome.EXTRA_PROFILE_PID",
                CircleProfile.getEditableInstance(context).pid)
            // NEW_TASK is needed because the start uses the application context, not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
