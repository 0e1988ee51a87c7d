/*
 * Builds and runs the account API calls and turns their replies into callback results.
 * AccountClient sets up a Retrofit service for the configured "account" host and port. It adds an
 * interceptor that puts the admin id token on each request as a bearer header, and it registers a
 * shared interceptor list holding an ErrorRateBreaker for that host. Subscribe requests go through
 * subscribeCall, either directly or wrapped in SubscribeRequestTask, and processSubscribeResponse
 * judges the JSON reply. Deletion is enqueued with DeleteAccountHandler. The coupon and recharge
 * builders produce the parameter maps that decide between POST and GET.
 */
package account

import android.content.Context
import com.telleria.circlehome.logic.ErrorCodeException
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.model.AmplifyConfigManager
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.net.JsonCallback
import com.telleria.circlehome.net.NetworkHelper
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.utils.JsonNetworkResource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.utils.AppLog
import app.control.AsyncCallback
import app.control.ErrorRateBreaker
import app.control.LifecycleComponent
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import app.setup2.CouponInfo
import app.storage.SecureStore

object SubscriptionApi {
    private val TAG = SubscriptionApi::class.java.canonicalName

    class AccountClient(ctx: Context) :
        ServiceFactory<AccountService>(AccountService::class.java, ctx) {
        companion object {
            /**
             * Kept in the companion, so every AccountClient registers this one list object for its
             * host; the ErrorRateBreaker is added once, when the companion is first initialized.
             */
            private val interceptors = mutableListOf<LifecycleComponent>()

            init {
                interceptors.add(ErrorRateBreaker())
            }

            // Adds the admin id token as a bearer Authorization header.
            private fun addAuthHeader(
                retrofitClient: AccountClient,
                chain: Interceptor.Chain
            ): Response {
                // The token is looked up on each request, not when the client is built, so a token
                // stored later is used by the next call.
                val accessToken = AdminAuthInfo.getIdToken(retrofitClient.context)
                val request = chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $accessToken")
                    .build()
                return chain.proceed(request)
            }
        }
        init {
            val host = AmplifyConfigManager.getInstance().getHost("account")
            // setHost must run before registerHost, because registration keys the shared list by
            // whatever getHost returns afterwards.
            setHost(host)
            registerHost(getHost())
        }
        private fun createAuthInterceptor(): Interceptor {
            return Interceptor { chain -> addAuthHeader(this, chain) }
        }
        fun registerHost(host: String?) {
            // Plain assignment replaces whatever list was registered for this host before.
            ServiceFactory.hostInterceptors[host] = interceptors
        }
        override fun buildUrl(): HttpUrl? {
            // Host and port are read from the configuration again on every call instead of reusing
            // the host stored in init.
            val hostAddr = AmplifyConfigManager.getInstance().getHost("account")
            val builder = HttpUrl.Builder()
                .scheme("https")
            return builder.host(hostAddr).port(AmplifyConfigManager.getInstance().getPort("account")).build()
        }

        override fun configureClient(builder: OkHttpClient.Builder?): OkHttpClient.Builder {
            val interceptor = createAuthInterceptor()
            var clientBuilder = super.configureClient(builder)
            // Falls back to a fresh RetrofitUtils builder when the base class returns none, so the
            // auth interceptor is attached either way.
            if (clientBuilder == null) {
                clientBuilder = RetrofitUtils.newClientBuilder()
            }
            clientBuilder!!.addInterceptor(interceptor)
            return clientBuilder
        }
    }

    private class DeleteAccountHandler(private val callback: AsyncCallback<Boolean>) :
        JsonCallback() {
        override fun onJsonResponse(jsonResp: JSONObject?) {
            AppLog.logDebug(
                TAG,
                "delete handleResponse: $jsonResp"
            )
            // Any JSON reply that reaches this handler counts as a successful delete; the body is
            // only logged.
            callback.onSuccess(true)
        }

        override fun onError(e: Exception) {
            AppLog.logDebug(
                TAG,
                "delete handleException: " + e.message
            )
            callback.onError(e)
        }
    }

