package location

import android.content.Context
import app.profile.ui.FeatureRowHandler
import com.telleria.circlehome.Constants
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R

/**
 * Adds the location row; tapping it opens the profile's location.
 */
class LocationRowHandler : FeatureRowHandler(
    1, R.string.feature_location, R.drawable.ic_location, Constants.FEATURE.LOCATION,
    R.drawable.image_location_empty
) {

    override fun onRowClicked(context: Context) {
        FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_STARTLOCATION")
    }
}
