/*
 * Builds the subscription request parameters for three stores: Play Store purchase JSON, recharge
 * signed data and coupons. It sends them to the account service and turns the JSON reply into a
 * success or ErrorCodeException callback. A map from one of the param builders goes into
 * createAccountCall, and the parsed reply goes to processSubscribeResponse. AccountCommandFactory
 * targets the "account" host, adds a bearer-token header to each request and registers a shared
 * ErrorRateBreaker list under that host.
 */
package com.telleria.circlehome.auth

import android.content.Context
import account.AccountService
import com.android.billingclient.api.BillingClient
import com.telleria.circlehome.logic.ErrorCodeException
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.model.CircleDbHelper
import com.telleria.circlehome.model.AmplifyConfigManager
import com.telleria.circlehome.net.NetworkHelper
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.ui.ob.admin.login.AmplifyUtils
import com.telleria.circlehome.google_billing.utils.SubscriptionUtils
import com.telleria.circlehome.utils.AppLog
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import app.control.AsyncCallback
import app.control.ErrorRateBreaker
import app.control.LifecycleComponent
import retrofit2.Call
import database.DbHelper
import app.setup2.CouponInfo
import kotlinx.coroutines.runBlocking
import java.util.Collections

object AccountClient {

    private val TAG: String = AccountClient::class.java.canonicalName

    @JvmStatic
    fun getPlayStoreAccountParams(
        billingClient: BillingClient,
        sku: String,
        ctx: Context
    ): Map<String, *> {
        val params: MutableMap<String, Any?> = HashMap()
        val store = "playstore"
        params["store"] = store
        val orderJsonString: String = SubscriptionUtils.getPurchaseJson(billingClient, sku)
        // If the purchase JSON cannot be parsed, the receipt becomes an empty JSONObject and the
        // request still goes ahead.
        val orderJson: JSONObject = try {
            JSONObject(orderJsonString)
        } catch (e: Exception) {
            AppLog.logDebug(TAG, "getPlayStoreAccountParams: Exception $e")
            JSONObject()
        }
        val json: Any = orderJson
        params["receipt"] = json
        try {
            AppLog.logDebug(TAG, "getPlayStoreAccountParams: orderJson: " + orderJson.toString(2))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Any sku that isSubscriptionUtils does not report as annual is treated as monthly. The
        // chosen term is stored locally before any request is made, so it stays saved even if the
        // subscribe call later fails.
        val term: com.telleria.circlehome.SubscriptionTerm = if (SubscriptionUtils.isAnnualSku(sku)) com.telleria.circlehome.SubscriptionTerm.ANNUAL else com.telleria.circlehome.SubscriptionTerm.MONTHLY
        SubscriptionManager.storeSubscription(ctx, term)
        val value = term.getTerm()
        params["term"] = value
        return params
    }

    @JvmStatic
    fun getRechargeAccountParams(signedData: String?): Map<String, String> {
        // A null signedData yields an empty map, which createAccountCall turns into a getSubscribe
        // call rather than a post.
        if (signedData == null) return emptyMap()
        val params: MutableMap<String, String> = HashMap()
        params["store"] = "recharge"
        params["receipt"] = signedData

        return params
    }

    fun createAccountCall(ctx: Context, params: Map<String, Any?>): Call<ResponseBody> {
        val api = AccountCommandFactory(ctx).createService()
        // An empty map goes through getSubscribe instead of an encoded empty body.
        return if (params.isNotEmpty()) api.postSubscribe(NetworkHelper.jsonRequestBody(params)) else api.getSubscribe()
    }

    fun processSubscribeResponse(ctx: Context, response: JSONObject, responseCode: Int, t: AsyncCallback<Boolean>?) {
        AppLog.logDebug(TAG, "processSubscribeResponse: $response")
        val db: DbHelper = CircleDbHelper.getOrCreate(ctx)
        // A stored "fakeLoginError" setting forces the error path with that message.
        val fakeLoginError = db.getSetting("fakeLoginError")

        var error: String? = fakeLoginError
        // Success needs both a passing response check and no fakeLoginError. For example, a
        // successful response with fakeLoginError "x" still takes the error branch, with message
        // "x".
        if (!(CircleResponseParser2.isSuccessOrCode(response, responseCode) && fakeLoginError == null)) {
            val responseError: String? = CircleResponseParser2.parseErrorMessage(response)
            AppLog.logDebug(TAG, "processSubscribeResponse: getResponseError: $responseError")

            // The forced message wins over the server's parsed error, which is used only when no
            // setting exists.
            error = fakeLoginError ?: responseError
            val exception = ErrorCodeException(responseCode, error)
            // With a null callback the outcome, success or error, is simply dropped.
            t?.onError(exception)
        } else {
            t?.onSuccess(true)
        }
    }

    @JvmStatic
    fun couponParams(coupon: CouponInfo): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params += "store" to "chargify"
        params += "receipt" to coupon.couponCode
        params += "term" to coupon.term.getTerm()
        return params
    }

    class AccountCommandFactory(ctx: Context) : ServiceFactory<AccountService>(AccountService::class.java, ctx) {
        companion object {
            /**
             * The companion list is shared by every factory instance, so each registration under a
             * host maps to the same breaker object.
             */
            private val interceptors: MutableList<LifecycleComponent> = ArrayList(
                Collections.singletonList<LifecycleComponent>(
                    ErrorRateBreaker()))
        }
        override fun configureClient(builder: OkHttpClient.Builder?): OkHttpClient.Builder? {
            val interceptor: Interceptor = authHeaderInterceptor()
            // If the parent returns no builder, a fresh one is used so the auth interceptor is
            // always attached.
            val baseClient = super.configureClient(builder) ?: RetrofitUtils.newClientBuilder()
            return baseClient.addInterceptor(interceptor)
        }

        // Adds the Amplify id token as a bearer token to every request.
        private fun authHeaderInterceptor(): Interceptor { return Interceptor { chain -> val idToken = runBlocking { AmplifyUtils.getIdTokenFromAuthSession(context) }
            // runBlocking holds the OkHttp call thread until the token lookup finishes, and the
            // header is built from whatever value it returns.
            val request = chain.request().newBuilder()
                .addHeader("Authorization", "Bearer $idToken").build()
            chain.proceed(request)
        }
        }

        override fun buildUrl(): HttpUrl? {
            val hosts = AmplifyConfigManager.getInstance()
            val host = hosts.getHost("account")
            return HttpUrl.Builder()
                .scheme("https")
                .host(host).port(AmplifyConfigManager.getInstance().getPort("account"))
                .build()
        }

        /**
         * host must be assigned before registerInterceptors reads getHost(), because that value
         * becomes the map key.
         */
        init {
            val hosts = AmplifyConfigManager.getInstance()
            host = (hosts.getHost("account"))
            registerInterceptors(getHost())
        }

        /**
         * Writing to the map replaces any earlier entry for the same host key.
         */
        fun registerInterceptors(cacheKey: String?) { ServiceFactory.hostInterceptors[cacheKey] = interceptors }
    }
}
