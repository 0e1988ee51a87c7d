/*
 * Turns user actions into analytics records by passing fixed event types, attribute types and
 * small property maps to the logEvent, logEventWithData, logAttribute, logAttributeWithFlag and
 * logSuperAttribute functions it imports. Most track methods build a map whose keys are display
 * labels and whose values are raw arguments or strings taken from enums through getType,
 * getSetting, getMode or getError, then hand it over with the Context. Sign-up is also sent
 * straight to FirebaseAnalytics. A few helpers format times in UTC, dump a map to the error log
 * and store a timestamp in CircleMediaDatabase.
 */
package app.analytics

import android.content.Context
import com.telleria.circlehome.AppMode
import com.telleria.circlehome.AttributeType
import com.telleria.circlehome.BatteryExemptionSetting
import com.telleria.circlehome.HardwareSetupCrossroadsOption
import com.telleria.circlehome.HistoryType
import com.telleria.circlehome.LocationError
import com.telleria.circlehome.LocationSetting
import com.telleria.circlehome.ResultType
import com.telleria.circlehome.SuperAttributeType
import com.telleria.circlehome.UsageType
import com.telleria.circlehome.logic.AbsAppEventProxy.EventType.*
import com.telleria.circlehome.logic.AccountInfoProvider
import com.telleria.circlehome.logic.AnalyticsLogger.logAttribute
import com.telleria.circlehome.logic.AnalyticsLogger.logAttributeWithFlag
import com.telleria.circlehome.logic.AnalyticsLogger.logEvent
import com.telleria.circlehome.logic.AnalyticsLogger.logEventWithData
import com.telleria.circlehome.logic.AnalyticsLogger.logSuperAttribute
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.utils.AppLog.logDebug
import com.telleria.circlehome.utils.AppLog.logError
import com.telleria.circlehome.utils.CircleUtils
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object AppEventLogger {
    /**
     * Log tag used by logMap, storeTimestamp and formatTimeAsDate.
     */
    private val TAG: String? = AppEventLogger::class.java.canonicalName

    fun trackPauseOverallSuccess(ctx: Context) = logEvent(PAUSEOVERALL_SUCCESS, ctx)

    fun trackProfileContextMenuShown(ctx: Context) = logEvent(PROFILE_CONTEXT_MENU_SHOWN, ctx)

    /**
     * The profile type string is sent as given, with no mapping to an enum.
     */
    fun trackProfileTypeSelected(ctx: Context, type: String) =
        logEventWithData(PROFILE_TYPE_SELECTED, mapOf("Profile Type" to type), ctx)

    fun trackReactivatedFromSubscriptionInfo(ctx: Context) =
        logEvent(REACTIVATED_FROM_THE_SUBSCRIPTION_INFO, ctx)

    fun trackRecommendationArticleOpened(context: Context?, id: String) {
        val properties = mapOf("Recommendation ID" to id)
        logEventWithData(RECOMMENDATION_ARTICLE_OPENED, properties, context)
    }

    /**
     * The whole ID list is stored as one property value, not joined into a string.
     */
    fun trackRecommendationToastClosed(context: Context?, ids: List<String>) {
        val properties = mapOf("Recommendation IDs" to ids)
        logEventWithData(RECOMMENDATION_TOAST_CLOSED, properties, context)
    }

    fun trackRecommendationToastShown(context: Context?, ids: List<String>) {
        val properties = mapOf("Recommendation IDs" to ids)
        logEventWithData(RECOMMENDATION_TOAST_SHOWN, properties, context)
    }

    fun trackSelfManagedDeviceRemoved(ctx: Context) {
        logEvent(SELF_MANAGED_DEVICE_REMOVED, ctx)
    }

    fun trackSettingsViewed(ctx: Context) {
        logEvent(SETTINGS_VIEWED, ctx)
    }

    /**
     * Only a successful sign-in is recorded. When success is false nothing is logged and the email
     * is ignored. On success the event is logged first, then the email and the first sign-in date
     * attributes are set with the flag true.
     */
    fun trackSignIn(ctx: Context, email: String, success: Boolean) {
        val prop = HashMap<String, Any?>()
        if (success) {
            prop["Sign In"] = ResultType.SUCCESS.getType()
            logEventWithData(SIGN_IN, prop, ctx)
            // The time is formatted in UTC, so an instant of 0 ms becomes "1970-01-01 00:00:00".
            // The fallback only covers the nullable return type of formatTimeAsDate.
            val firstSignInDate = formatTimeAsDate(System.currentTimeMillis()) ?: ""
            logAttributeWithFlag(AttributeType.EMAIL, email, ctx, true)
            logAttributeWithFlag(AttributeType.FIRST_SIGN_IN_DATE, firstSignInDate, ctx, true)
        }
    }

    /**
     * Sign-up goes both through the shared logger and directly to Firebase as "sign_up" with no
     * parameter bundle.
     */
    fun trackSignUp(ctx: Context) {
        logEventWithData(SIGN_UP, emptyMap(), ctx)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
        firebaseAnalytics.logEvent("sign_up", null)
    }

    fun trackSubscriptionConfirmed(context: Context?) = logEvent(SUBSCRIPTION_CONFIRMED, context)

    fun trackSubscriptionInfoViewed(ctx: Context) = logEvent(SUBSCRIPTION_INFO_VIEWED, ctx)

    fun trackSubscriptionOptionsViewed(context: Context?) = logEvent(SUBSCRIPTION_OPTIONS_VIEWED, context)

    fun trackSubscriptionInfoSupportLink(ctx: Context, url: String) =
        logEventWithData(TAPPED_ON_SUBSCRIPTION_INFO_SUPPORT_LINK, mapOf("URL" to url), ctx)

    fun trackSetTimeLimits(ctx: Context) {
        logEvent(SET_TIMELIMITS, ctx)
    }

    /**
     * A null type leaves the map empty, but the event is still logged.
     */
    fun trackUsageViewed(ctx: Context, type: UsageType?) {
        val prop = HashMap<String, Any?>()
        if (type != null) {
            prop["Usage Type"] = type.getType()
        }
        logEventWithData(USAGE_VIEWED, prop, ctx)
    }

    fun trackWarnedAboutOverlappingSubscription(ctx: Context) =
        logEvent(WARNED_ABOUT_OVERLAPPING_SUBSCRIPTION, ctx)

    fun trackKidDashboardWebviewLoad(context: Context?, success: Boolean) {
        // Maps the boolean onto the SUCCESS or FAILURE type string before it is stored under the
        // load-result key.
        val resultType = if (success) ResultType.SUCCESS.getType() else ResultType.FAILURE.getType()
        val properties = mapOf("Kid Dashboard Webview Load Result" to resultType)
        logEventWithData(KID_DASHBOARD_WEBVIEW_LOAD, properties, context)
    }

    /**
     * Besides the event, this marks the deletion-prevention attribute as true for the user.
     */
    fun trackClickedIosKidAppDeletionButton(ctx: Context) {
        logEvent(CLICKED_IOS_KID_APP_DELETION_BUTTON, ctx)
        logAttribute(AttributeType.IOS_DELETE_PREVENTION_VIEWED, true, ctx)
    }

    /**
     * A null map logs nothing. Each value is read by key and turned to text, so a null value
     * prints as "null", and the entry "a" to 1 prints "Key/Value={a, 1}". Output goes through
     * logError whatever the content.
     */
    fun logMap(map: Map<String, Any>?) {
        map?.keys?.forEach { key ->
            val value = map[key].toString()
            val toLog = String.format("Key/Value={%s, %s}", key, value)
            logError(TAG, toLog)
        }
    }

    /**
     * Stores the current time, formatted by CircleUtils.formatDate, under dbKey, replacing
     * whatever storeValue keeps there. The debug line is written before the write.
     */
    fun storeTimestamp(ctx: Context, dbKey: String) {
        val date = Date()
        val dateString = CircleUtils.formatDate(date)
        logDebug(TAG, "storeTimestamp key: $dbKey,date: $dateString")
        CircleMediaDatabase.get(ctx).storeValue(dbKey, dateString)
    }

    /**
     * A new AccountInfoProvider is made on each call. If no account type is found, the super
     * attribute is set to an empty string rather than skipped.
     */
    fun trackAccountType(ctx: Context) {
        val accountInfoProvider = AccountInfoProvider()
        val accountType = accountInfoProvider.getAccountType(ctx)
        logSuperAttribute(SuperAttributeType.ACCOUNT_TYPE, accountType?.getType() ?: "", ctx)
    }

    /**
     * A fresh SimpleDateFormat is built on each call because instances of that class are not safe
     * to share across threads. The English locale keeps the digits ASCII, and UTC makes the same
     * instant give the same text on every device, so 86400000 ms gives "1970-01-02 00:00:00". Each
     * call also writes an error-level log line.
     */
    fun formatTimeAsDate(time: Long): String? {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val dateStr = sdf.format(time)
        logError(TAG, "formatTimeAsDate time=$time, dateStr=$dateStr")
        return dateStr
    }

    fun trackAddHiddenPlatform(context: Context?, platformName: String) {
        val properties = mapOf("Hidden Platform" to platformName)
        logEventWithData(ADD_HIDDEN_PLATFORM, properties, context)
    }

    /**
     * A null mode is stored as an empty string under "App Mode", so the key is present either way.
     */
    private fun modeProperties(mode: AppMode?): Map<String, Any?> {
        val properties = HashMap<String, Any?>()
        properties["App Mode"] = mode?.getMode() ?: ""
        return properties
    }

    fun trackAppModeSelected(ctx: Context, mode: AppMode?) {
        val modeProperties = modeProperties(mode)
        logEventWithData(APP_MODE_SELECTED, modeProperties, ctx)
    }

    /**
     * The page index is sent as an Int, not as text.
     */
    fun trackAppTourClosed(context: Context?, imageType: String, i: Int) {
        val properties = mapOf("Image Set" to imageType, "Page Index" to i)
        logEventWithData(APP_TOUR_CLOSED, properties, context)
    }

    fun trackAppTourInteraction(context: Context?, imageType: String, i: Int) {
        val properties = mapOf("Image Set" to imageType, "Page Index" to i)
        logEventWithData(APP_TOUR_INTERACTION, properties, context)
    }

    fun trackAppTourShown(context: Context?, imageType: String) {
        val properties = mapOf("Image Set" to imageType)
        logEventWithData(APP_TOUR_SHOWN, properties, context)
    }

    fun trackSetBedtime(ctx: Context) {
        logEvent(SET_BEDTIME, ctx)
    }

    fun trackCompatibilityModeTested(ctx: Context, result: String) {
        logEventWithData(COMPATIBILITY_MODE_TESTED, mapOf("Compatibility Test Result" to result), ctx)
    }

    /**
     * All three values, including whether the match was accepted, are sent as strings.
     */
    fun trackCustomFilterNameMatch(context: Context?, enteredSite: String, matchedApp: String, accepted: String) {
        val properties = mapOf("Custom Site" to enteredSite, "App Match" to matchedApp, "Match Accepted" to accepted)
        logEventWithData(CUSTOM_FILTER_NAME_MATCH, properties, context)
    }

    fun trackDeviceSelfManaged(ctx: Context) {
        logEvent(DEVICE_SELF_MANAGED, ctx)
    }

    /**
     * A null list is kept as a null value under "Added Apps" rather than dropping the key.
     */
    fun trackFilterSearchAddedApps(context: Context?, list: List<String>?) {
        val properties = mapOf("Added Apps" to  list)
        logEventWithData(FILTER_SEARCH_ADDED_APPS, properties, context)
    }

    fun trackFilterSearchNoResults(context: Context?, noResultSearchTerm: String) {
        val properties = mapOf("No Results Search Term" to noResultSearchTerm)
        logEventWithData(FILTER_SEARCH_NO_RESULTS, properties, context)
    }

    fun trackProfileFilterSet(ctx: Context) {
        logEvent(PROFILE_FILTER_SET, ctx)
    }

    fun trackForgotAuraPassword(context: Context?) = logEvent(FORGOT_AURA_PASSWORD, context)

    fun trackHardwareSetupCrossroadsOption(context: Context?, option: HardwareSetupCrossroadsOption) {
        val properties = mapOf("Hardware Setup Crossroads Option Selected" to option.getType())
        logEventWithData(HW_SETUP_CROSSROADS_OPTION, properties, context)
    }

    /**
     * Unlike trackUsageViewed, a null type still sets the key, using an empty string.
     */
    fun trackHistoryViewed(ctx: Context, type: HistoryType?) {
        val prop = HashMap<String, Any?>()
        prop["History Type"] = type?.getType() ?: ""
        logEventWithData(HISTORY_VIEWED, prop, ctx)
    }

    /**
     * The new ID may be null and is passed through unchanged.
     */
    fun trackIdentified(ctx: Context, s: String?) {
        val properties = mapOf("New Distinct Id" to s)
        logEventWithData(IDENTIFIED, properties, ctx)
    }

    fun trackKidOnboardingComplete(context: Context?) = logEvent(KID_ONBOARDING_COMPLETE, context)

    fun trackKidBatteryOptimizationExemptionSelected(context: Context?, batteryExemptionSetting: BatteryExemptionSetting) {
        val properties = mapOf("Battery Optimization Exemption Setting Selected" to batteryExemptionSetting.getSetting())
        logEventWithData(KID_BATTERY_OPTIMIZATION_EXEMPTION_SELECTED, properties, context)
    }

    fun trackKidLocationSettingSelected(context: Context?, locationSetting: LocationSetting) {
        val properties = mapOf("Location Permission Setting Selected" to locationSetting.getSetting())
        logEventWithData(KID_LOCATION_SETTING_SELECTED, properties, context)
    }

    fun trackLapsedBannerTapped(ctx: Context, option: String) =
        logEventWithData(LAPSED_BANNER_TAPPED, mapOf("Lapsed Banner Interaction" to option), ctx)

    /**
     * Delegates with a null error, so only the "Location Check" key can appear.
     */
    fun trackLocationChecked(ctx: Context, type: ResultType?) {
        trackLocationCheckedWithError(ctx, type, null)
    }

    /**
     * Each key is added only when its argument is non-null. For example, SUCCESS with no error
     * gives one entry, and two nulls give an empty map that is still logged.
     */
    fun trackLocationCheckedWithError(ctx: Context, type: ResultType?, error: LocationError?) {
        val prop = HashMap<String, Any?>()
        if (type != null) {
            prop["Location Check"] = type.getType()
        }
        if (error != null) {
            prop["Location Failure"] = error.getError()
        }
        logEventWithData(LOCATION_CHECKED, prop, ctx)
    }

    /**
     * The event carries the flag either way, but the attribute is only set when the pin is
     * enabled. Turning the pin off sends no attribute update.
     */
    fun trackLockPinSet(context: Context?, enabled: Boolean) {
        val properties = mapOf("Lock Pin Enabled" to enabled)
        logEventWithData(LOCK_PIN_SET, properties, context)
        if (enabled) {
            logAttribute(AttributeType.LOCK_PIN_ENABLED, true, context)
        }
    }

    fun trackNoAuraAccountFound(context: Context?) = logEvent(NO_AURA_ACCOUNT_FOUND, context)
}
