/*
 * Shows a two-card choice between an app-only and a bundled membership, restyling the cards
 * inherited from DualCardActivity in onCreate. Tapping either card logs the chosen AccountType to
 * analytics. It then checks a feature flag to choose between AskActivationCodeActivity with a
 * subtype extra and a fallback screen. Both launch helpers set CLEAR_TOP and SINGLE_TOP. The back
 * press does not leave this screen and only resets the two card views.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.telleria.circlehome.AccountType
import com.telleria.circlehome.Constants
import com.telleria.circlehome.hw.ui.HWScanInstructionsActivity
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.ui.BaseActivity
import app.setup.DualCardActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import app.ui.bottomsheet.ViewUtils
import java.util.HashMap

class MembershipIntroActivity : DualCardActivity() {
    companion object {
        private val TAG = MembershipIntroActivity::class.java.canonicalName
    }

    /**
     * Sends the selection under the "Account Type" key, using the string from type.getType().
     */
    private fun trackAccountType(context: Context, type: AccountType) {
        val props = HashMap<String, Any?>().apply {
            this["Account Type"] = type.getType()
        }
        AnalyticsLogger.logEventWithData(AbsAppEventProxy.EventType.ACCOUNT_TYPE_SELECTED, props, context)
    }

    private fun startNextActivity(c: Class<out BaseActivity>) {
        AppLog.logDebug(TAG, "Next activity: $c")
        val intent = Intent()
        intent.setClass(applicationContext, c)
        // If the target is already in the task, the activities above it are cleared and that
        // instance gets the intent through onNewIntent instead of being recreated.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    private fun startNextActivityWithSubtype(c: Class<out BaseActivity>, subtype: String) {
        val intent = Intent()
        intent.setClass(applicationContext, c)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Carries the subtype string under this key: "iap" from card one or "bundled" from card
        // two.
        intent.putExtra("com.telleria.circlehome.EXTRA_SUBTYPE", subtype)
        startActivity(intent)
    }

    override fun onCardOneTapped() {
        trackAccountType(applicationContext, AccountType.APP_ONLY)
        // The two handlers pass opposite second arguments to isFeatureEnabled: false here, true
        // for the bundled flag.
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.RECHARGE_IAP, false))
            startNextActivityWithSubtype(AskActivationCodeActivity::class.java, "iap")
        else
            startNextActivity(SubscriptionActivity::class.java)
    }

    override fun onCardTwoTapped() {
        trackAccountType(applicationContext, AccountType.BUNDLED)
        // When this flag is on, bundled users also go to the activation-code screen; otherwise
        // HWScanInstructionsActivity opens.
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.RECHARGE_BUNDLED,true))
            startNextActivityWithSubtype(AskActivationCodeActivity::class.java, "bundled")
        else
            startNextActivity(HWScanInstructionsActivity::class.java)
    }

    /**
     * Because super is not called, back never finishes this activity; it only passes both card
     * views to ViewUtils.resetView.
     */
    override fun onBackPressed() {
        ViewUtils.resetView(binding.cardView1)
        ViewUtils.resetView(binding.cardView2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.logDebug(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // The copy keeps only width and height, so the margins set below replace any the card had
        // in its layout.
        var lp = LinearLayout.LayoutParams(binding.cardView1.layoutParams)
        lp.topMargin = resources.getDimension(R.dimen.margin_xxlrg).toInt()
        lp.leftMargin = resources.getDimension(R.dimen.margin_med).toInt()
        lp.rightMargin = resources.getDimension(R.dimen.margin_med).toInt()
        lp.bottomMargin = resources.getDimension(R.dimen.margin_xlrg).toInt()
        binding.cardView1.layoutParams = lp

        binding.imgCrcard1.setImageResource(R.drawable.signup_img_quote)
        binding.imgCrcard1.layoutParams.height = resources.getDimension(R.dimen.crcard_img_h2).toInt()

        binding.titleCrCard1.text = getString(R.string.membership_app_only)
        binding.txtCrCard1.text = getString(R.string.membership_app_only_desc)

        // Card two leaves topMargin unset, so the gap between the cards comes from card one's
        // margin_xlrg bottom margin.
        lp = LinearLayout.LayoutParams(binding.cardView2.layoutParams)
        lp.leftMargin = resources.getDimension(R.dimen.margin_med).toInt()
        lp.rightMargin = resources.getDimension(R.dimen.margin_med).toInt()
        lp.bottomMargin = resources.getDimension(R.dimen.margin_lrg).toInt()
        binding.cardView2.layoutParams = lp

        binding.imgCrcard2.setImageResource(R.drawable.signup_img_phone)
        // Both card images take the same height from crcard_img_h2.
        binding.imgCrcard2.layoutParams.height = resources.getDimension(R.dimen.crcard_img_h2).toInt()

        binding.titleCrcard2.text = getString(R.string.membership_app_plus_chp)
        binding.txtCrCard2.text = getString(R.string.membership_app_plus_chp_desc)

        // GONE hides the footnote and removes its space from the layout.
        binding.txtFootnote.visibility = View.GONE
    }
}
