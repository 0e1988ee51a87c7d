/*
 * Sends a grant-admin request to the auth service, using the "auth" host and port from
 * AmplifyConfigManager. Each call creates a fresh AuthServiceFactory, whose init reads the host
 * and registers the shared interceptor list for it. Retrofit then builds the call with the map
 * encoded as a JSON body. grantAdmin runs the call on the current thread and returns
 * RetrofitUtils' parsed body, or null on an I/O error. buildGrantAdminCall only builds the call.
 */
package com.telleria.circlehome.net

import android.content.Context
import app.api.GrantAdminApi
import app.control.ErrorRateBreaker
import app.control.LifecycleComponent
import com.telleria.circlehome.model.AmplifyConfigManager
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.utils.AppLog
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

object AdminGrantApi {
    private val TAG = AdminGrantApi::class.java.canonicalName

    @JvmStatic
    fun grantAdmin(map: Map<String, String>?, ctx: Context): String? {
        val call = AuthServiceFactory(ctx).createCommand().grantAdmin(NetworkHelper.jsonRequestBody(map))
        val reqDetails = RetrofitUtils.describeCall(call)
        AppLog.logDebug(TAG, "grantAdmin reqDetails $reqDetails")
        val response: Response<ResponseBody>
        try {
            // Synchronous version of request
            response = call.execute()
            AppLog.logDebug(TAG, "grantAdmin reqDetails ${response.code()}, ${response.message()}")
        } catch (e: IOException) {
            AppLog.logDebugWithThrowable(TAG, "grantAdmin IOException",e)
            AppLog.logWarning(TAG,"grantAdmin IOException")
            // Only IOException is caught here; any other exception propagates to the caller.
            return null
        }
        return RetrofitUtils.parseResponseBody(response)
    }
    fun buildGrantAdminCall(map: Map<String, String>?, ctx: Context): Call<ResponseBody> {
        return AuthServiceFactory(ctx).createCommand().grantAdmin(NetworkHelper.jsonRequestBody(map))
    }

    class AuthServiceFactory(ctx: Context) : ServiceFactory<GrantAdminApi>(GrantAdminApi::class.java, ctx) {
        /**
         * This runs after the ServiceFactory constructor but before any createCommand call, so
         * host is set by the time buildUrl reads it.
         */
        init {
            host = AmplifyConfigManager.getInstance().getHost("auth")
            registerHost(host)
        }
        companion object {
            /**
             * A single ErrorRateBreaker instance lives here and is shared by every factory and by
             * every auth host it is registered for.
             */
            private val interceptors = mutableListOf<LifecycleComponent>(
                ErrorRateBreaker())
        }
        override fun buildUrl(): HttpUrl {
            // The URL has no path. The port is looked up from AmplifyConfigManager on every build
            // rather than stored with host.
            return HttpUrl.Builder()
                .scheme("https")
                .host(host)
                .port(AmplifyConfigManager.getInstance().getPort("auth"))
                .build()
        }
        fun registerHost(host: String) {
            // Replaces any list already stored for this host in the map shared by all
            // ServiceFactory subclasses.
            hostInterceptors[host] = interceptors
        }
    }
}
