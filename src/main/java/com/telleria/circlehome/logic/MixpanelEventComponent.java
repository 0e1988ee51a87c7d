/*
 * Sends app analytics to Mixpanel through the client obtained from AppIntegrations. logEvent2
 * turns an EventType into a Mixpanel event name and, for a few types, into a people counter to
 * increment; both lookup maps are built on first use. A type in the one-time set is tracked only
 * once: after sending, a "true" flag is stored in CircleMediaDatabase under the event name
 * prefixed with "mixpanel_", and later calls see the flag and skip until clearOneTimeEvents
 * deletes it. updatePeopleProperty and updateSuperProperty write user profile values and super
 * properties, which Mixpanel attaches to every later tracked event.
 */
package com.telleria.circlehome.logic;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telleria.circlehome.AttributeType;
import com.telleria.circlehome.SuperAttributeType;
import com.telleria.circlehome.logic.AbsAppEventProxy.EventType;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.AppLog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.storage.SecureStore;

public class MixpanelEventComponent {
    private static final String logTag = MixpanelEventComponent.class.getName();

    /**
     * Keyed by the enum value. The three pause types share "Pause Count", so each of them
     * increments the same counter.
     */
    private static Map<AbsAppEventProxy.EventType, String> propertyNames;
    /**
     * Keyed by the enum's name() string, not the enum itself, so lookups must pass type.name().
     */
    private static Map<String, String> mixpanelEventNames;

    // Events that should only be logged once
    private static final Set<AbsAppEventProxy.EventType> oneTimeEvents;

    static {
        // Each type here must also have an entry in initEventNames. Otherwise clearOneTimeEvents
        // throws, and logEvent2 never reaches the one-time check for it.
        oneTimeEvents = Collections.unmodifiableSet(new HashSet<EventType>(Arrays.asList(
                EventType.PARENT_ONBOARDING_COMPLETE,
                EventType.ANDROID_KID_APP_DELETION_PREVENTION_ENABLED,
                EventType.KID_ONBOARDING_COMPLETE
        )));
    }

    /**
     * Gives the store key for an event's one-time flag; "Sign Up" becomes "mixpanel_Sign Up".
     */
    private static String prefixKey(String key) {
        return "mixpanel_" + key;
    }

    /**
     * Builds the map on the first call; later calls return the same map.
     */
    private static Map<AbsAppEventProxy.EventType, String> getPropertyNames() {
        if (propertyNames == null) {
            initPropertyNames();
        }
        return propertyNames;
    }

    /**
     * Throws IllegalArgumentException for any type without a display name. logEvent2 then only
     * increments the type's people property, if it has one.
     */
    private static String getEventName(@NonNull AbsAppEventProxy.EventType type)
            throws IllegalArgumentException {
        if (mixpanelEventNames == null) {
            initEventNames();
        }
        // Only types listed in initEventNames resolve here; the pause types, for example, do not,
        // so they throw.
        String eventName = mixpanelEventNames.get(type.name());
        if (eventName == null) {
            throw new IllegalArgumentException("No mixpanel event: " + type);
        }
        AppLog.logError(logTag, String.format("App/Mixpanel event entry {%s, %s}",
                type.name(), eventName));
        return eventName;
    }

    /**
     * Throws for any type missing from propertyNames. logEvent2 checks containsKey before calling
     * this.
     */
    private static String getPropertyName(@NonNull AbsAppEventProxy.EventType type)
            throws IllegalArgumentException {
        String propertyName = getPropertyNames().get(type);
        if (propertyName == null) {
            throw new IllegalArgumentException("No mixpanel property: " + type);
        }
        AppLog.logError(logTag, String.format("App/Mixpanel property entry {%s, %s}",
                type.name(), propertyName));
        return propertyName;
    }

    /**
     * Only the exact string "true" counts as triggered; any other stored value, or none, reads as
     * not yet sent.
     */
    private static boolean isEventTriggered(String eventName, Context ctx) {
        String key = prefixKey(eventName);
        SecureStore db = CircleMediaDatabase.get(ctx);
        String val = db.getValue(key);
        return "true".equals(val);
    }


