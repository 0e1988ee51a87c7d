/*
 * Forwards app analytics events to the Kochava tracker and sends nothing until setRegistered(true)
 * has been called. Each EventType is turned into a Kochava event name through a lazily built map,
 * and types with no entry are dropped. Events in the one-time set are sent at most once while
 * their flag remains in the store from CircleMediaDatabase.get. After a send that does not throw,
 * the string "true" is stored under the Kochava event name, and later calls that find this flag
 * skip sending.
 */
package com.telleria.circlehome.logic;

import android.content.Context;

import com.telleria.circlehome.logic.AbsAppEventProxy.EventType;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.AppLog;
import com.kochava.tracker.events.Events;

import app.storage.SecureStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends events to Kochava for analytics.
 */
public class KochavaEventLogger {
    private static final String TAG = "com.telleria.circlehome.logic.r";

    /**
     * logEvent4 returns early while this is false. It changes only through setRegistered.
     */
    private static boolean registered = false;

    /** Map the EventType constants into Kochava name strings. **/
    private static HashMap<String, String> eventNames;

    /** Set of events that only the first occurrence gets triggered. **/
    private static Set<EventType> oneTimeEvents = Collections.unmodifiableSet(new HashSet<EventType>(Arrays.asList(new EventType[] {
            EventType.BEGIN_PARENT_ONBOARDING,
            EventType.ACCOUNT_CREATE,
            EventType.PAID_SUB_STARTED_MONTHLY,
            EventType.PAID_SUB_STARTED_ANNUAL,
            EventType.PARENT_ONBOARDING_COMPLETE,
    })));

    /**
     * Keys are enum name() strings, so SIGN_UP resolves to "signUpComplete". A type with no entry
     * throws IllegalArgumentException, which logEvent4 catches and treats as an event not sent to
     * Kochava.
     */
    private static String getKochavaEventName(EventType logicEvent) throws IllegalArgumentException {
        if (eventNames == null) {
            initEventNames();
        }
        String retval = eventNames.get(logicEvent.name());
        if (retval == null) {
            throw new IllegalArgumentException("No Kochava event: " + logicEvent);
        }
        AppLog.logDebug(TAG, String.format("Kochava event entry {%s, %s}", logicEvent.name(), retval));
        return retval;
    }

    /**
     * Build the map of event type names to Kochava event names.
     */
    private static void initEventNames() {
        // Each call replaces the map with a fresh one holding ten entries. Mapped types outside
        // the one-time set, such as DEVICE_ADDED, are sent every time they are logged.
        eventNames = new HashMap<>();
        eventNames.put(EventType.BEGIN_PARENT_ONBOARDING.name(), "beginParentOnboarding");
        eventNames.put(EventType.ACCOUNT_CREATE.name(), "accountCreate");
        eventNames.put(EventType.MONTHLY_SUB_ACTIVATED.name(), "monthlySubscriptionActivated");
        eventNames.put(EventType.ANNUAL_SUB_ACTIVATED.name(), "annualSubscriptionActivated");
        eventNames.put(EventType.PARENT_ONBOARDING_COMPLETE.name(), "parentOnboardingComplete");
        eventNames.put(EventType.PAID_SUB_STARTED_MONTHLY.name(), "paidSubStartedMonthly");
        eventNames.put(EventType.PAID_SUB_STARTED_ANNUAL.name(), "paidSubStartedAnnual");
        eventNames.put(EventType.DEVICE_SELF_MANAGED.name(), "deviceSelfManaged");
        eventNames.put(EventType.DEVICE_ADDED.name(), "deviceAdded");
        eventNames.put(EventType.SIGN_UP.name(), "signUpComplete");
    }

    /** Returns True iff the event should be triggered only once. **/
    private static boolean isOneTimeEvent(EventType logicEvent) {
        // A null set counts as "not one-time", so the event would be sent on every call.
        boolean retval = ((oneTimeEvents != null) && oneTimeEvents.contains(logicEvent));
        AppLog.logError(TAG, "isOneTimeEvent " + logicEvent + ", retval=" + retval);
        return retval;
    }

    /**
     * Sends the event to Kochava.
     * @param logicEvent the event type
     * @param context used to get the database connection for checking and storing one-time events if needed
     */
    static void logEvent4(final EventType logicEvent, Context context) {
        AppLog.logDebug(TAG, "logEvent " + logicEvent.name());

        if (!registered) {
            AppLog.logWarning(TAG, "logEvent unregistered " + logicEvent.name());
            return;
        }

        String eventName;
        try {
            eventName = getKochavaEventName(logicEvent);
        } catch (IllegalArgumentException e) {
            AppLog.logDebug(TAG, "No Kochava event for " + logicEvent.name());
            return;
        }

        SecureStore opts = null;
        boolean okToTrigger;
        // Only one-time events touch the database. For other events opts stays null, and that null
        // later stops the flag from being written.
        if (isOneTimeEvent(logicEvent)) {
            opts = CircleMediaDatabase.get(context);
            // The flag key is the Kochava name, for example "accountCreate". Any value other than
            // the exact string "true", including a missing value, allows the send.
            okToTrigger = !"true".equals(opts.getValue(eventName));
        } else {
            // NOT a one time event, always ok to trigger
            okToTrigger = true;
        }

        try {
            if (okToTrigger) {
                // The event is sent with an empty string as its payload.
                Events.getInstance().sendWithString(eventName, "");
                if (opts != null) {
                    // The flag is written only after sendWithString returns normally. If the send
                    // throws, the catch below logs the error, no flag is stored, and a later call
                    // tries again.
                    opts.storeValue(eventName, "true");
                }
            } else {
                AppLog.logDebug(TAG, String.format("logEvent(): already triggered event '%s'", eventName));
            }
        } catch (Exception e) {
            AppLog.logWarningWithThrowable(TAG, "Kochava error", e);
        }
    }

    /**
     * Sets whether the Kochava client is registered.
     */
    public static void setRegistered(boolean t) {
        AppLog.logDebug(TAG, "setRegistered " + t);
        registered = t;
        // The map is built here so later lookups find it. Calling with false keeps the map but
        // blocks every send.
        if (eventNames == null) {
            initEventNames();
        }
    }
}
