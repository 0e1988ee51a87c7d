/*
 * Keeps the account's subscription state as string values under fixed keys in CircleMediaDatabase
 * and provides readers and writers for them. initFromAccountData is the main writer: it parses
 * account JSON into AccountData and caches the primary subscription, the active list, the store
 * type and the Chargify flags, which the getters and store checks later read back. Boolean flags
 * are written as "true" or "false" strings and read by exact comparison. Feature flows start
 * through FeatureHelper by action string, and methods that take a nullable Context force it with
 * !!, so a null context throws.
 */
package com.telleria.circlehome.logic

import android.content.Context
import android.os.Bundle
import com.telleria.circlehome.SubscriptionTerm
import com.telleria.circlehome.extensions.listToJson
import com.telleria.circlehome.extensions.toJson2
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.admin.account.AccountData
import com.telleria.circlehome.model.admin.account.Sub
import com.telleria.circlehome.utils.FeatureHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.SubscriptionTrialUtils
import com.tornevan.core.util.Validation
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.json.JSONException
import org.json.JSONObject

object SubscriptionManager {

    private val TAG: String = SubscriptionManager::class.java.canonicalName

    @JvmStatic
    fun startMembership(context: Context?) {
        FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_START_MEMBERSHIP")
    }

    @JvmStatic
    fun startSubFlow(context: Context?, nextClass: Class<*>?) {
        startSubFlowWithExtras(context, nextClass, null)
    }

    @JvmStatic
    fun startSubFlowWithExtras(context: Context?, nextClass: Class<*>?, bundle: Bundle?) {
        // A caller's bundle is changed in place when the next-class extra is added, and a null
        // bundle is replaced by a fresh one.
        val extras = bundle ?: Bundle()
        extras.putSerializable("com.telleria.circlehome.EXTRA_NEXTCLASS", nextClass)
        FeatureHelper.startFeatureWithExtras(context, "com.telleria.circlehome.ACTION_START_SUBFLOW", extras)
    }

    @JvmStatic
    fun setBetaEnabled(context: Context?, isEnabled: Boolean) {
        // Turning beta off removes the key rather than storing false; isBetaEnabled checks
        // whatever value is stored with Validation.isNotEmpty.
        if (isEnabled) {
            CircleMediaDatabase.get(context!!).storeValue("betaToggle", "true")
        } else {
            CircleMediaDatabase.get(context!!).deleteValue("betaToggle")
        }
    }

    @JvmStatic
    fun checkForPaidSub(ctx: Context) {
        AppLog.logDebug(TAG, "checkForPaidSub()")
        // An event is logged only when the trial has ended, the store is App Store or Play Store,
        // and the account status is not limited.
        if (!SubscriptionTrialUtils.isTrialEnded(ctx)) return

        if (!isPaidSub(ctx) || isAccountLimited(ctx)) return

        var type: AbsAppEventProxy.EventType? = null
        val st = getSubscriptionTerm(ctx)
        // For example, a stored term equal to SubscriptionTerm.MONTHLY.getTerm() gives
        // PAID_SUB_STARTED_MONTHLY, while any other term, or none, logs nothing.
        if (st == SubscriptionTerm.MONTHLY.getTerm()) {
            type = AbsAppEventProxy.EventType.PAID_SUB_STARTED_MONTHLY
        } else if (st == SubscriptionTerm.ANNUAL.getTerm()) {
            type = AbsAppEventProxy.EventType.PAID_SUB_STARTED_ANNUAL
        }

        if (type != null) {
            AnalyticsLogger.logEvent(type, ctx)
        }
    }

    @JvmStatic
    fun clearSubscriptionData(ctx: Context) {
        // Removes six keys, while accountStatus, subscriptionTerm, subTime and chargifyAccount
        // stay, so isChargifyAccount can still return true afterwards.
        val db = CircleMediaDatabase.get(ctx)
        db.deleteValue("isBundled")
        db.deleteValue("subType")
        db.deleteValue("chargifyLapsed")
        db.deleteValue("primarySub")
        db.deleteValue("activeSubs")
        db.deleteValue("activationCode")
    }