    private class SubscribeRequestTask(
        networkHelperEnabled: Boolean,
        verboseEnabled: Boolean,
        private val context: Context,
        private val params: Map<String, Any?>,
        private val callback: AsyncCallback<Boolean>?,
    ) : JsonNetworkResource(networkHelperEnabled, verboseEnabled) {
        override fun createCall(): Call<ResponseBody> {
            return subscribeCall(context, params)
        }
        override suspend fun saveCallResult(json: JSONObject?) {
            // A null JSON result is dropped here, so the callback hears nothing for it.
            if (json != null) {
                processSubscribeResponse(context, json, statusCode, callback)
            }
        }
    }

    @JvmStatic
    fun buildCouponParams(coupon: CouponInfo): MutableMap<String, String> {
        val result: MutableMap<String, String> = HashMap()
        result["store"] = "chargify"
        result["receipt"] = coupon.couponCode
        result["term"] = coupon.term.getTerm()
        return result
    }

    @JvmStatic
    fun buildRechargeParams(args: String?): Map<String, String> {
        val result: Map<String, String>
        // A null argument yields an empty map, which subscribeCall sends as a GET rather than a
        // POST.
        if (args == null) {
            result = emptyMap()
        } else {
            val params = HashMap<String, String>()
            params["store"] = "recharge"
            params["receipt"] = args
            result = params
        }
        return result
    }

    fun deleteAccount(ctx: Context, resListener: AsyncCallback<Boolean>) {
        // A new AccountClient is built per call, so host, port and interceptor registration are
        // redone each time.
        val service = AccountClient(ctx).createService()
        service.deleteAccount().enqueue(
            DeleteAccountHandler(resListener)
        )
    }

    fun subscribeCall(ctx: Context, params: Map<String, Any?>): Call<ResponseBody> {
        val service = AccountClient(ctx).createService()
        val call =
            if (params.isNotEmpty()) {
                NetworkHelper.jsonRequestBody(params)
                    .let { requestBody ->
                        service.postSubscribe(requestBody)
                    }
            } else {
                service.getSubscribe()
            }
        return call
    }

    fun createSubscribeRequest(
        ctx: Context,
        params: Map<String, Any?>,
        callback: AsyncCallback<Boolean>?,
        networkHelperEnabled: Boolean = false,
        verboseEnabled: Boolean = false,
    ): JsonNetworkResource {
        return SubscribeRequestTask(
            networkHelperEnabled,
            verboseEnabled,
            ctx,
            params,
            callback
        )
    }

    fun processSubscribeResponse(
        ctx: Context,
        resp: JSONObject,
        statusCode: Int,
        callback: AsyncCallback<Boolean>?
    ) {
        AppLog.logDebug(
            TAG,
            "processSubscribeResponse: $resp"
        )
        val dbDao = CircleMediaDatabase.get(ctx)
        // A stored "fakeLoginError" value forces the error path and becomes the reported message.
        val fakeError =
            dbDao.getValue("fakeLoginError")
        // Success needs the parser to accept the reply and no fake error to be stored; a stored
        // value turns even an accepted reply into an error.
        if (CircleResponseParser2.isSuccessOrCode(resp, statusCode) && fakeError == null) {
            if (callback != null) {
                callback.onSuccess(true)
            }
        } else {
            val errorMsg = CircleResponseParser2.parseErrorMessage(resp)
            AppLog.logDebug(
                TAG,
                "processSubscribeResponse: getResponseError: $errorMsg"
            )
            // The status code is kept and the message prefers the fake error, so status 200 with
            // fake error "x" reports ErrorCodeException(200, "x").
            val e: Exception = ErrorCodeException(statusCode, fakeError ?: errorMsg)
            if (callback != null) {
                callback.onError(e)
            }
        }
    }
}
