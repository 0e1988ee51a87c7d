package com.telleria.circlehome.logic

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.os.ConfigurationCompat
import apptentive.com.android.feedback.Apptentive
import apptentive.com.android.feedback.ApptentiveConfiguration
import app.analytics2.MixpanelUserRegistrar
import com.kochava.tracker.Tracker
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.telleria.circlehome.google_billing.ui.MembershipIntroActivity
import com.telleria.circlehome.google_billing.ui.SubscriptionActivity
import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver
import com.telleria.circlehome.model.AmplifyConfigManager
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import java.util.Locale

/**
 * Glue between the app and the third-party SDKs it drives: Mixpanel, Intercom, Apptentive and
 * Kochava. Keys come from assets/config.json; an SDK without keys there is left uninitialized
 * and the calls that need it only log.
 */
object AppIntegrations {
    private val TAG: String = AppIntegrations::class.java.canonicalName!!

    private var mixpanel: MixpanelAPI? = null
    private var intercomInitialized = false
    private var apptentiveInitialized = false

    /**
     * The first locale of the context's configuration; the JVM default when there is none.
     */
    @JvmStatic
    fun getLocale(ctx: Context?): Locale {
        if (ctx == null) {
            return Locale.getDefault()
        }
        val locales = ConfigurationCompat.getLocales(ctx.resources.configuration)
        return (if (locales.isEmpty) null else locales.get(0)) ?: Locale.getDefault()
    }

    /**
     * Null while no Mixpanel token is configured. The instance is kept until resetCache.
     */
    @JvmStatic
    @Synchronized
    fun getMixpanel(ctx: Context): MixpanelAPI? {
        mixpanel?.let { return it }
        val api = MixpanelHelper.getMixpanelApi(ctx)
        mixpanel = api
        return api
    }

    /**
     * Drops the kept SDK handles, so the next use builds them again from the current config.
     */
    @JvmStatic
    @Synchronized
    fun resetCache(ctx: Context) {
        AppLog.logDebug(TAG, "resetCache")
        mixpanel = null
    }

    /**
     * After the user data was wiped: forget the Intercom user and the kept SDK handles.
     */
    @JvmStatic
    fun resetState(ctx: Context) {
        AppLog.logDebug(TAG, "resetState")
        resetCache(ctx)
        try {
            Intercom.client().reset()
        } catch (e: Exception) {
            AppLog.logWarningWithThrowable(TAG, "Intercom reset error", e)
        }
    }

    /**
     * Identifies the current user (parent account or kid device) to Mixpanel with their super and
     * people properties. Does nothing while no user is signed in.
     */
    @JvmStatic
    fun clearSession(ctx: Context) {
        AppLog.logDebug(TAG, "clearSession")
        MixpanelUserRegistrar.helper.registerUser(ctx)
    }

    @JvmStatic
    @Synchronized
    fun initializeIntercom(application: Application) {
        if (intercomInitialized) {
            return
        }
        val config = CircleUtils.loadJsonFromAsset("config.json", application).optJSONObject("intercom")
        val apiKey = config?.optString("apiKey") ?: ""
        val appId = config?.optString("appId") ?: ""
        if (apiKey.isEmpty() || appId.isEmpty()) {
            AppLog.logWarning(TAG, "initializeIntercom no Intercom keys configured")
            return
        }
        Intercom.initialize(application, apiKey, appId)
        intercomInitialized = true
    }

