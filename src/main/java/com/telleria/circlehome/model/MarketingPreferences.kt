/*
 * Stores the marketing email opt-out flag as a "true" or "false" string in the shared
 * CircleMediaDatabase, and reports promotional opt-in choices to analytics.
 */
package com.telleria.circlehome.model

import android.content.Context
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger

/**
 * WHY: Functions related to marketing settings
 */
object MarketingPreferences {
    @JvmStatic
    fun getOptOutString(context: Context?): String {
        return if (isMarketingEmailOptedOut(context)) "true" else "false"
    }

    fun setMarketingEmailOptOut(context: Context?, optOut: Boolean) {
        val optOutStr = if (optOut) "true" else "false"
        CircleMediaDatabase.get(context!!).storeValue("marketingEmailOptOut", optOutStr)
    }

    fun isMarketingEmailOptedOut(context: Context?): Boolean {
        val optedOutStr = CircleMediaDatabase.get(context!!).getValue("marketingEmailOptOut")
        // A value that was never stored reads as not opted out, and the case-insensitive match
        // also accepts "TRUE".
        return "true".equals(optedOutStr, ignoreCase = true)
    }

    fun trackPromotionalOptIn(context: Context?, optIn: Boolean) {
        // The choice is sent under the "Promo Offer" key with the PROMOTIONAL_OPT_IN event.
        val data = mapOf("Promo Offer" to optIn)
        AnalyticsLogger.logEventWithData(
            AbsAppEventProxy.EventType.PROMOTIONAL_OPT_IN, data, context
        )
    }
}