    @JvmStatic
    fun setSubFlowHidden(context: Context?, hideSubFlow: Boolean) {
        // Stored as "true" or "false", and isSubFlowHidden treats only "true" as hidden.
        CircleMediaDatabase.get(context!!).storeValue("hideSubFlow", hideSubFlow.toString())
    }

    // Get the active subscriptions list from local storage
    fun getActiveSubs(ctx: Context): List<Sub> {
        val listJson = CircleMediaDatabase.get(ctx).getValue("activeSubs")
        val moshi = Moshi.Builder()
            .build()
        val type = Types.newParameterizedType(List::class.java, Sub::class.java)
        // A missing key and a null parse result both give an empty list, while malformed JSON
        // makes Moshi throw.
        val activeSubList = listJson?.let {
            moshi.adapter<List<Sub>>(type).fromJson(it)
        } ?: emptyList()
        AppLog.logDebug(TAG, "getActiveSubs: activeSubList: $activeSubList")
        return activeSubList
    }

    // Get the primary subscription
    fun getPrimarySub(ctx: Context): Sub? {
        val sub = CircleMediaDatabase.get(ctx).getValue("primarySub")
        AppLog.logDebug(TAG, "getPrimarySubscription: sub: $sub")
        val moshi = Moshi.Builder()
            .build()
        val jsonAdapter = moshi.adapter(Sub::class.java)
        // Returns null when no primarySub value is stored, for example after
        // clearSubscriptionData.
        return sub?.let { jsonAdapter.fromJson(it) }
    }

    private fun readSubType(context: Context): String? {
        return CircleMediaDatabase.get(context).getValue("subType")
    }

    // Get the stored account status
    fun getAccountStatus(ctx: Context): String? {
        return CircleMediaDatabase.get(ctx).getValue("accountStatus")
    }

    fun getSubscriptionTerm(context: Context?): String? {
        return CircleMediaDatabase.get(context!!).getValue("subscriptionTerm")
    }

    @JvmStatic
    fun getSubType(ctx: Context): String? {
        return CircleMediaDatabase.get(ctx).getValue("subType")
    }

    fun isAppStoreSub(ctx: Context): Boolean {
        // Exact, case-sensitive match, so a missing subType is neither App Store nor Play Store
        // and isPaidSub returns false.
        return "appstore" == readSubType(ctx)
    }

    // Return true if the user has multiple active subscriptions
    @JvmStatic
    fun hasMultipleActiveSubs(ctx: Context): Boolean {
        // True only when two or more subscriptions are stored, and a missing list counts as zero.
        return getActiveSubs(ctx).size > 1
    }

    // Return true if it is a chargify account
    fun isChargifyAccount(context: Context?): Boolean {
        // An absent key defaults to "false".
        val isChargify = CircleMediaDatabase.get(context!!).getValue("chargifyAccount", "false")
        return "true" == isChargify
    }

    // Return true if it is a paid subscription
    @JvmStatic
    fun isPaidSub(ctx: Context): Boolean {
        return isAppStoreSub(ctx) || isPlayStoreSub(ctx)
    }

    @JvmStatic
    fun isSubFlowHidden(ctx: Context): Boolean {
        return "true" == CircleMediaDatabase.get(ctx).getValue("hideSubFlow")
    }

