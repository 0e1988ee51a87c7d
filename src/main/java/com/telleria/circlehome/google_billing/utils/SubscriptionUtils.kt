/*
 * Connects the Play Billing client, caches subscription SKU details and localized prices in
 * CircleMediaDatabase, and sends Play Store receipts to the server. initBillingClient drives the
 * main chain. connectBillingClient starts the connection, then BillingSetupListener,
 * loadSkuDetails and onSkuDetailsResponse store each SKU's details and prices. Only after that
 * does onSuccess run the purchase-history and existing-purchase queries. Screens later read the
 * cached values back by SKU key through getSkuDetails, getLocalizedPrice, getMonthlyRate and
 * startSubscriptionFlow, so those calls depend on the chain having stored them first. Receipts go
 * out through sendReceiptToServer, which finds the matching purchase JSON, records the term and
 * hands a subscribe request to an auth flow.
 */
package com.telleria.circlehome.google_billing.utils

import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.analytics.AppEventLogger
import app.control.AsyncCallback
import app.control.ResultCallback
import account.SubscriptionApi
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.telleria.circlehome.SubscriptionSkus
import com.telleria.circlehome.SubscriptionTerm
import com.telleria.circlehome.google_billing.model.PriceType
import com.telleria.circlehome.logic.AdminAuthFlow
import com.telleria.circlehome.logic.NetworkAuthFlow
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.net.utils.JsonNetworkResource
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import org.json.JSONException
import org.json.JSONObject
import okhttp3.ResponseBody
import java.util.Currency
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern

object SubscriptionUtils {
    /**
     * Log tag shared by every AppLog call in this object, taken from the class's canonical name.
     */
    private val TAG = SubscriptionUtils::class.java.canonicalName

    // Acknowledge purchases if received and not yet acknowledged
    fun acknowledgePurchases(
        purchaseList: List<Purchase>?,
        billingClient: BillingClient,
        acknowledgePurchaseResponseListener: AcknowledgePurchaseResponseListener
    ) {
        // A null or empty list returns at once, so no acknowledge request is made.
        if (purchaseList.isNullOrEmpty()) return

        // Only the first SKU of each purchase is checked against SubscriptionSkus.allSkus. A
        // purchase whose first SKU is not listed is left unacknowledged here.
        for (purchase in purchaseList) {
            if (purchase.skus.isNotEmpty()
                && purchase.skus.firstOrNull() in SubscriptionSkus.allSkus) {
                    acknowledgePurchase(purchase, billingClient, acknowledgePurchaseResponseListener)
                }
        }
    }

