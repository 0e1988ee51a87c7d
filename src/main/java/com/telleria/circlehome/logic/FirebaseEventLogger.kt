/*
 * Sends app event types to Firebase Analytics under fixed event names. logEvent gets the name from
 * getFirebaseEventName, which builds a name map on first use. Types that are not in the map are
 * logged and dropped, and Firebase is never called for them. The FirebaseAnalytics instance is
 * also created lazily from the first caller's context and reused afterwards, so this singleton
 * holds both pieces of state.
 */
package com.telleria.circlehome.logic

import android.content.Context
import com.telleria.circlehome.utils.AppLog
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseEventLogger {
    private val TAG: String = FirebaseEventLogger::class.java.canonicalName!!

    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Keyed by EventType.name rather than by the enum value; stays null until the first lookup
     * builds it.
     */
    private var eventNameMap: HashMap<String, String>? = null

    @Throws(IllegalArgumentException::class)
    private fun getFirebaseEventName(eventId: AbsAppEventProxy.EventType): String {
        if (eventNameMap == null) {
            buildEventNameMap()
        }
        // Example: MONTHLY_SUB_ACTIVATED gives monthly_subscription_activated; any type not added
        // in buildEventNameMap throws here.
        val firebaseEvent = eventNameMap!![eventId.name]
            ?: throw IllegalArgumentException("No Firebase event: $eventId")
        AppLog.logDebug(TAG, "Firebase event entry {" + eventId.name + ", " + firebaseEvent)
        return firebaseEvent
    }

    private fun buildEventNameMap() {
        eventNameMap = HashMap<String, String>()

        eventNameMap!![AbsAppEventProxy.EventType.BEGIN_PARENT_ONBOARDING.name] = "begin_parent_onboarding"
        eventNameMap!![AbsAppEventProxy.EventType.PARENT_ONBOARDING_COMPLETE.name] =
            "parent_onboarding_complete"
        eventNameMap!![AbsAppEventProxy.EventType.SIGN_UP.name] = "sign_up_complete"
        eventNameMap!![AbsAppEventProxy.EventType.DEVICE_SELF_MANAGED.name] = "device_self_managed"
        eventNameMap!![AbsAppEventProxy.EventType.DEVICE_ADDED.name] = "device_added"
        eventNameMap!![AbsAppEventProxy.EventType.MONTHLY_SUB_ACTIVATED.name] = "monthly_subscription_activated"
        eventNameMap!![AbsAppEventProxy.EventType.ANNUAL_SUB_ACTIVATED.name] = "annual_subscription_activated"
        eventNameMap!![AbsAppEventProxy.EventType.PAID_SUB_STARTED_MONTHLY.name] = "paid_sub_started_monthly"
        eventNameMap!![AbsAppEventProxy.EventType.PAID_SUB_STARTED_ANNUAL.name] = "paid_sub_started_annual"
    }

    @JvmStatic
    fun logEvent(event: AbsAppEventProxy.EventType, ctx: Context) {
        AppLog.logDebug(TAG, "logEvent " + event.name)
        val firebaseEvent: String = try {
            getFirebaseEventName(event)
        } catch (e: IllegalArgumentException) {
            AppLog.logDebug(TAG, "NoFirebase event for " + event.name)
            // Unmapped events return early, before any FirebaseAnalytics instance is created.
            return
        }
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
        }
        // Events are sent with a null parameter bundle, so only the name is recorded.
        firebaseAnalytics!!.logEvent(firebaseEvent, null)
    }
}
