package location

import android.content.Context
import android.os.Bundle
import app.profile.ui.FeatureRowHandler
import com.telleria.circlehome.Constants
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R

/**
 * Adds the location row; tapping it opens the profile's location. With exactly one go device the
 * map opens on it, so the row hands its uid as DeviceSelectorActivity hands the chosen one.
 */
class LocationRowHandler : FeatureRowHandler(
    1, R.string.feature_location, R.drawable.ic_location, Constants.FEATURE.LOCATION,
    R.drawable.image_location_empty
) {

    override fun onRowClicked(context: Context) {
        val extras = Bundle()
        CircleProfile.getEditableInstance(context).deviceList.singleOrNull { it != null && it.isGo }
            ?.let { extras.putString("com.telleria.circlehome.EXTRA_DEVICEID", it.uid) }
        FeatureHelper.startFeatureWithExtras(context, "com.telleria.circlehome.ACTION_STARTLOCATION", extras)
    }
}
