package offtime

import android.content.Context
import app.profile.ui.FeatureRowHandler
import com.telleria.circlehome.Constants
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R

/**
 * Adds the focus time (off time) row; tapping it opens the focus time summary. The reward mark is shown while an off-time reward exists.
 */
class OffTimeRowHandler : FeatureRowHandler(
    8, R.string.feature_focustime, R.drawable.ic_focustime, Constants.FEATURE.FOCUSTIME,
    R.drawable.image_focustime_empty, R.string.focustime_premium
) {

    override fun hasRewards(context: Context): Boolean =
        CircleProfile.getEditableInstance(context).offTimeOnlyRewardCount > 0

    override fun onRowClicked(context: Context) {
        FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_START_FOCUSTIME")
    }
}
