/*
 * Builds the bedtime row on the profile screen once it is given an activity, which must be a
 * ProfileActivity. The BEDTIME feature flag decides the icon, the click behaviour and the enabled
 * state. When the flag is on, a click starts the feature through an action string. When it is off,
 * the row uses the lapsed icon and a premium listener that leads to ProfileActivity. The title,
 * secondary text and reward flag come from the editable CircleProfile.
 */
package bedtime

import android.app.Activity
import android.content.Context
import android.view.View
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.ui.profile.ProfileActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R
import app.profile.ui.PremiumFeatureClickListener
import app.profile.ui.ProfileItem

class BedTimeRow : ActivityAware() {

    companion object {
        private val TAG = BedTimeRow::class.java.canonicalName

        /**
         * setActivity calls this three times, and each call queries FeatureRegistry again.
         */
        private fun isBedtimeEnabled(): Boolean =
            FeatureRegistry.isFeatureEnabled(
                Constants.FEATURE.BEDTIME,
                true
            )

        /**
         * The clicked view is ignored; only the context and the action string are used.
         */
        private fun onRowClicked(context: Context, v: View) {
            AppLog.logDebug(
                TAG,
                "BedTime row clicked"
            )
            FeatureHelper.startFeature(
                context,
                "com.telleria.circlehome.ACTION_STARTBEDTIME"
            )
        }

    }

    /**
     * The cast at the end throws ClassCastException if act is not a ProfileActivity.
     */
    override fun setActivity(act: Activity) {
        val ctx = act.applicationContext
        val circleProfile = CircleProfile.getEditableInstance(ctx)
        val bedTimeTitle = ctx.getString(R.string.feature_bedtime)
        val bedTimeSecondLine =
            circleProfile.getBedTimeSecondaryTextForToday(ctx)

        // This is a Boolean: a count of 0 gives false and any positive count gives true.
        val numBedTimeRewards = circleProfile.bedTimeOnlyRewardCount > 0
        val iconResId = if (!isBedtimeEnabled()) {
            R.drawable.ic_bedtime_lapsed
        } else {
            R.drawable.ic_bedtime
        }

        val onClickListener = if (isBedtimeEnabled()) {
            View.OnClickListener { v -> onRowClicked(ctx, v) }
        } else {
            PremiumFeatureClickListener(
                name = bedTimeTitle,
                featureImage = R.drawable.image_bedtime_empty,
                featureDescription = R.string.bedtime_premium,
                nextClass = ProfileActivity::class.java
            )
        }

        val profileItem = ProfileItem.ProfileItemBuilder()
            .withId(6)
            .withName(bedTimeTitle)
            .withDesc(bedTimeSecondLine)
            .withIconResId(iconResId)
            .withShowStatus(false)
            .withDisabledForNone(false)
            .withRewards(numBedTimeRewards)
            .withClickListener(onClickListener)
            .withEnabled(isBedtimeEnabled())
            .build()

        (act as ProfileActivity).addProfile(
            profileItem
        )
    }
}
