/*
 * Writes identity and device state into Firebase Crashlytics so that crash reports carry it.
 * setUserDetails sets the user id, a circle id chosen by app role, the current battery reading,
 * and string properties from a provider that also depends on role. Null values are written as
 * empty strings. The role is tested in two different ways: getCircleId uses only the go-token
 * check, while provider selection checks admin auth first.
 */
package com.telleria.circlehome.utils

import android.content.Context
import android.os.BatteryManager
import app.analytics2.DeviceStatusProperties
import app.analytics2.HardwareMixpanelProperties
import app.analytics2.StringPropertiesProvider
import app.device.DeviceHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedReader
import java.io.InputStreamReader

object CrashlyticsHelper {
    private val TAG = CrashlyticsHelper::class.java.canonicalName

    @JvmStatic
    fun setUserDetails(context: Context) {
        AppLog.logError(TAG, "setCrashlyticsUserDetails")
        FirebaseCrashlytics.getInstance().apply {
            setUserId(CircleIdentity.getAppId(context) ?: "")
            setCustomKey("circleId", getCircleId(context))
            setCustomKey("batteryCurrent", getBatteryCurrent(context))
            val provider = selectUserDetailsProvider(context)
            // With neither admin auth nor a valid go token, no provider is chosen and no extra
            // keys are set.
            provider?.getStringProperties(context)?.forEach { (k, v) ->
                setCustomKey(k, v ?: "")
            }
        }
    }

    fun getCircleId(ctx: Context): String {
        var circleId: String = ""
        // A valid go token marks the kid app; otherwise the admin circle id is used, and a null id
        // from either source leaves the empty string.
        val isKidApp = CircleUtils.hasValidGoToken(ctx)
        val isAdminApp = !isKidApp
        if (isAdminApp) {
            val rawCircleId = CircleIdentity.getCircleId(ctx)
            if (rawCircleId != null) circleId = rawCircleId
        }
        if (isKidApp) {
            val maybeKidCircleId = DeviceHelper.getKidAppCircleId(ctx)
            if (maybeKidCircleId != null) circleId = maybeKidCircleId
        }
        AppLog.logDebug(TAG, "getCrashlyticsCircleId isAdminApp $isAdminApp isKidApp $isKidApp circleId $circleId")
        return circleId
    }

    /**
     * Returns the first output line of a shell "ulimit -n", or an empty string if the command
     * cannot run; setUserDetails does not call it.
     */
    fun getMaxFileDescriptors(): String {
        var rc = ""
        try {
            rc = Runtime.getRuntime().exec("ulimit -n").let { p ->
                BufferedReader(InputStreamReader(p.inputStream)).readLine()
            }
        } catch (e: Exception) {
            AppLog.logWarning(TAG, "Could not read max fd limit")
        }
        return rc
    }

    /**
     * BatteryManager's instantaneous current reading, in microamperes.
     */
    private fun getBatteryCurrent(ctx: Context): Int {
        return (ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
    }

    private fun selectUserDetailsProvider(ctx: Context): StringPropertiesProvider? {
        val authChecker = AdminAuthChecker()
        val isAdminApp = authChecker.isAdminAuth(ctx)
        val isKidApp = CircleUtils.hasValidGoToken(ctx)

        // Admin auth wins when both checks pass, so a device with a stored admin token and a valid
        // go token gets the hardware properties.
        return when {
            isAdminApp -> { HardwareMixpanelProperties() }
            isKidApp -> { DeviceStatusProperties() }
            else -> null
        }
    }
}
