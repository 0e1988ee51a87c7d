package usage

import android.content.Context
import app.profile.ui.FeatureRowHandler
import com.telleria.circlehome.Constants
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R

/**
 * Adds the usage row; tapping it opens the profile's usage.
 */
class UsageRowHandler : FeatureRowHandler(
    4, R.string.feature_usage, R.drawable.ic_usage, Constants.FEATURE.USAGE
) {

    override fun onRowClicked(context: Context) {
        FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_STARTUSAGE")
    }
}
