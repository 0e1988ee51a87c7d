/*
 * Sends platform builder requests and reports each result or error to an AsyncCallback listener.
 * createPlatform and listDalroFen each build a new PlatformApiClient for the "platform_builder"
 * host key and enqueue one Retrofit call. A nested callback class passes the parsed body or the
 * failure on to the listener. createPlatforms wraps each PBConfig in a PlatformConfigCall, which
 * targets the "history_buff" key, and runs them in sequence through a NetworkBoundResourceWrapper.
 * The observer of that run is bound to the activity and drives its loading UI. PlatformApiClient
 * resolves host and port from AmplifyConfigManager and adds auth, circuit-breaker and
 * token-authenticator handling to its OkHttp client.
 */
package app.platform

import android.content.Context
import android.os.Message
import app.http.interceptors.AuthorizationHeaderInterceptor
import app.http.interceptors.CircuitBreakerInterceptor
import com.telleria.circlehome.model.AmplifyConfigManager
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.net.JsonCallback
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.utils.JsonNetworkResource
import com.telleria.circlehome.net.utils.NetworkBoundResourceWrapper
import com.telleria.circlehome.net.utils.Resource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.net.utils.Status
import com.telleria.circlehome.platformbuilder.model.PBConfig
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.utils.AppLog
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.control.AsyncCallback
import app.control.ErrorRateBreaker
import app.control.LifecycleComponent
import token.TokenInterceptor

/**
 * Repository to handle platform builder requests for createAnnotation, listLogs, createPlatform.
 */
object PlatformRepository {
    /**
     * Also used by the nested classes for their log calls.
     */
    private val TAG: String = PlatformRepository::class.java.canonicalName

    fun createPlatforms(act: LoadingBaseActivity, resListener: AsyncCallback<String>, pbConfigs: List<PBConfig>) {
        // One PlatformConfigCall per config, in list order; SEQUENTIAL execution sends them one
        // after another instead of all at once.
        val calls = ArrayList<PlatformConfigCall>()
        for (pb in pbConfigs) {
            calls.add(PlatformConfigCall(act, pb))
        }
        val wrapper = NetworkBoundResourceWrapper<ResponseBody, JSONObject>()
        wrapper.addResources(calls)
        // The observer is registered with act as lifecycle owner, and each emitted Resource goes
        // through handlePlatformResource.
        wrapper.startExecution(NetworkBoundResourceWrapper.ExecutionType.SEQUENTIAL).observe(act) { resource ->
                handlePlatformResource(act, resListener, resource)
            }
    }

    fun createPlatform(ctx: Context, resListener: AsyncCallback<String>, platformName: String, testContext: String?, start: String?, backgroundWeight: String?) {
        // A new client is built on every call, so the admin token is read from AdminAuthInfo at
        // that moment. The listener receives the body as parsed by RetrofitUtils.
        PlatformApiClient(
            ctx,
            "platform_builder"
        ).createService().createPlatform(
            platformName,
            testContext,
            start,
            backgroundWeight
        )
            .enqueue(PlatformCreateCallback(resListener))
    }

    /**
     * start defaults to null, which leaves the start parameter off the request URL.
     */
    fun listDalroFen(ctx: Context, resListener: AsyncCallback<JSONObject>, platformName: String, testContext:String?, start:String? = null) {
        val pbLogListing = PlatformApiClient(
            ctx,
            "platform_builder"
        ).createService().listLogs(platformName, testContext, start)
        pbLogListing.enqueue(PlatformLogHandler(resListener))
    }

    /**
     * Maps a wrapper Resource onto the activity UI and the listener. SUCCESS hides the loading
     * animation and passes the data as a JSON string, or null when data is null. ERROR hides it
     * and wraps resource.message in an Exception. LOADING and any other status switch loading on.
     */
    private fun handlePlatformResource(act: LoadingBaseActivity, resListener: AsyncCallback<String>, resource: Resource<*>) {
        when (resource.status) {
            Status.SUCCESS -> {
                act.hideLoadingAnimation { msg ->
                    acceptSuccessMessage(
                        msg
                    )
                }
                val result: JSONObject?
                result = resource.data as JSONObject?
                resListener.onSuccess(result?.toString())
            }
            Status.ERROR -> {
                act.hideLoadingAnimation { msg ->
                    acceptErrorMessage(
                        msg
                    )
                }
                resListener.onError(Exception(resource.message))
            }
            Status.LOADING -> act.setLoading(true)
            else -> act.setLoading(true)
        }
    }

    /**
     * Returns true for every message without reading it; acceptErrorMessage behaves the same way.
     */
    private fun acceptSuccessMessage(msg: Message): Boolean {
        return true
    }

    private fun acceptErrorMessage(msg: Message): Boolean {
        return true
    }