    /**
     * Only the types listed here can be tracked as Mixpanel events. PROFILE_VIEWED appears both
     * here and in initPropertyNames, so one call tracks "Profile Viewed" and also increments
     * "Profile View Count".
     */
    private static void initEventNames(){
        mixpanelEventNames = new HashMap<>();
        mixpanelEventNames.put(EventType.APP_MODE_SELECTED.name(), "App Mode Selected");
        mixpanelEventNames.put(EventType.PARENT_ONBOARDING_COMPLETE.name(), "Onboarding Complete (Parent App)");
        mixpanelEventNames.put(EventType.PROFILE_VIEWED.name(), "Profile Viewed");
        mixpanelEventNames.put(EventType.SETTINGS_VIEWED.name(), "Settings Viewed");
        mixpanelEventNames.put(EventType.HISTORY_VIEWED.name(), "History Viewed");
        mixpanelEventNames.put(EventType.USAGE_VIEWED.name(), "Usage Viewed");
        mixpanelEventNames.put(EventType.CLICKED_IOS_KID_APP_DELETION_BUTTON.name(), "Kid App Deletion Info Button Clicked (iOS)");
        mixpanelEventNames.put(EventType.ANDROID_KID_APP_DELETION_PREVENTION_ENABLED.name(), "Kid App Deletion Turned On (Android)");
        mixpanelEventNames.put(EventType.LOCATION_CHECKED.name(), "Location Checked");
        mixpanelEventNames.put(EventType.IDENTIFIED.name(), "Identified");
        mixpanelEventNames.put(EventType.LOCK_PIN_SET.name(), "Lock Pin Set");
        mixpanelEventNames.put(EventType.SIGN_UP.name(), "Sign Up");
        mixpanelEventNames.put(EventType.SIGN_IN.name(), "Sign In");
        mixpanelEventNames.put(EventType.KID_ONBOARDING_COMPLETE.name(), "Onboarding Complete (Kid App)");
        mixpanelEventNames.put(EventType.KID_LOCATION_SETTING_SELECTED.name(), "Location Permission Setting Selected (Kid)");
        mixpanelEventNames.put(EventType.KID_DASHBOARD_WEBVIEW_LOAD.name(), "Kid Dashboard Webview Load");
        mixpanelEventNames.put(EventType.KID_BATTERY_OPTIMIZATION_EXEMPTION_SELECTED.name(), "Battery Optimization Exemption Setting Selected (Android)");
        mixpanelEventNames.put(EventType.ADD_HIDDEN_PLATFORM.name(), "OnRequest App added");
        mixpanelEventNames.put(EventType.FILTER_SEARCH_ADDED_APPS.name(), "Filter Search Added Apps");
        mixpanelEventNames.put(EventType.FILTER_SEARCH_NO_RESULTS.name(), "Filter Search No Results");
        mixpanelEventNames.put(EventType.LAPSED_BANNER_TAPPED.name(), "Lapsed Banner Tapped");
        mixpanelEventNames.put(EventType.HISTORY_VIEWED_SELECT_DEVICES.name(), "History Viewed by Select Devices");
        mixpanelEventNames.put(EventType.HISTORY_VIEWED_SPECIFIC_DEVICE.name(), "History Viewed for Specific Device");
        mixpanelEventNames.put(EventType.PROFILE_TYPE_SELECTED.name(), "Profile Type Selected");
        mixpanelEventNames.put(EventType.DEVICE_SELF_MANAGED.name(), "Device Self-managed");
        mixpanelEventNames.put(EventType.SELF_MANAGED_DEVICE_REMOVED.name(), "Self-managed Device Removed");
        mixpanelEventNames.put(EventType.COMPATIBILITY_MODE_TESTED.name(), "Compatibility Mode Tested");
        mixpanelEventNames.put(EventType.SUBSCRIPTION_INFO_VIEWED.name(), "Subscription Info Viewed");
        mixpanelEventNames.put(EventType.REACTIVATED_FROM_THE_SUBSCRIPTION_INFO.name(), "Reactivated from the Subscription Info");
        mixpanelEventNames.put(EventType.TAPPED_ON_SUBSCRIPTION_INFO_SUPPORT_LINK.name(), "Tapped on Subscription Info Support Link");
        mixpanelEventNames.put(EventType.WARNED_ABOUT_OVERLAPPING_SUBSCRIPTION.name(), "Warned About Overlapping Subscription");
        mixpanelEventNames.put(EventType.PROFILE_CONTEXT_MENU_SHOWN.name(), "Profile Context Menu Shown");
        mixpanelEventNames.put(EventType.RECOMMENDATION_TOAST_SHOWN.name(), "Recommendation Toast Shown");
        mixpanelEventNames.put(EventType.RECOMMENDATION_TOAST_CLOSED.name(), "Recommendation Toast Closed");
        mixpanelEventNames.put(EventType.RECOMMENDATION_ARTICLE_OPENED.name(), "Recommendation Article Opened");
        mixpanelEventNames.put(EventType.APP_TOUR_SHOWN.name(), "App Tour Shown");
        mixpanelEventNames.put(EventType.APP_TOUR_INTERACTION.name(), "App Tour Interaction");
        mixpanelEventNames.put(EventType.APP_TOUR_CLOSED.name(), "App Tour Closed");
        mixpanelEventNames.put(EventType.SUBSCRIPTION_ACTIVATED.name(), "Subscription Activated");
        mixpanelEventNames.put(EventType.PROMOTIONAL_OPT_IN.name(), "Promotional Opt In");
        mixpanelEventNames.put(EventType.ACCOUNT_TYPE_SELECTED.name(), "Account Type Selected");
        mixpanelEventNames.put(EventType.HW_SETUP_CROSSROADS_OPTION.name(), "Hardware Setup Crossroads Option Selected");
        mixpanelEventNames.put(EventType.SUBSCRIPTION_OPTIONS_VIEWED.name(), "Subscription Options viewed");
        mixpanelEventNames.put(EventType.SUBSCRIPTION_OPTION_SELECTED.name(), "Subscription Option selected");
        mixpanelEventNames.put(EventType.SUBSCRIPTION_TERMS_VIEWED.name(), "Subscription Terms viewed");
        mixpanelEventNames.put(EventType.SUBSCRIPTION_CONFIRMED.name(), "Subscription confirmed");
        mixpanelEventNames.put(EventType.CUSTOM_FILTER_NAME_MATCH.name(), "Custom Filter Name Matched");
        mixpanelEventNames.put(EventType.ENTER_ACTIVATION_CODE_SHOWN.name(), "Recharge Activation Screen Shown");
        mixpanelEventNames.put(EventType.HAS_ACTIVATION_CODE.name(), "Recharge Activation Code Yes");
        mixpanelEventNames.put(EventType.NO_ACTIVATION_CODE.name(), "Recharge Activation Code No");
        mixpanelEventNames.put(EventType.ACTIVATION_SUCCESSFUL.name(), "Recharge Activation Successful");
        mixpanelEventNames.put(EventType.FORGOT_AURA_PASSWORD.name(), "Forgot Aura Password Tapped");
        mixpanelEventNames.put(EventType.NO_AURA_ACCOUNT_FOUND.name(), "No Aura Account Found");

    }