    private fun acknowledgePurchase(
        purchase: Purchase,
        billingClient: BillingClient,
        acknowledgePurchaseResponseListener: AcknowledgePurchaseResponseListener
    ) {
        val isAcknowledged = purchase.isAcknowledged
        // Purchases in any state other than PURCHASED, such as pending ones, are skipped. Already
        // acknowledged purchases are skipped too, so calling this again for the same list sends no
        // duplicate request.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!isAcknowledged) {
                val acknowledgePurchaseParams: AcknowledgePurchaseParams? = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // The result is delivered asynchronously to the caller's listener. This method
                // does not wait for it or inspect it.
                billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams!!, acknowledgePurchaseResponseListener
                )
            }
        }
    }

    @JvmStatic
    fun initBillingClient(ctx: Context) {
        AppLog.logDebug(TAG, "initBillingClient")
        // Success only arrives after SKU details have been stored, so the history and purchase
        // queries in onSuccess run against a client whose details are already cached.
        connectBillingClient(ctx, object : AsyncCallback<BillingClient>() {
            override fun onError(throwable: Throwable) {
                AppLog.logDebug(TAG, "initBillingClient failure: ${throwable.message}")
            }

            override fun onSuccess(billingClient: BillingClient) {
                queryPurchaseHistory(ctx, billingClient)
                checkExistingPurchases(ctx, billingClient)
            }
        }) { billingResult, _ ->
            val responseCode = billingResult.responseCode
            AppLog.logDebug(TAG, "onPurchaseUpdated: $responseCode")
        }
    }

    fun connectBillingClient(
        ctx: Context,
        resListener: AsyncCallback<BillingClient>,
        purchasesUpdatedListener: PurchasesUpdatedListener
    ) {
        // The SKU query is built before connecting and carried through the setup listener, because
        // SKU details can only be queried once setup reports OK.
        val skuParams = SkuDetailsParams.newBuilder()
            .setSkusList(SubscriptionSkus.allSkus)
            .setType(BillingClient.SkuType.SUBS)
            .build()

        val billingClient = BillingClient
            .newBuilder(ctx)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()

        billingClient.startConnection(BillingSetupListener(ctx, billingClient, skuParams, resListener))
    }

    /**
     * Bridges the client's connection callbacks to resListener. An OK setup continues to the SKU
     * query, while a failed setup or a dropped service is reported as an error carrying the
     * result's debug message or a fixed text.
     */
    class BillingSetupListener(
        private val context: Context,
        private val billingClient: BillingClient,
        private val skuParams: SkuDetailsParams,
        private val resListener: AsyncCallback<BillingClient>
    ) : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            val responseCode = billingResult.responseCode
            AppLog.logDebug(TAG, "onBillingSetupFinished : responseCode: $responseCode")

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                loadSkuDetails(context, billingClient, skuParams, resListener, billingResult)
            } else {
                resListener.onError(Exception(billingResult.debugMessage))
            }
        }

        override fun onBillingServiceDisconnected() {
            AppLog.logDebug(TAG, "onBillingServiceDisconnected")
            resListener.onError(Exception("Billing Service disconnected"))
        }
    }

    private fun loadSkuDetails(
        context: Context,
        billingClient: BillingClient,
        skuParams: SkuDetailsParams,
        resListener: AsyncCallback<BillingClient>,
        billingResult: BillingResult
    ) {
        // The query callback supplies a BillingResult and the list of details. Both are forwarded
        // together with the original setup result.
        billingClient.querySkuDetailsAsync(skuParams) { responseCode, skuDetailList ->
            onSkuDetailsResponse(
                context,
                billingClient,
                resListener,
                billingResult,
                responseCode,
                skuDetailList
            )
        }
    }

    private fun onSkuDetailsResponse(
        context: Context,
        billingClient: BillingClient,
        resListener: AsyncCallback<BillingClient>,
        billingResult: BillingResult,
        skuBillingResult: BillingResult,
        skuDetailList: List<SkuDetails>?
    ) {
        val responseCode = skuBillingResult.responseCode
        AppLog.logDebug(TAG, "querySkuDetailsAsync onSkuDetailsResponse: responseCode: $responseCode")

        // Any non-OK SKU response ends the chain with onError, so onSuccess and the follow-up
        // queries in initBillingClient never run.
        when(responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Starts the purchase query first and does not wait for it, so the order IDs may
                // be stored after resListener.onSuccess has already fired.
                queryPurchases(context, billingClient)
                handleSkuDetails(context, skuDetailList, billingClient, resListener)
            }
            else -> {
                resListener.onError(Exception(billingResult.debugMessage))
            }
        }
    }

    private fun handleSkuDetails(
        context: Context,
        skuDetailList: List<SkuDetails>?,
        billingClient: BillingClient,
        resListener: AsyncCallback<BillingClient>
    ) {
        // Null and empty lists are reported as distinct errors. In both cases nothing is stored
        // and onSuccess is not called.
        if (skuDetailList == null) {
            AppLog.logDebug(TAG, "handleSkuDetails skuDetailList null")
            resListener.onError(Exception("skuDetailList is null"))
            return
        }
        if (skuDetailList.isEmpty()) {
            AppLog.logDebug(TAG, "handleSkuDetails skuDetailList empty")
            resListener.onError(Exception("skuDetailList is empty"))
            return
        }

        for (details in skuDetailList) {
            storeSkuDetail(context, details)
            storeLocalizedPrices(context, details)
        }
        resListener.onSuccess(billingClient)
    }

    private fun storeSkuDetail(context: Context, skuDetails: SkuDetails): String? {
        val db = CircleMediaDatabase.get(context)
        // Stores the raw Play JSON under the bare SKU as key. getSkuDetails later rebuilds a
        // SkuDetails from this same entry.
        return db.storeValue(skuDetails.sku, skuDetails.originalJson)
    }

    private fun storeLocalizedPrices(context: Context, skuDetails: SkuDetails) {
        val resources = context.resources
        val monthDuration = resources.getString(R.string.amonth)
        val annualDuration = resources.getString(R.string.ayear)

        // Generate long price: ex: $19.95 / mo
        val sku = skuDetails.sku
        val shortPrice = skuDetails.price
        val db = CircleMediaDatabase.get(context)
        // Annual SKUs get the year suffix and every other SKU gets the month suffix. For example
        // "$19.95" on an annual SKU becomes "$19.95" followed by the R.string.ayear text.
        val timeDuration = if (isAnnualSku(sku)) annualDuration else monthDuration
        val longPrice = String.format("%s%s", shortPrice, timeDuration)
        // Localized intro price
        val introPrice = skuDetails.introductoryPrice

        // Keys are the SKU with the PriceType suffix appended. getLocalizedPrice builds the same
        // concatenation to read them back.
        val shortPriceKey = sku + PriceType.PRICE_SHORT.type
        val longPriceKey = sku + PriceType.PRICE_LONG.type
        val introPriceKey = sku + PriceType.PRICE_INTRO.type

        AppLog.logVerbose(TAG, "storeLocalizedPrices: sku: $sku {shortPrice: $shortPrice, longPrice: $longPrice, introPrice: $introPrice}")

        db.storeValue(shortPriceKey, shortPrice)
        db.storeValue(longPriceKey, longPrice)
        if (Validation.isStringValid(introPrice)) {
            db.storeValue(introPriceKey, introPrice)
        } else {
            // Removing the intro key when Play gives no usable intro price stops a value from an
            // earlier load from being shown.
            db.deleteValue(introPriceKey)
        }
    }

    private fun queryPurchases(context: Context, billingClient: BillingClient) {
        val queryPurchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.SkuType.SUBS)
            .build()
        // Each response overwrites the stored order-ID string through storePurchaseHistory. The
        // billing result is passed along but not checked.
        billingClient.queryPurchasesAsync(queryPurchaseParams) { billingResult, purchases ->
            storePurchaseHistory(context, billingResult, purchases)
        }
    }

    private fun checkExistingPurchases(context: Context, billingClient: BillingClient) {
        // The flag is read once, when the query starts, not when the response arrives.
        val isChargifyAccount = SubscriptionManager.isAccountLimited(context)
        val queryPurchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.SkuType.SUBS)
            .build()
        billingClient.queryPurchasesAsync(queryPurchaseParams) { billingResult, purchases ->
            sendPurchasesToServer(isChargifyAccount, context, billingClient, billingResult, purchases)
        }
    }

    private fun sendPurchasesToServer(
        isChargifyAccount: Boolean,
        context: Context,
        billingClient: BillingClient,
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        // Itemize purchases
        if (isChargifyAccount) {
            // Each current subscription is sent as an auto-subscribe receipt with no activity. A
            // purchase with no products yields SKU "", which matches no purchase in findOrderJson,
            // so its receipt goes out as an empty JSON object.
            for (purchase in purchases) {
                val sku = if (purchase.products.isEmpty()) "" else purchase.products
                    .first()
                sendReceiptToServer(null, context, billingClient, sku, true)
            }
        }
    }

    private fun queryPurchaseHistory(context: Context, billingClient: BillingClient) {
        // The history callback closes the connection when it finishes, and it is the only path in
        // this object that calls endConnection.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { responseCode, history ->
            onPurchaseHistoryResponse(
                context,
                billingClient,
                responseCode,
                history
            )
        }
    }

    private fun onPurchaseHistoryResponse(
        context: Context,
        billingClient: BillingClient,
        billingResult: BillingResult,
        history: List<PurchaseHistoryRecord?>?
    ) {
        val responseCode = billingResult.responseCode
        AppLog.logDebug(TAG, "queryPurchaseHistoryAsync: $responseCode")
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            val secureStore = CircleMediaDatabase.get(context)
            // Null records and records with no SKU are skipped. For others, "<first sku>.record"
            // is set to "true", so a SKU bought more than once still leaves a single entry.
            history?.forEach {
                if (it != null && !it.skus.isEmpty())
                    secureStore.storeValue(it.skus.firstOrNull() + ".record", "true")
            }
        } else {
            AppLog.logDebug(TAG, "queryPurchaseHistoryAsync: error querying purchase history")
        }

        // Runs on both the OK and the error path.
        billingClient.endConnection()
    }

    private fun storePurchaseHistory(
        context: Context,
        billingResult: BillingResult,
        purchasesList: List<Purchase>
    ) {
        // Joins the order IDs with a trailing space after each, so two purchases give "idA idB ".
        val purchaseHistoryStrBuilder = StringBuilder()
        for (purchase in purchasesList) {
            purchaseHistoryStrBuilder.append(purchase.orderId).append(" ")
        }
        val purchaseHistoryStr = purchaseHistoryStrBuilder.toString()
        AppLog.logDebug(TAG, "purchaseHistoryStr: $purchaseHistoryStr")
        // The joined text is saved only when Validation.isStringValid accepts it, so an unaccepted
        // result leaves the previous "purchaseHistory" value in place.
        if (Validation.isStringValid(purchaseHistoryStr)) {
            val secureStore = CircleMediaDatabase.get(context)
            secureStore.storeValue("purchaseHistory", purchaseHistoryStr)
        }
    }

    /**
     * --- supporting methods ---
     */
    fun isAnnualSku(sku: String?): Boolean {
        // Only SKUs listed in SubscriptionSkus.annualSkus count as annual. A null or unknown SKU
        // is treated as monthly by every caller here.
        return SubscriptionSkus.annualSkus.contains(sku)
    }

    fun getSubscriptionSku(context: Context?, isAnnual: Boolean): String {
        // Picks one of four fixed SKUs from the term and the SubscriptionManager account check.
        // Each SKU string is returned unchanged.
        val sku =
            if (isAnnual) {
                if (SubscriptionManager.isChargifyAccount(context))
                    "com.tornevan.circle.subscription.notrial.annual_0x0"
                else
                    "com.tornevan.circle.subscription.annual_0x0"
            } else {
                if (SubscriptionManager.isChargifyAccount(context))
                    "com.tornevan.circle.subscription.notrial.monthly_0x0"
                else
                    "com.tornevan.circle.subscription.monthly_0x0"
            }

        return sku
    }

    fun sendReceiptToServer(
        activity: LoadingBaseActivity?,
        ctx: Context,
        billingClient: BillingClient,
        sku: String,
        isAutoSubscribe: Boolean
    ) {
        // Everything below runs in the callback, after the purchase query has answered, so the
        // request is built asynchronously rather than before this method returns.
        buildPlayStoreParams(billingClient, sku, ctx) { subscribeParams ->
            AppLog.logDebug(TAG, "sendReceiptToServer subscribeParams: $subscribeParams")

            // Errors are shown for auto-subscribe requests only (see launchFlow).
            val resource: JsonNetworkResource =
                SubscriptionApi.createSubscribeRequest(
                    ctx, subscribeParams, null
                )

            // Without an activity, an empty Intent is handed to the auth flow and the reactivation
            // event is never tracked.
            var intent = Intent()
            var isFromSubInfo = false
            if (activity != null) {
                intent = activity.intent
                isFromSubInfo = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_FROMSUBINFO", false)
            }

            val finalIsFromSubInfo = isFromSubInfo
            // The listener counts only an explicit true as success. Null or false skips both
            // tracking calls.
            resource.addListener(ResultCallback { success: Boolean? ->
                if (success != null && success) {
                    AppEventLogger.trackAccountType(ctx)
                    if (finalIsFromSubInfo) {
                        AppEventLogger.trackReactivatedFromSubscriptionInfo(ctx)
                    }
                }
            })
            launchFlow(activity, intent, resource, ctx, isAutoSubscribe)
        }
    }

    private fun buildPlayStoreParams(
        billingClient: BillingClient,
        sku: String,
        context: Context,
        callback: (Map<String, Any>) -> Unit
    ) {
        // The map ends up with three entries: "store", "receipt" (a JSONObject) and "term".
        val params: MutableMap<String, Any> = HashMap()
        params["store"] = "playstore"

        // Fetch orderJson first
        fetchOrderJson(billingClient, sku) { orderJsonStr ->
            val orderJson: JSONObject = try {
                // An empty or malformed purchase JSON falls back to an empty object, so the
                // request is still sent, just with an empty receipt.
                JSONObject(orderJsonStr)
            } catch (e: Exception) {
                AppLog.logDebug(TAG, "getPlayStoreAccountParams: Exception $e")
                JSONObject()
            }

            params["receipt"] = orderJson
            try {
                AppLog.logDebug(TAG, "getPlayStoreAccountParams: orderJson: ${orderJson.toString(2)}")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Determine subscription term and store
            val term = if (isAnnualSku(sku)) SubscriptionTerm.ANNUAL else SubscriptionTerm.MONTHLY
            // Records the term locally before the request is built, so it is stored even if the
            // server call later fails.
            SubscriptionManager.storeSubscription(context, term)
            params["term"] = term.getTerm()

            callback(params)
        }
    }

    private fun fetchOrderJson(
        billingClient: BillingClient,
        sku: String,
        orderCallback: (String) -> Unit
    ) {
        val queryPurchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.SkuType.SUBS)
            .build()
        // The query's result code is not checked. findOrderJson searches whatever list comes back.
        billingClient.queryPurchasesAsync(queryPurchaseParams) { billingResult, purchases ->
            findOrderJson(sku, orderCallback, billingResult, purchases)
        }
    }

    /**
     * Blocking form of fetchOrderJson for callers on a worker thread. Play posts its answer to the
     * main thread, so this must not be called there. Gives "" when no purchase of sku is found
     * or Play does not answer within 10 seconds.
     */
    @JvmStatic
    fun getPurchaseJson(billingClient: BillingClient, sku: String): String {
        // The callback runs on another thread, so the result is handed over through an
        // AtomicReference and the latch releases the waiting caller.
        val latch = CountDownLatch(1)
        val orderJson = AtomicReference("")
        fetchOrderJson(billingClient, sku) { json ->
            orderJson.set(json)
            latch.countDown()
        }
        // The return value of await is ignored, so a timeout simply returns the initial "".
        latch.await(10, TimeUnit.SECONDS)
        return orderJson.get()
    }

    private fun findOrderJson(
        sku: String,
        orderCallback: (String) -> Unit,
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        // The first purchase whose first product equals sku wins. The callback is invoked exactly
        // once per call, either with that purchase's original JSON or with "".
        for (purchase in purchases) {
            if (!purchase.products.isEmpty() && sku == purchase.products.firstOrNull()) {
                val orderJson = purchase.originalJson
                orderCallback(orderJson)
                return
            }
        }
        orderCallback("")
    }

    private fun getSkuDetails(context: Context, sku: String?): SkuDetails? {
        val secureStore = CircleMediaDatabase.get(context)
        // Reads the JSON that storeSkuDetail saved under the bare SKU key. A missing entry or one
        // Validation rejects yields null.
        val skuDetailStr = secureStore.getValue(sku)
        try {
            if (Validation.isStringValid(skuDetailStr)) {
                // SkuDetails parses the JSON in its constructor. Malformed JSON throws
                // JSONException, which is caught below and turned into null.
                return SkuDetails(skuDetailStr!!)
            }
        } catch (e: JSONException) {
            AppLog.logDebug(TAG, "getSkuDetails: JSONException: ${e.message}")
        }
        return null
    }

    fun showToast(context: Context?, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * --- subscription flow --
     */
    fun startSubscriptionFlow(
        ctx: Context,
        mSkuStr: String,
        billingClient: BillingClient,
        hostingActivity: LoadingBaseActivity?
    ) {
        // Subscription support is checked on every launch. When it is missing, a toast is shown
        // and no billing flow starts.
        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val responseCode = billingResult.responseCode
        AppLog.logDebug(TAG, "startSubscriptionFlow: responseCode: " + responseCode)
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Requires the SKU details to have been cached by the initBillingClient chain. If they
            // are absent, getSkuDetails returns null and !! throws, as does a null
            // hostingActivity.
            val purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(getSkuDetails(ctx, mSkuStr)!!)
                .build()
            billingClient.launchBillingFlow(hostingActivity!!, purchaseParams)
        } else {
            showToast(ctx, R.string.toast_circlegosubscriptionsnotsupported)
        }
    }

    fun getSubscriptionPeriodDays(ctx: Context, sku: String): String? {
        val skuDetails = getSkuDetails(ctx, sku)
        // Uses the free-trial period, not the billing period, so SKUs without a trial give null.
        return parseTimePeriodDays(skuDetails?.freeTrialPeriod)
    }

    @JvmStatic
    fun parseTimePeriodDays(subscriptionPeriodStr: String?): String? {
        if (Validation.isStringValid(subscriptionPeriodStr)) {
            val timePeriodTotalDays =
                "(\\d[YMWD])" // Example: "P2M" -> 2 months, Y = years, M = months, W = weeks, D= days
            val timePeriodPattern = Pattern.compile(timePeriodTotalDays)
            val timePeriodMatcher = timePeriodPattern.matcher(subscriptionPeriodStr!!)
            // Convert to days
            var timePeriodDays = 0
            while (timePeriodMatcher.find()) {
                try {
                    val group = timePeriodMatcher.group(0)
                    val charArray = group.toCharArray()
                    timePeriodDays += if (charArray[1] == 'Y') {
                        (charArray[0] - '0') * 365
                    } else if (charArray[1] == 'M') {
                        (charArray[0] - '0') * 28
                    } else if (charArray[1] == 'W') {
                        (charArray[0] - '0') * 7
                    } else if (charArray[1] == 'D') {
                        charArray[0] - '0'
                    } else {
                        // The pattern only admits Y, M, W and D, so this branch adds nothing and
                        // simply moves to the next match.
                        continue
                    }
                } catch (e: NullPointerException) {
                    AppLog.logWarning(TAG, "parseTimePeriodDays: null group")
                }
            }
            // A total of zero, including input with no matches, is returned as null rather than
            // "0".
            return if (timePeriodDays != 0) {
                Integer.toString(timePeriodDays)
            } else null
        }
        return null
    }

    fun getLocalizedPrice(
        context: Context?,
        mSkuStr: String,
        priceType: PriceType
    ): String? {
        // Throws if context is null. A missing key returns whatever getValue gives for an absent
        // entry.
        val secureStore = CircleMediaDatabase.get(context!!)
        val localizedPriceKey = mSkuStr + priceType.type
        return secureStore.getValue(localizedPriceKey)
    }

    fun getMonthlyRate(ctx: Context, skuStr: String): String {
        var monthlyRate = ""
        val skuDetails = getSkuDetails(ctx, skuStr)
        skuDetails?.let {
            val price = skuDetails.price
            // Monthly SKUs return Play's formatted price unchanged.
            if (!isAnnualSku(skuStr)) {
                monthlyRate = price
                AppLog.logDebug(TAG, "getMonthlyRate: monthly sku: $monthlyRate")
                return monthlyRate
            }

            val currencyCode: String = skuDetails.priceCurrencyCode
            // The symbol comes from the currency code under the default locale. If the formatted
            // price does not contain that exact symbol, the index is -1 and "" is returned.
            val currencySymbol = Currency.getInstance(currencyCode).symbol

            val currencyIndex: Int = price.indexOf(currencySymbol)
            val priceStr = price.replace(currencySymbol, "")
            if (currencyIndex > -1) {
                try {
                    // The symbol is stripped and the number divided by 12. For "$120.00" this
                    // gives "10.00", and the symbol is put back on the side where it was found,
                    // giving "$10.00". Text that still fails to parse as a float is logged and
                    // leaves "".
                    val monthlyRateStr = String.format("%.2f", priceStr.toFloat() / 12)
                    monthlyRate = if (currencyIndex == 0) {
                        "$currencySymbol$monthlyRateStr"
                    } else {
                        "$monthlyRateStr$currencySymbol"
                    }
                } catch (e: NumberFormatException) {
                    AppLog.logDebug(TAG, "getMonthlyRate: ${e.message}")
                }
            }
        }
        AppLog.logDebug(TAG, "getMonthlyRate: $monthlyRate")
        return monthlyRate
    }

    private fun launchFlow(
        activity: LoadingBaseActivity?,
        intent: Intent,
        resource: JsonNetworkResource,
        context: Context,
        isAutoSubscribe: Boolean
    ) {
        val headers: Map<String, String> = AuthSessionHelper.getAuthHeaders(context)
        // The resource is cast to NetworkBoundResource, so anything returned by
        // createSubscribeRequest must be one. The flow finishes itself when done and receives the
        // auto-subscribe flag that controls error display.
        val authFlow: AdminAuthFlow = NetworkAuthFlow(context, resource as NetworkBoundResource<ResponseBody?, JSONObject?>)
        authFlow.setFinishWhenDone(true)
        authFlow.startFlow(activity, headers as Map<String?, String?>, intent, true, isAutoSubscribe)
    }
}
