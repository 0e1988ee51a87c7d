/*
 * Answers subscription and trial questions. isTrialEnded compares the time since the stored
 * "subTime" with a trial period taken from the primary subscription's period in days plus one, or
 * 360 hours when no day count can be parsed. The other helpers return fixed values or start the
 * billing client.
 */
package com.telleria.circlehome.utils

import android.content.Context
import com.telleria.circlehome.Constants
import com.telleria.circlehome.google_billing.ui.SubscriptionActivity
import com.telleria.circlehome.google_billing.utils.SubscriptionUtils
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.FeatureInfo
import com.telleria.circlehome.model.admin.account.Sub
import com.telleria.circlehome.logic.AppIntegrations
import com.telleria.circlehome.utils.AppLog.logDebug
import java.util.concurrent.TimeUnit

object SubscriptionTrialUtils {

    private val TAG = SubscriptionTrialUtils::class.java.canonicalName
    /**
     * Used only when the subscription period cannot be read as a number of days.
     */
    private val trialPeriodMillis = TimeUnit.HOURS.toMillis(360)

    @JvmStatic
    fun startSubscription(ctx: Context) {
        SubscriptionUtils.initBillingClient(ctx)
    }

    fun getSubscriptionActivityClass() : Class<*> {
        return SubscriptionActivity::class.java
    }

    @JvmStatic
    fun isSubscriptionDisabled(): Boolean {
        // Always returns false.
        return false
    }

    fun isTrialEnded(ctx: Context): Boolean {
        var trialPeriod = trialPeriodMillis
        val sub: Sub? = SubscriptionManager.getPrimarySub(ctx)
        // With no primary subscription, an empty identifier is looked up.
        val subIdentifier = sub?.product_identifier ?: ""

        val trialPeriodDays: Long? = SubscriptionUtils.getSubscriptionPeriodDays(
            ctx,
            subIdentifier
        )?.toLongOrNull()
        if (trialPeriodDays != null) {
            // One extra day is added, so a period of "7" gives 8 days, or 691,200,000 ms.
            trialPeriod = TimeUnit.DAYS.toMillis(trialPeriodDays + 1)
        }

        val subTime = CircleMediaDatabase.get(ctx)
            .getLong("subTime", Long.MAX_VALUE)
        val timeAfterTrial = System.currentTimeMillis() - subTime
        val endTrial = timeAfterTrial > trialPeriod

        logDebug(TAG, "timeAfterTrial(): delta: $timeAfterTrial, trialPeriod: $trialPeriod, endTrial: $endTrial")
        return endTrial
    }

    fun getFeatures(): List<FeatureInfo> {
        // Returns a single Google Billing feature entry, whose prompt flag comes from
        // AppIntegrations.
        return listOf(
            FeatureInfo(
                Constants.FEATURE.GOOGLE_BILLING,
                true,
                AppIntegrations.showGooglePaySubscriptionPrompt(),
                "com.telleria.circlehome.ACTION_START_SUBFLOW",
                "com.telleria.circlehome.ACTION_START_MEMBERSHIP"
            )
        )
    }
}