    /**
     * Registers the signed-in parent with Intercom. The user id is the subject of the ID token,
     * the same id the parent has in Mixpanel.
     */
    @JvmStatic
    fun registerIntercomUser(ctx: Context, application: Application) {
        val userId = AccountInfoProvider().getDistinctId(ctx)
        if (userId.isNullOrEmpty()) {
            AppLog.logError(TAG, "Cannot register with intercom - no user id")
            return
        }

        val attributes = HashMap<String, Any>()
        attributes["app_device_platform"] = "Android"
        attributes["app_device_name"] = Build.MODEL
        attributes["app_os_version"] = Build.VERSION.RELEASE
        attributes["app_version"] = CircleUtils.getAppVersion(ctx)
        attributes["is_admin"] = true

        try {
            initializeIntercom(application)
        } catch (e: Exception) {
            AppLog.logWarningWithThrowable(TAG, "initializeIntercom error", e)
        }
        try {
            Intercom.client().registerIdentifiedUser(Registration().withUserId(userId))
        } catch (e: Exception) {
            AppLog.logWarningWithThrowable(TAG, "registerIdentifiedUser error", e)
        }
        try {
            Intercom.client().updateUser(UserAttributes.Builder().withCustomAttributes(attributes).build())
        } catch (e: Exception) {
            AppLog.logWarningWithThrowable(TAG, "updateUser error", e)
        }
    }

    @JvmStatic
    @Synchronized
    fun initializeApptentive(application: Application) {
        if (apptentiveInitialized) {
            return
        }
        val config = CircleUtils.loadJsonFromAsset("config.json", application).optJSONObject("apptentive")
        val key = config?.optString("key") ?: ""
        val signature = config?.optString("signature") ?: ""
        if (key.isEmpty() || signature.isEmpty()) {
            AppLog.logWarning(TAG, "initializeApptentive no Apptentive keys configured")
            return
        }
        Apptentive.register(application, ApptentiveConfiguration(key, signature))
        apptentiveInitialized = true
    }

    /**
     * Starts the Kochava tracker with the app GUID of the current environment and lets
     * KochavaEventLogger send from then on.
     */
    @JvmStatic
    fun startKochavaTracker(ctx: Context) {
        val guid = AmplifyConfigManager.getInstance().getKochavaGuid()
        if (guid.isNullOrEmpty()) {
            AppLog.logWarning(TAG, "startKochavaTracker no Kochava app GUID configured")
            return
        }
        try {
            Tracker.getInstance().startWithAppGuid(ctx.applicationContext, guid)
            KochavaEventLogger.setRegistered(true)
        } catch (e: Exception) {
            AppLog.logWarningWithThrowable(TAG, "startKochavaTracker error", e)
        }
    }

    /**
     * True when the launch intent is a deep link (a VIEW intent with a URI). The URI is then
     * copied onto target, when one is given, so it travels on with the next activity.
     */
    @JvmStatic
    fun handleDeepLink(ctx: Context, target: Intent?, launchIntent: Intent?): Boolean {
        val uri = launchIntent?.data
        if (launchIntent == null || Intent.ACTION_VIEW != launchIntent.action || uri == null) {
            return false
        }
        AppLog.logDebug(TAG, "handleDeepLink uri=$uri")
        target?.data = uri
        return true
    }

    /**
     * Called when DetectCircleActivity is destroyed, to stop the device reconfiguration service.
     * No such service is started anywhere in this app (no Service, receiver or job by that name
     * or purpose exists), so there is nothing to stop and only a debug line is written.
     */
    @JvmStatic
    fun int_stopReconfigService(ctx: Context) {
        AppLog.logDebug(TAG, "int_stopReconfigService: no reconfiguration service is running")
    }

    /**
     * The start receiver of the Google Play billing feature: the subscription flow and the
     * membership intro screens. Purchases themselves are made and checked there.
     */
    @JvmStatic
    fun showGooglePaySubscriptionPrompt(): BroadcastReceiver = SubscriptionStartReceiver.instance

    private class SubscriptionStartReceiver private constructor() : AbsFeatureStartReceiver() {
        override fun initActionMap() {
            mActionMap["com.telleria.circlehome.ACTION_START_SUBFLOW"] = SubscriptionActivity::class.java
            mActionMap["com.telleria.circlehome.ACTION_START_MEMBERSHIP"] = MembershipIntroActivity::class.java
        }

        companion object {
            val instance: SubscriptionStartReceiver by lazy { SubscriptionStartReceiver() }
        }
    }
}
