package com.telleria.circlehome.ui.ob.admin.login

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.telleria.circlehome.login_aura.net.AuraClient
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.ui.LauncherActivity
import com.telleria.circlehome.utils.CircleIdentity
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.SelfManageUtils
import com.tornevan.circlego.logic.WatchdogHelper
import app.device.DeviceHelper

object AuthSessionHelper {

    /**
     * Builds auth params for the current device and stored token.
     */
    @JvmStatic
    fun getAuthHeaders(ctx: Context): Map<String, String> = getAuthParams(ctx, null)

    /**
     * Builds auth params with optional override token.
     */
    fun getAuthParams(ctx: Context, idTokenOverride: String?): Map<String, String> {
        // A missing app id or token becomes "", so the map always holds both keys.
        val deviceId = CircleIdentity.getAppId(ctx) ?: ""
        // A non-null override wins over the stored token. A null override falls back to the stored
        // one.
        val idToken = idTokenOverride ?: AdminAuthInfo.getIdToken(ctx) ?: ""
        return buildAuthParams(deviceId, idToken)
    }

    /**
     * Constructs param map from provided values.
     */
    @JvmStatic
    fun buildAuthParams(vararg params: String): Map<String, String> {
        val authParams = HashMap<String, String>()
        authParams["deviceid"] = params[0]
        authParams["jwt"] = params[1]
        return authParams
    }

    /**
     * Clears app state and returns to LauncherActivity.
     */
    fun restartToLauncher(context: Context?, activity: AppCompatActivity?) {
        // With a null context nothing runs, and the activity is not finished either.
        if (context == null) return
        SelfManageUtils.removeSelfManagedDevice(context, activity)
        WatchdogHelper.startWatchdog(context, false, true)
        CircleUtils.clearAllSessionData(context)
        DeviceHelper.startVpnServiceFromBg(context)

        // Start LauncherActivity with clean task
        context.startActivity(
            Intent(context, LauncherActivity::class.java)
                .addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
        )
        // Finish current activity
        activity?.finish()
    }

    /**
     * Delegates to AuraClient if Aura tokens are present, otherwise to AmplifyUtils.
     */
    @JvmStatic
    fun startAuthFlow(context: Context, activity: AppCompatActivity?, forceSignOut: Boolean = false) {
        // The presence of stored Aura tokens alone picks which sign-out path runs.
        if (AdminAuthInfo.hasAuraTokens(context)) {
            AuraClient.signOut(context, activity, forceSignOut)
        } else {
            AmplifyUtils.signOut(context, activity, forceSignOut)
        }
    }
}
