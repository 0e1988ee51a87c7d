/*
 * Shows two cards, one for an app-only membership and one for a bundled membership, and sends the
 * parent onward from whichever card is tapped. onCreate sets each card's margins, image, title and
 * description, reading binding only after super.onCreate has run. Each tap handler logs the chosen
 * account type to analytics and then checks a feature flag. When the flag is on, it opens the
 * activation-code screen with a subtype extra; otherwise it opens the subscription screen or the
 * hardware scan instructions. Back presses only reset the two cards instead of leaving the screen.
 */
package com.telleria.circlehome.google_billing.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.setup.DualCardActivity
import app.ui.bottomsheet.ViewUtils
import com.telleria.circlehome.AccountType
import com.telleria.circlehome.Constants
import com.telleria.circlehome.hw.ui.HWScanInstructionsActivity
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.ui.ob.admin.login.AskActivationCodeActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

/**
 * Lets the parent choose between an app-only membership and a bundled membership
 * that comes with hardware.
 */
class MembershipIntroActivity : DualCardActivity() {

    /**
     * Sends ACCOUNT_TYPE_SELECTED with a single entry, "Account Type", which holds the string from
     * the type's getType().
     */
    private fun trackAccountType(context: Context, type: AccountType) {
        val map: MutableMap<String, Any> = HashMap()
        map["Account Type"] = type.getType()
        AnalyticsLogger.logEventWithData(AbsAppEventProxy.EventType.ACCOUNT_TYPE_SELECTED, map, context)
    }

    /**
     * CLEAR_TOP plus SINGLE_TOP means that if the target activity is already in the task, the
     * screens above it are closed and that instance is reused rather than a second copy being
     * stacked.
     */
    private fun launchNext(activityClass: Class<out com.telleria.circlehome.ui.ToolbarActivity>) {
        AppLog.logDebug(className, "Next activity: $activityClass")
        val intent = Intent()
        intent.setClass(applicationContext, activityClass)
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    /**
     * Launches the same way as launchNext and adds the subtype extra ("iap" or "bundled" from the
     * tap handlers) for the target screen; unlike launchNext it writes no debug log.
     */
    private fun launchNextWithSubtype(activityClass: Class<out com.telleria.circlehome.ui.ToolbarActivity>, subtype: String) {
        val intent = Intent()
        intent.setClass(applicationContext, activityClass)
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("com.telleria.circlehome.EXTRA_SUBTYPE", subtype)
        startActivity(intent)
    }

    override fun onCardOneTapped() {
        val ctx = applicationContext
        trackAccountType(ctx, AccountType.APP_ONLY)
        // App-only goes to activation-code entry with subtype "iap" only when this flag check
        // returns true; otherwise it goes straight to SubscriptionActivity.
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.RECHARGE_IAP, false)) {
            launchNextWithSubtype(AskActivationCodeActivity::class.java, "iap")
        } else {
            launchNext(com.telleria.circlehome.google_billing.ui.SubscriptionActivity::class.java)
        }
    }

    override fun onCardTwoTapped() {
        val ctx = applicationContext
        trackAccountType(ctx, AccountType.BUNDLED)
        // The second argument here is true, while the app-only check passes false; a true result
        // sends bundled users to activation-code entry with subtype "bundled" instead of the
        // hardware scan screen.
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.RECHARGE_BUNDLED,true)) {
            launchNextWithSubtype(AskActivationCodeActivity::class.java, "bundled")
        } else {
            launchNext(HWScanInstructionsActivity::class.java)
        }        
    }

    /**
     * No super call, so back does not close this screen; it only restores both cards through
     * ViewUtils.resetView.
     */
    override fun onBackPressed() {
        ViewUtils.resetView(binding.cardView1)
        ViewUtils.resetView(binding.cardView2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.logDebug(className, "onCreate")
        // Everything below reads binding, so it must follow super.onCreate.
        super.onCreate(savedInstanceState)

        // set margins

        // App Only Card
        var params = LinearLayout.LayoutParams(binding.cardView1.layoutParams)
        // Card one gets xxlrg top, med side and xlrg bottom margins; card two below sets no top
        // margin and uses lrg at the bottom.
        params.topMargin = resources.getDimension(R.dimen.margin_xxlrg).toInt()
        params.leftMargin = resources.getDimension(R.dimen.margin_med).toInt()
        params.rightMargin = resources.getDimension(R.dimen.margin_med).toInt()
        params.bottomMargin = resources.getDimension(R.dimen.margin_xlrg).toInt()
        binding.cardView1.layoutParams = params

        // App Only Image
        binding.imgCrcard1.setImageResource(R.drawable.circle_app_only)
        // Changes the height on the image's existing layout params object; both card images use
        // crcard_img_h2.
        binding.imgCrcard1.layoutParams.height = resources.getDimension(R.dimen.crcard_img_h2).toInt()

        // App Only Title
        binding.titleCrCard1.setText(getString(R.string.membership_app_only))

        // App Only Description
        binding.txtCrCard1.setText(getString(R.string.membership_app_only_desc))

        // Bundled Card
        params = LinearLayout.LayoutParams(binding.cardView2.layoutParams)
        params.leftMargin = resources.getDimension(R.dimen.margin_med).toInt()
        params.rightMargin = resources.getDimension(R.dimen.margin_med).toInt()
        params.bottomMargin = resources.getDimension(R.dimen.margin_lrg).toInt()
        binding.cardView2.layoutParams = params

        // Bundled Image
        binding.imgCrcard2.setImageResource(R.drawable.circle_chp)
        binding.imgCrcard2.layoutParams.height = resources.getDimension(R.dimen.crcard_img_h2).toInt()

        // Bundled Title
        binding.titleCrcard2.setText(getString(R.string.membership_app_plus_chp))

        // Bundled Description
        binding.txtCrCard2.setText(getString(R.string.membership_app_plus_chp_desc))

        // Footnote
        binding.txtFootnote.setVisibility(View.GONE)
    }

    companion object {
        /**
         * Used as the log tag for this activity.
         */
        private val className = MembershipIntroActivity::class.java.canonicalName
    }
}