    @JvmStatic
    fun initFromAccountData(ctx: Context, accountDataJson: JSONObject) {

        var accntData: String? = null
        try {
            // The JSON is reformatted as an indented string and then parsed again with Moshi; if
            // toString fails, accntData stays null and the method returns without writing
            // anything.
            accntData = accountDataJson.toString(2)
            AppLog.logDebug(TAG, "init: Account Data: $accntData".trimIndent())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val moshi = Moshi.Builder().build()

        val accountData = if (accntData == null) null
        else moshi.adapter(AccountData::class.java).fromJson(accntData)

        if (accountData == null) return
        val subs = accountData.subs

        // Bundled is stored before the firstSub check, so for an account without a first
        // subscription this flag is the only value written.
        setBundled(ctx, accountData.bundled)

        // set the most relevant subscription to the primarySub cache
        val sub = accountData.firstSub ?: return

        setPrimarySub(ctx, sub)
        AppLog.logDebug(TAG, "init: primarySub: $sub")
        // set the active subscription list
        val activeSubsList = accountData.activeSubs
        AppLog.logDebug(TAG, "init: activeSubs: $activeSubsList")

        val database = CircleMediaDatabase.get(ctx)

        database.storeValue("subType", sub.store)
        database.storeValue("activeSubs", activeSubsList.listToJson())

        // Check if there is a chargify subscription
        val chargifySubOptional = subs?.firstOrNull { it.isChargify }

        // update the chargify status for this account
        chargifySubOptional?.let {
            database.storeValue("chargifyAccount", "true")
            if (!it.isActive)
                database.storeValue("chargifyLapsed", "true")
        }

        val subscriptionType = sub.store
        AppLog.logDebug(TAG, "init: subscription type: $subscriptionType")
        database.storeValue("subType", subscriptionType)
    }

    @JvmStatic
    fun isBetaEnabled(context: Context?): Boolean {
        val s = CircleMediaDatabase.get(context!!).getValue("betaToggle")
        return Validation.isNotEmpty(s)
    }

    @JvmStatic
    fun isBundled(ctx: Context): Boolean {
        // Read through CircleUtils.isPrefFlagSet, while setBundled writes the "true" or "false"
        // string.
        return CircleUtils.isPrefFlagSet(ctx, "isBundled")
    }

    @JvmStatic
    fun isAccountLimited(ctx: Context): Boolean {
        // Only the exact status "limited" counts.
        return "limited" == getAccountStatus(ctx)
    }

    @JvmStatic
    fun setBundled(ctx: Context, `val`: Boolean) {
        CircleMediaDatabase.get(ctx).storeValue("isBundled", `val`.toString())
    }

    // Store the most relevant subscription to the database
    fun setPrimarySub(ctx: Context, sub: Sub) {
        CircleMediaDatabase.get(ctx).storeValue("primarySub", sub.toJson2())
    }

    @JvmStatic
    fun setAccountStatusUpdatedTime(context: Context?, millis: String?) {
        CircleMediaDatabase.get(context!!).storeValue("accountStatusUpdatedTime", millis)
    }

    // Store the time of the subscription
    private fun storeSubTime(context: Context, time: Long) {
        // Stored as the decimal string of the millisecond value.
        CircleMediaDatabase.get(context).storeValue("subTime", time.toString())
    }

    // Store the account status
    @JvmStatic
    fun setAccountStatus(ctx: Context, status: String?) {
        // if the account is limited, toggle all features off
        if ("limited" == status) {
            FeatureRegistry.toggleAllFeatures(true)
        } else if ("active" == status) {
            FeatureRegistry.toggleAllFeatures(false)
        }
        // Any other status, null included, leaves the features untouched but is still stored.
        CircleMediaDatabase.get(ctx).storeValue("accountStatus", status)
    }

    fun setSubscriptionTerm(ctx: Context, subscriptionTerm: SubscriptionTerm) {
        CircleMediaDatabase.get(ctx).storeValue("subscriptionTerm", subscriptionTerm.getTerm())
    }

    @JvmStatic
    fun storeSubscription(ctx: Context, subscriptionTerm: SubscriptionTerm) {
        setSubscriptionTerm(ctx, subscriptionTerm)
        // subTime is set from the current clock here, whereas storeIapTime records the time it is
        // given.
        storeSubTime(ctx, System.currentTimeMillis())
    }

    fun storeIapTime(context: Context?, millis: Long) {
        AppLog.logDebug(TAG, "storeIAPTime(): $millis")
        val db = CircleMediaDatabase.get(context!!)
        storeSubTime(context, millis)
        // paidSubStarted is reset to "false" each time an in-app purchase time is stored.
        db.storeValue("paidSubStarted", "false")
    }

    // Return true if it is a play store subscription
    fun isPlayStoreSub(ctx: Context): Boolean {
        return "playstore" == readSubType(ctx)
    }
}