    /**
     * Example: PAUSEDEVICE_SUCCESS has no event name, so logEvent2 only adds 1.0 to "Pause Count"
     * and tracks nothing.
     */
    private static void initPropertyNames() {
        propertyNames = new HashMap<>();
        propertyNames.put(EventType.PAUSEOVERALL_SUCCESS, "Pause Count");
        propertyNames.put(EventType.PAUSEPROFILE_SUCCESS, "Pause Count");
        propertyNames.put(EventType.PAUSEDEVICE_SUCCESS, "Pause Count");
        propertyNames.put(EventType.PROFILE_VIEWED, "Profile View Count");
    }

    private static boolean isOneTimeEvent(AbsAppEventProxy.EventType type) {
        final boolean retval =
                oneTimeEvents != null && oneTimeEvents.contains(type);
        AppLog.logError(logTag, "isOneTimeEvent " + type + ", retval=" + retval);
        return retval;
    }

    /**
     * Sends one event. The checks run in order: unmapped type, then null context, then missing
     * client. Each one returns before anything is sent or stored, except that an unmapped type
     * with a property name still increments that property. eventArgs is passed through as given.
     */
    @SuppressWarnings(value = { "StatementWithEmptyBody" })
    public static void logEvent2(
            @NonNull EventType eventType,
            Context context,
            Map<String, Object> eventArgs) {
        AppLog.logError(logTag, "logEvent attempt to log " + eventType.name());

        String eventName;
        // A null eventName from here on means the call only increments a property; a type with
        // neither mapping returns before the context is even checked.
        try {
            eventName = getEventName(eventType);
        } catch (IllegalArgumentException iE) {
            AppLog.logError(logTag, "No Mixpanel event for " + eventType.name());
            if (!getPropertyNames().containsKey(eventType)) {
                return;
            }
            eventName = null;
        }

        if (context == null) {
            AppLog.logWarning(logTag, "logEvent ctx null!");
            return;
        }

        MixpanelAPI mixpanel = AppIntegrations.getMixpanel(context);
        if (mixpanel == null) {
            AppLog.logWarning(logTag, "logEvent MixpanelAPI null");
            return;
        }

        // just increment the property (if there is one)
        if (getPropertyNames().containsKey(eventType)) {
            AppLog.logError(logTag, "logEvent event increment property for " + eventType.name());
            try {
                final String propertyName = getPropertyName(eventType);
                mixpanel.getPeople().increment(propertyName, 1.0);
            } catch (IllegalArgumentException ex) {
                //no-op; hide this error when event doesn't have associated properties
            }

        }

        if (eventName == null) {
            return;
        }

        // Don't double up the same one-time events
        final boolean oneTime = isOneTimeEvent(eventType);
        boolean doLog = true;
        if (oneTime) {
            doLog = !isEventTriggered(eventName, context);
        }

        try {
            if (doLog) {
                mixpanel.trackMap(eventName, eventArgs);
                if (oneTime) {
                    // The flag is stored only after trackMap returns normally; if tracking throws,
                    // no flag is written, so the next call tries again.
                    setEventTriggered(eventName, context, true);
                }
                AppLog.logDebug(logTag, "logEvent event logged for " + eventType.name());
            } else {
                AppLog.logError(logTag, String.format("logEvent(): already triggered event '%s'",
                        eventName));
            }
        } catch (Exception e) {
            // Errors from tracking or from the store are logged here and not passed to the caller.
            AppLog.logWarningWithThrowable(logTag, "logEvent MixPanel error ", e);
        }
    }

