/*
 * After the base settings menu item setup, configures two drawer links. The subscribe link shows
 * only for limited accounts when subscriptions are not disabled. The refer-a-friend link shows
 * only when that feature is enabled, which defaults to off.
 */
package com.telleria.circlehome.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.ui.settings.SettingsMenuItem
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.utils.SubscriptionTrialUtils
import com.tornevan.circle.R

class ReferralDrawerItem : SettingsMenuItem() {
    override fun setActivity(act: Activity) {
        super.setActivity(act)
        val appContext = act.applicationContext

        // Add Sub Link
        val subscribeLink =
            act.findViewById<View>(R.id.trSubscribe) as TextView
        val accountLimited = SubscriptionManager.isAccountLimited(appContext)
        if (accountLimited && !SubscriptionTrialUtils.isSubscriptionDisabled()) {
            subscribeLink.visibility = View.VISIBLE
            // The subscription flow is started with the application context and with HomeActivity
            // as its target class.
            subscribeLink.setOnClickListener { SubscriptionManager.startSubFlow(appContext, HomeActivity::class.java) }
        } else {
            subscribeLink.visibility = View.GONE
        }
        val trRefer = act.findViewById<TextView>(R.id.trRefer)
        trRefer.visibility =
            if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.REFER_A_FRIEND, false)) View.VISIBLE else View.GONE
        // The listener is attached even when the link is GONE; a GONE view receives no taps.
        trRefer.setOnClickListener {
            act.startActivity(
                Intent(appContext, ReferralActivity::class.java)
            )
        }
    }
}
