/*
 * Stores and reads the activation code, runs the recharge or subscribe request, and picks the
 * screen that follows a successful activation. activate builds the request from the recharge code
 * and attaches a listener that logs analytics or starts membership once the result arrives. It
 * then hands the request, the auth headers and an intent naming SubscriptionActivatedActivity to
 * NetworkAuthFlow. That screen later calls resolveActivatedClass to choose its own successor from
 * the primary subscription or the intent's subtype extra.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.content.Context
import android.content.Intent
import account.SubscriptionApi
import app.analytics.AppEventLogger
import app.control.AsyncCallback
import com.telleria.circlehome.Constants
import com.telleria.circlehome.hw.ui.HWScanInstructionsActivity
import com.telleria.circlehome.hw.ui.StartHWOBActivity
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.logic.NetworkAuthFlow
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.ui.ConfirmAddProfileActivity
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.utils.SubscriptionTrialUtils
import okhttp3.ResponseBody
import org.json.JSONObject

object ActivationHelper {
    /**
     * Recharge counts as enabled when either the bundled or the in-app recharge flag is on, and
     * both flags are queried with the same second argument.
     */
    fun isRechargeFeatureEnabled(): Boolean {
        return FeatureRegistry.isFeatureEnabled(Constants.FEATURE.RECHARGE_BUNDLED, true) ||
                FeatureRegistry.isFeatureEnabled(Constants.FEATURE.RECHARGE_IAP, true)
    }

    /**
     * Writes under the same "activationCode" key that getActivationCode reads and returns whatever
     * storeValue returns, unchanged.
     */
    fun saveActivationCode(context: Context, activationCode: String): String? {
        return CircleMediaDatabase.get(context)
            .storeValue("activationCode", activationCode)
    }

    fun getActivationCode(context: Context): String? {
        return CircleMediaDatabase.get(context).getValue("activationCode")
    }

    fun activate(
        context: Context,
        activity: LoadingBaseActivity,
        rechargeCode: String?,
        startMembershipOnFailure: Boolean,
        callback: AsyncCallback<Boolean>? = null,
        lazyActivation: Boolean,
        showError: Boolean
    ) {
        val rechargeParams = SubscriptionApi.buildRechargeParams(rechargeCode)
        // The callback, lazyActivation and showError go only into the request;
        // handleActivationResult sees just the Boolean result and startMembershipOnFailure.
        val rechargeResource = SubscriptionApi.createSubscribeRequest(
            context, rechargeParams, callback, lazyActivation, showError
        )
        rechargeResource.addListener { v ->
            handleActivationResult(context, startMembershipOnFailure, v)
        }
        val intent = Intent()
        // The next-class extra is the only thing put into the intent that NetworkAuthFlow
        // receives.
        intent.putExtra(
            "com.telleria.circlehome.EXTRA_NEXTCLASS",
            SubscriptionActivatedActivity::class.java
        )
        val headers = AuthSessionHelper.getAuthHeaders(context)
        // Both casts only restate the generic types that the NetworkAuthFlow constructor and
        // startFlow take.
        NetworkAuthFlow(context, rechargeResource as NetworkBoundResource<ResponseBody?, JSONObject?>).startFlow(
            activity,
            headers as Map<String?, String?>,
            intent
        )
    }

    private fun handleActivationResult(
        context: Context,
        startMembershipOnFailure: Boolean,
        v: Boolean?
    ) {
        // Only an explicit true counts as success, so a null result is handled like false:
        // membership starts only if startMembershipOnFailure is set, and otherwise nothing
        // happens.
        if (v != null && v) {
            // Activation was successful
            AppEventLogger.trackAccountType(context)
            AnalyticsLogger.logEvent(
                AbsAppEventProxy.EventType.ACTIVATION_SUCCESSFUL,
                context
            )
        } else if (startMembershipOnFailure) {
            SubscriptionManager.startMembership(context)
        }
    }

    fun resolveActivatedClass(
        intent: Intent,
        context: Context
    ): Class<*>? {
        // With a primary subscription go on to setup, otherwise pick the subscription screen
        val primarySub = SubscriptionManager.getPrimarySub(context)
        return if (primarySub != null) {
            if (SubscriptionManager.isBundled(context)) {
                StartHWOBActivity::class.java
            } else {
                ConfirmAddProfileActivity::class.java
            }
        } else {
            // Set depending on subType
            val subtype = intent.getStringExtra("com.telleria.circlehome.EXTRA_SUBTYPE")
            // A missing subtype extra gives null, which is not "bundled", so that case also falls
            // through to the trial utility's class.
            if (subtype == "bundled") {
                HWScanInstructionsActivity::class.java
            } else {
                SubscriptionTrialUtils.getSubscriptionActivityClass()
            }
        }
    }

}
