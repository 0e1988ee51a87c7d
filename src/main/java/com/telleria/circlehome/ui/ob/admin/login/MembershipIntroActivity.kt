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
import com.telleria.circlehome.logic.AppEvents
import com.telleria.circlehome.logic.features.FeatureFlags
import com.telleria.circlehome.ui.AppScreen
import com.telleria.circlehome.ui.ob.OnboardingActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import views.ViewUtils
import java.util.HashMap

class MembershipIntroActivity : OnboardingActivity() {
    companion object {
        private val TAG = MembershipIntroActivity::class.java.canonicalName
    }

    private fun trackAccountType(context: Context, type: AccountType) {
        val props = HashMap<String, Any?>().apply {
            this["Account Type"] = type.type
        }
        AppEvents.trackEvent(AbsAppEventProxy.EventType.ACCOUNT_TYPE_SELECTED, props, context)
    }

    private fun startNextActivity(c: Class<out AppScreen>) {
        AppLog.logDebug(TAG, "Next activity: $c")
        val intent = Intent()
        intent.setClass(applicationContext, c)
        // If the target is already in the task, screens above it are closed and that instance gets
        // the intent instead of a new one.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    private fun startNextActivityWithSubtype(c: Class<out AppScreen>, subtype: String) {
        val intent = Intent()
        intent.setClass(applicationContext, c)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The subtype is "iap" or "bundled", matching which card was chosen.
        intent.putExtra("com.telleria.circlehome.EXTRA_SUBTYPE", subtype)
        startActivity(intent)
    }

    override fun onAppOnlySelected() {
        trackAccountType(applicationContext, AccountType.APP_ONLY)
        // The two flags are checked with different second arguments: false here, true for the
        // bundled path.
        if (FeatureFlags.isEnabled(Constants.FEATURE.RECHARGE_IAP, false))
            startNextActivityWithSubtype(AskActivationCodeActivity::class.java, "iap")
        else
            startNextActivity(SubscriptionActivity::class.java)
    }

    override fun onBundledSelected() {
        trackAccountType(applicationContext, AccountType.BUNDLED)
        if (FeatureFlags.isEnabled(Constants.FEATURE.RECHARGE_BUNDLED,true))
            startNextActivityWithSubtype(AskActivationCodeActivity::class.java, "bundled")
        else
            startNextActivity(HWScanInstructionsActivity::class.java)
    }

    /**
     * Without a call to super, back never leaves this screen; it only resets both cards.
     */
    override fun onBackPressed() {
        ViewUtils.reset(binding.appOnlyCard)
        ViewUtils.reset(binding.bundledCard)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.logDebug(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // The copy keeps the width and height but no margins, so every margin is set below and the
        // params are assigned back.
        var lp = LinearLayout.LayoutParams(binding.appOnlyCard.layoutParams)
        // getDimension gives pixels as a float; toInt drops the fraction.
        lp.topMargin = resources.getDimension(R.dimen.margin_xxlrg).toInt()
        lp.leftMargin = resources.getDimension(R.dimen.margin_med).toInt()
        lp.rightMargin = resources.getDimension(R.dimen.margin_med).toInt()
        lp.bottomMargin = resources.getDimension(R.dimen.margin_xlrg).toInt()
        binding.appOnlyCard.layoutParams = lp

        binding.appOnlyImage.setImageResource(R.drawable.signup_img_quote)
        // This changes the existing params in place without reassigning them, so it relies on
        // running before the first layout pass.
        binding.appOnlyImage.layoutParams.height = resources.getDimension(R.dimen.crcard_img_h2).toInt()

        binding.appOnlyTitle.text = getString(R.string.membership_app_only)
        binding.appOnlyDesc.text = getString(R.string.membership_app_only_desc)

        lp = LinearLayout.LayoutParams(binding.bundledCard.layoutParams)
        lp.leftMargin = resources.getDimension(R.dimen.margin_med).toInt()
        lp.rightMargin = resources.getDimension(R.dimen.margin_med).toInt()
        lp.bottomMargin = resources.getDimension(R.dimen.margin_lrg).toInt()
        binding.bundledCard.layoutParams = lp

        binding.bundledImage.setImageResource(R.drawable.signup_img_phone)
        binding.bundledImage.layoutParams.height = resources.getDimension(R.dimen.crcard_img_h2).toInt()

        binding.bundledTitle.text = getString(R.string.membership_app_plus_chp)
        binding.bundledDesc.text = getString(R.string.membership_app_plus_chp_desc)

        binding.extraView.visibility = View.GONE
    }
}
