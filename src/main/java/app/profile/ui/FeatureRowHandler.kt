package app.profile.ui

import android.app.Activity
import android.content.Context
import android.view.View
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.ui.profile.ProfileActivity
import com.tornevan.circle.R

/**
 * Adds a feature's row to the profile screen, as BedTimeRow does for bed time. While the feature is
 * turned off the row is shown disabled and a tap opens the premium screen for it, with its image
 * and text (by default the row's icon and the generic premium text). Any Activity other than
 * ProfileActivity fails the cast at the end. The tap gets the application context, not the Activity.
 */
abstract class FeatureRowHandler(
    private val id: Int,
    private val nameResId: Int,
    private val iconResId: Int,
    private val feature: Constants.FEATURE,
    private val premiumImage: Int = iconResId,
    private val premiumText: Int = R.string.premiumfeatures
) : ActivityAware() {

    /** Whether the row shows the reward mark. */
    protected open fun hasRewards(context: Context): Boolean = false

    protected abstract fun onRowClicked(context: Context)

    override fun setActivity(act: Activity) {
        val ctx = act.applicationContext
        val enabled = FeatureRegistry.isFeatureEnabled(feature, true)
        val listener = if (enabled) View.OnClickListener { onRowClicked(ctx) } else PremiumFeatureClickListener(
            ctx.getString(nameResId), premiumImage, premiumText, ProfileActivity::class.java)
        val item = ProfileItem.ProfileItemBuilder()
            .withId(id)
            .withName(ctx.getString(nameResId))
            .withDesc(ctx.getString(R.string.empty))
            .withIconResId(iconResId)
            .withShowStatus(false)
            .withDisabledForNone(false)
            .withRewards(hasRewards(ctx))
            .withClickListener(listener)
            .withEnabled(enabled)
            .build()

        (act as ProfileActivity).addProfile(item)
    }
}
