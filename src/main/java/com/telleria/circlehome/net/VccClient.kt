/*
 * Builds the HTTPS address and OkHttp client for CircleApi calls. The host comes from a stored
 * "vccHost" value, or else the "vc" host in AmplifyConfigManager, and the port comes from its "vc"
 * entry. Each host lookup also maps that host to the shared companion interceptor list. The client
 * gets 15-second connect and read timeouts, an authorization interceptor, a per-host circuit
 * breaker and a token authenticator.
 */
package com.telleria.circlehome.net

import android.content.Context
import app.api.CircleApi
import com.telleria.circlehome.model.AmplifyConfigManager
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.utils.AppLog
import app.control.ErrorRateBreaker
import app.control.LifecycleComponent
import app.http.interceptors.AuthorizationHeaderInterceptor
import app.http.interceptors.CircuitBreakerInterceptor
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import app.storage.SecureStore
import token.TokenInterceptor
import java.util.concurrent.TimeUnit

class VccClient(ctx: Context) :
    ServiceFactory<CircleApi>(CircleApi::class.java, ctx) {

    init {
        context = ctx
    }

    override fun buildUrl(): HttpUrl {
        val host = resolveHost() ?: run {
            AppLog.logWarning(TAG, "host null")
            ""
        }
        val port = AmplifyConfigManager.getInstance()
            .getPort("vc")

        return HttpUrl.Builder()
            .scheme("https")
            .host(host)
            .port(port)
            .build()
    }

    override fun configureClient(builder: OkHttpClient.Builder?): OkHttpClient.Builder? {
        val context = context
        val authInterceptor = createAuthInterceptor(context)
        val authenticator = createAuthenticator(context)

        val host = resolveHost()
        val circuitBreaker = CircuitBreakerInterceptor(host)
        AppLog.logError(TAG, "getHttpClientBuilder host=$host")

        // Starts from the parent's configuration and falls back to a fresh builder if that returns
        // null; the timeouts set below replace any set earlier.
        val base = (super.configureClient(builder) ?: RetrofitUtils.newClientBuilder())!!

        base.connectTimeout(15000, TimeUnit.MILLISECONDS)
        base.readTimeout(15000, TimeUnit.MILLISECONDS)
        // OkHttp runs application interceptors in the order they were added, so the authorization
        // interceptor runs before the circuit breaker.
        base.addInterceptor(authInterceptor)
        base.addInterceptor(circuitBreaker)
        base.authenticator(authenticator)

        return base
    }

    fun registerHost(host: String?) {
        // Each call replaces any earlier entry for the host with the same shared list, so repeated
        // lookups do not add entries.
        hostInterceptors[host] = interceptors
    }

    private fun resolveHost(): String? {
        // A value stored in the database takes priority over the configured host.
        val host =
            (CircleMediaDatabase.get(context).getValue("vccHost")
                ?: AmplifyConfigManager.getInstance().getHost("vc"))!!
        registerHost(host)
        return host
    }

    private fun createAuthInterceptor(context: Context): Interceptor {
        // The token is read once, when the client is configured.
        val t = AdminAuthInfo.getToken(context)
        return AuthorizationHeaderInterceptor(t)
    }

    private fun createAuthenticator(context: Context): TokenInterceptor =
        TokenInterceptor(context)

    companion object {
        private val TAG = VccClient::class.java.canonicalName

        @JvmField
        val interceptors = mutableListOf<LifecycleComponent>()

        init {
            interceptors.add(ErrorRateBreaker())
        }
    }
}
