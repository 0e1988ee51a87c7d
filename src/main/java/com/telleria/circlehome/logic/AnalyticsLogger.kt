package com.telleria.circlehome.logic

import android.content.Context
import com.telleria.circlehome.AttributeType
import com.telleria.circlehome.SuperAttributeType
import com.telleria.circlehome.utils.AppLog

/**
 * One entry point for app analytics. An event goes to Firebase, Mixpanel and Kochava; each of
 * them drops the event types it has no name for. User and super attributes are Mixpanel only.
 */
object AnalyticsLogger {
    private val TAG: String = AnalyticsLogger::class.java.canonicalName!!

    @JvmStatic
    fun logEvent(type: AbsAppEventProxy.EventType, ctx: Context?) {
        logEventWithData(type, null, ctx)
    }

    /**
     * The data map goes to Mixpanel only. Firebase and Kochava get the bare event. With a null
     * context nothing is sent.
     */
    @JvmStatic
    fun logEventWithData(type: AbsAppEventProxy.EventType, data: Map<String, Any?>?, ctx: Context?) {
        if (ctx == null) {
            AppLog.logWarning(TAG, "logEvent ctx null, dropped " + type.name)
            return
        }
        FirebaseEventLogger.logEvent(type, ctx)
        MixpanelEventComponent.logEvent2(type, ctx, data)
        KochavaEventLogger.logEvent4(type, ctx)
    }

    /**
     * Sets the user attribute only if the user has no value for it yet.
     */
    @JvmStatic
    fun logAttribute(type: AttributeType, data: Any?, ctx: Context?) {
        logAttributeWithFlag(type, data, ctx, false)
    }

    /**
     * override true replaces any earlier value; false keeps the first one.
     */
    @JvmStatic
    fun logAttributeWithFlag(type: AttributeType, data: Any?, ctx: Context?, override: Boolean) {
        MixpanelEventComponent.updatePeopleProperty(type, data, ctx, override)
    }

    @JvmStatic
    fun logSuperAttribute(type: SuperAttributeType, data: Any?, ctx: Context?) {
        MixpanelEventComponent.updateSuperProperty(type, data, ctx)
    }
}
