package history

import android.content.Context
import android.content.Intent
import app.profile.ui.FeatureRowHandler
import com.telleria.circlehome.Constants
import com.telleria.circlehome.history.ui.HistoryActivity
import com.telleria.circlehome.model.CircleProfile
import com.tornevan.circle.R

/**
 * Adds the history row; tapping it opens the profile's history.
 */
class HistoryRowHandler : FeatureRowHandler(
    9, R.string.feature_history, R.drawable.ic_history, Constants.FEATURE.HISTORY
) {

    override fun onRowClicked(context: Context) {
        val intent = Intent()
        intent.setClass(context, HistoryActivity::class.java)
        intent.putExtra("com.telleria.circlehome.EXTRA_PROFILE_PID",
            CircleProfile.getEditableInstance(context).pid)
        // NEW_TASK is needed because the start uses the application context, not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
