/*
 * A two-card choice screen built on DualCardActivity. Card one logs onboarding analytics and
 * starts login with true. Card two opens the feature tour. A separate login button starts login
 * with false. Card one is hidden when subscriptions are disabled, and the screen opts out of
 * forced updates.
 */
package com.telleria.circlehome.ui.ob

import app.analytics.AppEventLogger
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.telleria.circlehome.AppMode
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.utils.LoginUtils
import com.telleria.circlehome.utils.SubscriptionTrialUtils
import com.tornevan.circle.R
import app.setup.DualCardActivity

class CrossroadsActivity : DualCardActivity() {

    private fun onLoginClick(v: View?) {
        LoginUtils.startLogin(this, false)
    }

    override fun onCardOneTapped() {
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.BEGIN_PARENT_ONBOARDING, applicationContext)
        AppEventLogger.trackAppModeSelected(applicationContext, AppMode.PARENT)
        // This path differs from the plain login button only in the analytics events and the true
        // flag.
        LoginUtils.startLogin(this, true)
    }

    override fun onCardTwoTapped() {
        openFeatureTour()
    }

    public override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        // While subscriptions are disabled, card one is gone, so onCardOneTapped cannot be reached
        // from the UI.
        card1.visibility = if (SubscriptionTrialUtils.isSubscriptionDisabled()) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.btnLogin).setOnClickListener(::onLoginClick)
    }

    /**
     * Returns true unconditionally.
     */
    protected override fun isForcedUpdateExempt(): Boolean {
        return true
    }
}
