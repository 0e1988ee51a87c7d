/*
 * Builds the time limits item for the profile screen. setActivity creates a fresh builder, picks
 * one of four icon and click states from the feature flag, the profile's filter age and whether
 * time limits are on, then adds the id, name, summary text and rewards mark, builds the item and
 * hands it to ProfileActivity. Every helper dereferences builder with !!, so they may only run
 * inside setActivity after the builder is assigned. The summary counts the profile's time limits
 * that match today's day type.
 */
package app.timelimits

import android.app.Activity
import android.content.Context
import android.view.View
import app.profile.ui.PremiumFeatureClickListener
import app.profile.ui.ProfileItem.ProfileItemBuilder
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.profile.ProfileActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R
import java.util.Locale

class TimeLimitsFeature : ActivityAware() {
    /**
     * Null until setActivity runs; each setActivity call replaces it with a new builder.
     */
    private var builder: ProfileItemBuilder? = null

    // Whether the time limits feature is available
    private fun isFeatureEnabled(): Boolean {
        return FeatureRegistry.isFeatureEnabled(Constants.FEATURE.TIMELIMITS, true)
    }

    // Disabled item for profiles without an age filter
    private fun showDisabledState() {
        // No click listener is attached in this state.
        builder!!
                .withIconResId(R.drawable.ic_timelimits_disabled)
                .withDisabledForNone(true)
                .withEnabled(true)
    }

    // Time limits are turned on for the profile
    private fun showEnabledState(context: Context) {
        builder!!
                .withIconResId(R.drawable.ic_timelimits)
                .withEnabled(true)
                .withClickListener { view: View -> onTimeLimitsClicked(context, view) }
    }

    /**
     * Starts the same action as onTimeLimitsItemClicked, so both the on and off states open the
     * same screen; view is unused.
     */
    private fun onTimeLimitsClicked(context: Context, view: View) {
        AppLog.logDebug(TAG, "time limits clicked")
        FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_START_TIMELIMITS_PROFILE")
    }

    // Feature unavailable: the item opens the premium prompt
    private fun showLapsedState(context: Context) {
        // The premium prompt is labelled with the same name string that setActivity gives the
        // item.
        val featureName = context.getString(R.string.feature_timelimits)
        builder!!
                .withIconResId(R.drawable.ic_timelimits_lapsed)
                .withEnabled(false)
                .withClickListener(PremiumFeatureClickListener(featureName,
                        R.drawable.ic_timer_premium,
                        R.string.timelimits_premium,
                        ProfileActivity::class.java))
    }

    // Time limits are turned off for the profile
    private fun showActiveState(context: Context) {
        builder!!
                .withIconResId(R.drawable.ic_timelimits)
                .withEnabled(true)
                .withClickListener { view: View -> onTimeLimitsItemClicked(context, view) }
    }

    private fun onTimeLimitsItemClicked(context: Context, view: View) {
        AppLog.logDebug(TAG, "time limits clicked")
        FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_START_TIMELIMITS_PROFILE")
    }

    // Describes how many time limits apply to today's day type
    private fun setSecondaryText(context: Context) {
        // The result is chosen in order: off when time limits are disabled, "none today" when no
        // limit is set, otherwise a count for today's day type.
        val circleProfile = CircleProfile.getEditableInstance(context)
        val listTimeLimitInfo = circleProfile.timeLimitsList
        val timeLimitsEnabled = circleProfile.timeLimitsEnabled
        val result: String = if (!timeLimitsEnabled) {
            context.getString(R.string.off)
        }
        else if (!circleProfile.hasTimeLimitSet()) {
            context.getString(R.string.nonetoday)
        }
        else {
            val isWeekendToday = circleProfile.isWeekendToday
            val todaysType = if (isWeekendToday) "weekend" else "weekdays"
            AppLog.logDebug(TAG, "setSecondaryText isWkndToday=$isWeekendToday, todaysType=$todaysType")
            var timeLimitsCount = 0
            // Example: on a weekend, entries ("Weekend", 60), ("weekdays", 30), ("weekend", -1)
            // and null give a count of 1; the case is ignored, -1 minutes is skipped and the null
            // entry is passed over.
            for (it in listTimeLimitInfo.indices) {
                if (listTimeLimitInfo[it] == null) {
                    continue
                }
                val timeLimitInfo = listTimeLimitInfo[it]
                val tlMinutesInt = timeLimitInfo!!.timeLimitMinutesInt
                val tlDaysInt = timeLimitInfo.timeLimitDaysStr
                AppLog.logError(TAG, "setSecondaryText $timeLimitInfo")
                if (tlDaysInt.equals(todaysType, true)
                    && tlMinutesInt > -1) {
                    AppLog.logDebug(TAG, "setSecondaryText increment count for $timeLimitInfo")
                    timeLimitsCount++
                }
            }
            // hasTimeLimitSet can be true while no limit matches today, which also ends in "none
            // today".
            if (timeLimitsCount == 0) {
                context.getString(R.string.nonetoday)
            }
            else {
                // Every occurrence of the placeholder string in the template is replaced with the
                // count, matched case-sensitively.
                context.getString(R.string.offtimestoday)
                    .replace(context.getString(R.string.offtimestoday_replace),
                            "" + timeLimitsCount,
                            false)
            }
        }

        // Mark the item when the profile has any rewards set
        val noActiveRewards = circleProfile.timeLimitRewardCount <= 0
        builder!!.withDesc(result).withRewards(!noActiveRewards)
    }

    /**
     * Uses the application context, which the click lambdas capture instead of the activity.
     */
    override fun setActivity(act: Activity) {
        val context = act.applicationContext
        val enabled = isFeatureEnabled()
        val circleProfile = CircleProfile.getEditableInstance(context)
        val noneProfile = UiHelper.isFilterAgeNone(context)
        AppLog.logDebug(TAG, String.format(Locale.ENGLISH,
                "setUXForActivity enabled=%b, noneProfile=%b",
                enabled,
                noneProfile))

        builder = ProfileItemBuilder()

        // Precedence: a disabled feature wins over a none-age profile, which wins over the on or
        // off setting; a none profile with the feature available always gets the disabled state.
        if (!enabled) {
            showLapsedState(context)
        }
        else if (noneProfile) {
            showDisabledState()
        }
        else if (!circleProfile.timeLimitsEnabled) {
            showActiveState(context)
        }
        else {
            showEnabledState(context)
        }
        // The id is fixed at 7 for this item.
        builder!!
                .withId(7)
                .withName(context.getString(R.string.feature_timelimits))
                .withShowStatus(false)

        // Must run after the state step so the description and rewards mark land on the same
        // builder before build.
        setSecondaryText(context)
        // act must be a ProfileActivity; the cast on the next line throws ClassCastException for
        // any other activity.
        val profileItem = builder!!.build()
        (act as ProfileActivity).addProfile(profileItem)
    }

    companion object {
        private val TAG = TimeLimitsFeature::class.java.canonicalName
    }
}