    /**
     * Factory for creating the Retrofit Services api
     */
    class PlatformApiClient(ctx: Context, host: String) : ServiceFactory<PlatformBuilderService>(PlatformBuilderService::class.java, ctx) {
        /**
         * Keeps the config key, such as "platform_builder", because the base class host is
         * replaced with the resolved host name, and buildUrl needs the key to look up the port.
         */
        private val host2: String

        init {
            this.host2 = host
            // setHost must run before registerService, so the shared interceptor list is stored
            // under the resolved host name and not the key.
            setHost(AmplifyConfigManager.getInstance().getHost(host))
            registerService(getHost())
        }

        /**
         * Falls back to a fresh builder when the superclass returns null. The authorization
         * interceptor is added before the circuit breaker, so OkHttp runs them in that order. The
         * token authenticator is what OkHttp consults on a 401 response.
         */
        override fun configureClient(builder: OkHttpClient.Builder?): OkHttpClient.Builder {
            val authInterceptor: Interceptor = createAuthInterceptor(this.context)
            val circuitBreakerInterceptor = CircuitBreakerInterceptor(getHost())
            val authenticator: TokenInterceptor = createTokenAuthenticator(this.context)
            AppLog.logError(TAG, "getHttpClientBuilder host=" + getHost())
            val b: OkHttpClient.Builder = super.configureClient(builder) ?: RetrofitUtils.newClientBuilder()
            b.addInterceptor(authInterceptor)
            b.addInterceptor(circuitBreakerInterceptor)
            b.authenticator(authenticator)
            return b
        }

        override fun buildUrl(): HttpUrl {
            val port = AmplifyConfigManager.getInstance().getPort(this.host2)
            val urlBuilder: HttpUrl.Builder = HttpUrl.Builder().scheme("https").host(getHost()).port(port)
            return urlBuilder.build()
        }

        companion object {
            /**
             * A single list shared by every PlatformApiClient, holding one ErrorRateBreaker
             * created when the class is first loaded. registerService stores this same list for
             * each host, so all hosts share that breaker instance.
             */
            private val converterFactories: MutableList<LifecycleComponent> = ArrayList()

            init {
                converterFactories.add(ErrorRateBreaker())
            }
        }

        fun registerService(host: String) {
            hostInterceptors.put(host, converterFactories)
        }

        private fun createAuthInterceptor(context: Context): Interceptor {
            val authToken: String? = AdminAuthInfo.getToken(context)
            return AuthorizationHeaderInterceptor(authToken)
        }

        private fun createTokenAuthenticator(context: Context): TokenInterceptor {
            return TokenInterceptor(context)
        }
    }

    /**
     * Wraps the [JsonNetworkResource] to make the createPBConfig call.
     */
    class PlatformConfigCall(private val act: LoadingBaseActivity, pbConfig: PBConfig)
        : JsonNetworkResource() {
        /**
         * Set in init from a non-null constructor argument, so config!! in createCall does not
         * throw.
         */
        private var config: PBConfig? = null
        init {
            this.config = pbConfig
        }

        /**
         * The JSON result is only logged here; the wrapper passes it on to handlePlatformResource.
         */
        override suspend fun saveCallResult(result: JSONObject?) {
            AppLog.logDebug(TAG, "createPBConfigs: saveCallResult: result: " + result)
        }

        override fun createCall(): Call<ResponseBody> {
            // Uses the "history_buff" host key, unlike the other requests, and builds a new client
            // each time a call is created.
            return PlatformApiClient(
                act.applicationContext,
                "history_buff"
            ).createService().createAnnotation(config!!)
        }
    }

    /**
     * Callback class that handles the response for listDalroFen.
     */
    class PlatformLogHandler(private val resListener: AsyncCallback<JSONObject>) : JsonCallback() {
        /**
         * Passes the parsed JSON on unchanged; errors go to onError of the listener.
         */
        override fun onJsonResponse(jsonObject: JSONObject) {
            AppLog.logDebug(TAG, "listPlatformLogData: handleResponse: $jsonObject")
            resListener.onSuccess(jsonObject)
        }

        override fun onError(e: Exception?) {
            AppLog.logDebug(TAG, "listPlatformLogData: handleException: $e")
            resListener.onError(e)
        }
    }

    /**
     * Callback that passes the created platform, or the failure, to the listener.
     */
    class PlatformCreateCallback(private val resListener: AsyncCallback<String>) : Callback<ResponseBody> {
        /**
         * Retrofit calls onResponse for every HTTP response, error status codes included. The
         * listener therefore gets onSuccess with whatever parseResponseBody returns in those
         * cases, and onFailure covers only network errors and conversion errors.
         */
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            val builtPlatform = RetrofitUtils.parseResponseBody(response)
            AppLog.logDebug(TAG, "createPlatform: onResponse: builtPlatform: $builtPlatform")
            resListener.onSuccess(builtPlatform)
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            AppLog.logDebug(TAG, "createPlatform: onFailure: $t")
            resListener.onError(t)
        }
    }
}
