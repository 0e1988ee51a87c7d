/*
 * Opens PremiumEmptyStateActivity for one premium feature when its view is clicked, passing the
 * name, image, description and follow-on class as intent extras.
 */
package app.profile.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.telleria.circlehome.ui.PremiumEmptyStateActivity
import logging.Logger

/**
 * Click listener for premium features
 */
class PremiumFeatureClickListener(
    private val name: String
    , private val featureImage: Int
    , private val featureDescription: Int
    , private val nextClass: Class<*>
) : View.OnClickListener {

    private val tag = PremiumFeatureClickListener::class.java.canonicalName

    /**
     * Starts the premium empty state activity for this feature
     */
    fun startPremiumActivity(ctx: Context) {
        // Extra keys are plain strings, so the receiving screen must read exactly these keys.
        val intent = Intent(ctx, PremiumEmptyStateActivity::class.java).apply {
            putExtra("com.telleria.circlehome.EXTRA_FEATURE_NAME", name)
            putExtra("com.telleria.circlehome.EXTRA_FEATURE_IMAGE", featureImage)
            putExtra("com.telleria.circlehome.EXTRA_FEATURE_DESCRIPTION", featureDescription)
            putExtra("com.telleria.circlehome.EXTRA_NEXTCLASS", nextClass)
            // NEW_TASK lets the start work from a non-Activity context, and SINGLE_TOP reuses the
            // screen if it is already on top.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        ctx.startActivity(intent)
    }

    override fun onClick(v: View?) {
        Logger.log(tag, "Premium feature clicked: $name")
        // The view is asserted non-null, so a null view throws here.
        startPremiumActivity(v!!.context)
    }
}
