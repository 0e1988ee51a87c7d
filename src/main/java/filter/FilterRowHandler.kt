package filter

import android.content.Context
import app.profile.ui.FeatureRowHandler
import com.telleria.circlehome.Constants
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R

/**
 * Adds the filter row; tapping it opens the profile's filter settings.
 */
class FilterRowHandler : FeatureRowHandler(
    5, R.string.feature_filter, R.drawable.ic_filter, Constants.FEATURE.FILTER
) {

    override fun onRowClicked(context: Context) {
        FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_STARTFILTER")
    }
}
