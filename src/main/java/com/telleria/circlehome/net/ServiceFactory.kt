/*
 * Base for building Retrofit service proxies. createCommand asks the subclass for the base URL,
 * and configureClient adds a user-agent interceptor plus 15-second connect and read timeouts to an
 * OkHttp builder. The client is then built and both are handed to RetrofitUtils. The host field
 * feeds buildUrl in subclasses, and hostInterceptors is a process-wide map of interceptor lists
 * keyed by host.
 */
package com.telleria.circlehome.net

import android.content.Context
import app.control.LifecycleComponent
import app.http.interceptors.UserAgentInterceptor
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.utils.AppLog
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Subclasses must assign host before createCommand runs, otherwise buildUrl sees "".
 */
abstract class ServiceFactory<T : Any>(private val mServiceClass: Class<T>, protected var context: Context) {
    @JvmField
    protected var host: String = ""

    fun getHost(): String = host

    fun setHost(value: String) { host = value }

    companion object {
        val TAG = ServiceFactory::class.java.canonicalName

        // Components registered per host name
        @JvmField
        val hostInterceptors = mutableMapOf<String?, List<LifecycleComponent>>()
    }

    /**
     * A builder passed in is changed in place by configureClient, so passing the same builder
     * twice adds a second UserAgentInterceptor.
     */
    fun createCommand(builder: OkHttpClient.Builder? = null, executor: Executor? = null): T {
        val url: HttpUrl? = buildUrl()
        val clientBuilder = configureClient(builder)
        val client = clientBuilder?.build()
        if (client != null) {
            AppLog.logInfo(TAG, "createCommand client connectTimeoutMs=${client.connectTimeoutMillis}, readTimeoutMs=${client.readTimeoutMillis}")
        }

        // Build a retrofit service instance
        val retrofit = RetrofitUtils.createRetrofit(url, client, executor)
        return retrofit.create(mServiceClass)
    }

    abstract fun buildUrl(): HttpUrl?
    open fun configureClient(builder: OkHttpClient.Builder?): OkHttpClient.Builder? {
        val userAgentInterceptor = UserAgentInterceptor(context)
        val bldr = builder ?: RetrofitUtils.newClientBuilder()
        // The timeouts are applied after any caller settings, so they replace timeouts already set
        // on a passed builder.
        return bldr!!.addInterceptor(userAgentInterceptor).connectTimeout(15000L, TimeUnit.MILLISECONDS).readTimeout(15000L, TimeUnit.MILLISECONDS)
    }

    fun createService(): T {
        return createCommand()
    }

    fun createServiceWithClient(builder: OkHttpClient.Builder?) = createCommand(builder)
}