    /* Clear the database entries for events that should only happen once
     * like onboarding events.
     */
    public static void clearOneTimeEvents(Context ctx) {
        // Clears the flag of each one-time type, so each of them can be sent again. getEventName
        // throws IllegalArgumentException for a type without an event name, which would stop the
        // loop partway.
        for (AbsAppEventProxy.EventType type : oneTimeEvents) {
            final String eventName = getEventName(type);
            setEventTriggered(eventName, ctx, false);
        }
    }

    /**
     * true stores "true" under the prefixed key; false deletes the key, so isEventTriggered then
     * reads false.
     */
    private static void setEventTriggered(String eventName, Context context, boolean yes) {
        String key = prefixKey(eventName);
        SecureStore db = CircleMediaDatabase.get(context);
        if (yes) {
            db.storeValue(key, "true");
        } else {
            db.deleteValue(key);
        }
    }

    /**
     * Returns without doing anything when the context, the data or the Mixpanel client is null.
     * With override, set replaces the profile value; without it, setOnce leaves a value already on
     * the profile unchanged.
     */
    public static void updatePeopleProperty(AttributeType attributeType, Object data, Context context, boolean override) {

        if (context == null) {
            AppLog.logWarning(logTag, "updatePeopleProperty ctx null!");
            return;
        }
        if (data == null) {
            AppLog.logWarning(logTag, "updatePeopleProperty data null");
            return;
        }

        MixpanelAPI mixpanel = AppIntegrations.getMixpanel(context);
        if (mixpanel == null) {
            AppLog.logWarning(logTag, "updatePeopleProperty MixpanelAPI null");
            return;
        }

        final String key = attributeType.getKey();
        AppLog.logError(logTag, "updatePeopleProperty " + key);

        if (override) {
            mixpanel.getPeople().set(key, data);
        } else {
            mixpanel.getPeople().setOnce(key, data);
        }
    }

    /**
     * Returns without doing anything when the context, the data or the Mixpanel client is null.
     * Otherwise the value is registered as a super property under the type's key.
     */
    public static void updateSuperProperty(SuperAttributeType superAttributeType, Object data, Context context) {
        if (context == null) {
            AppLog.logWarning(logTag, "updateSuperProperty ctx null!");
            return;
        }
        if (data == null) {
            AppLog.logWarning(logTag, "updateSuperProperty data null");
            return;
        }

        MixpanelAPI mixpanel = AppIntegrations.getMixpanel(context);
        if (mixpanel == null) {
            AppLog.logWarning(logTag, "updateSuperProperty MixpanelAPI null");
            return;
        }

        final String propertyName = superAttributeType.getKey();
        AppLog.logError(logTag, "updateSuperProperty " + propertyName);

        // The initializer block makes a one-entry map that captures propertyName and data; the
        // call below registers it.
        HashMap<String, Object> properties = new HashMap<String, Object>() {{
            put(propertyName, data);
        }};
        mixpanel.registerSuperPropertiesMap(properties);
    }
}
