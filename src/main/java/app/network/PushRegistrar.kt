/*
 * Registers a device's push token with the push server once for each app name, and signs each
 * request with HMAC-SHA256. registerWithServer checks its parameters, Base64-encodes the token and
 * builds a signature from the same values the request carries. It then sends each request
 * asynchronously through PushServiceClient, whose host and port come from DeviceHelper. Invalid
 * input gives resListener one immediate error, while each request that is sent reports its own
 * result.
 */
package app.network

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import app.api.RegisterApi
import app.control.AsyncCallback
import app.control.ErrorRateBreaker
import app.control.LifecycleComponent
import app.core.PushParams
import app.device.DeviceHelper
import logging.Logger
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.net.JsonCallback
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.tornevan.core.util.Validation
import org.json.JSONObject
import okhttp3.Authenticator
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.ResponseBody
import retrofit2.Call
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object PushRegistrar {

    private val tag = PushRegistrar::class.java.canonicalName

    /**
     * Key for the HMAC in buildSignature, used as its UTF-8 bytes.
     */
    private val PUSH_SECRET = "PUSH_SIGNING_SECRET_PLACEHOLDER"

    private class PushServiceClient(ctx: Context) :
        ServiceFactory<RegisterApi>(RegisterApi::class.java, ctx) {

        /**
         * Host and port are read from DeviceHelper on each build, and the host is recorded with
         * the shared interceptor list before the URL is returned.
         */
        override fun buildUrl(): HttpUrl {
            val host = DeviceHelper.getHost(context, "push")
            registerHost(host)
            return HttpUrl.Builder()
                .scheme("https")
                .host(host)
                .port(DeviceHelper.getDeviceIndex("push"))
                .build()
        }

        fun registerHost(host: String?) {
            // hostInterceptors comes from ServiceFactory; each registered host is mapped to the
            // same shared interceptors list.
            hostInterceptors[host] = interceptors
        }

        companion object {
            /**
             * Created once in the companion object, so every PushServiceClient and every host
             * shares the single ErrorRateBreaker added in init.
             */
            private val interceptors: MutableList<LifecycleComponent> = ArrayList()

            init {
                interceptors.add(ErrorRateBreaker())
            }
        }
    }

    @JvmStatic
    fun buildSignature(vararg params: String?): String {
        // Parameters are joined with no separator, so their order matters, and ("a","bc") and
        // ("ab","c") give the same input.
        val sb = TextUtils.join("", params)
        val debugSb = TextUtils.join(", ", params)
        Logger.logDebug(tag, debugSb)
        return try {
            val mac = Mac.getInstance("HmacSHA256")
            val passwordBytes = PUSH_SECRET.toByteArray(Charsets.UTF_8)
            val secret = SecretKeySpec(passwordBytes, "HmacSHA256")
            try {
                mac.init(secret)
            } catch (e: InvalidKeyException) {
                Logger.logException(tag, "", e)
            }
            val digest = mac.doFinal(sb.toByteArray(Charsets.UTF_8))
            // The 32-byte digest becomes 44 characters of URL-safe Base64, using '-' and '_'
            // instead of '+' and '/', on one line with its padding kept.
            val hash = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP)
            Logger.logInfo(tag, "getRegistrationSignature hash=$hash")
            hash
        } catch (e: NoSuchAlgorithmException) {
            Logger.logException(tag, "", e)
            DeviceHelper.reportException(e)
            ""
        }
    }

    @JvmStatic
    fun registerWithServer(
        ctx: Context,
        pushToken: String?,
        pushParams: PushParams?,
        authenticator: Authenticator?,
        interceptors: List<Interceptor?>?,
        resListener: AsyncCallback<Boolean>
    ) {

        Logger.logDebug(tag, "registerWithServer: $pushToken")
        // Holds a validation failure; if it is set at the end, it is reported and sent to
        // resListener once, and no request is made.
        var e: Exception? = null
        if (pushParams == null || pushToken.isNullOrEmpty()) {
            Logger.logWarning(
                tag, "registerWithServer null params: " +
                        "pushToken: $pushToken pushParams: $pushParams"
            )
            e = Exception("Null push params when registering for push")
        } else {
            val did = pushParams.deviceId
            val appId = pushParams.circleId
            val circleUuid = pushParams.circleUuid
            val appNames: Array<String> = pushParams.appNames
            val accessToken = pushParams.authToken
            val pushVendor = pushParams.provider
            // The device ID is checked first; a circle ID failure is recorded only when the check
            // on did passes.
            if (!Validation.a(did)) {
                e = Exception("registerWithServer null or empty device id for app")
                Logger.logWarning(tag, "registerWithServer null device id")
            } else if (appId == null) {
                e = Exception("registerWithServer null circle id for app")
                Logger.logWarning(tag, "registerWithServer null circle id")
            }
            if (e == null) {
                // A missing circle UUID is sent as an empty string, and the same empty value goes
                // into the signature so the two match.
                val uuid = if (circleUuid == null) {
                    Logger.logWarning(tag, "registerWithServer null circle uuid")
                    ""
                } else {
                    circleUuid
                }
                val tokenBytes = pushToken.toByteArray(Charsets.UTF_8)
                // The push token is sent as URL-safe Base64, and this encoded form, not the raw
                // token, is what gets signed.
                val b64DeviceToken = Base64.encodeToString(tokenBytes, Base64.URL_SAFE or Base64.NO_WRAP)
                // Each app name gets its own signature, client and request; if appNames is empty,
                // nothing is sent and resListener is never called.
                for (app in appNames) {
                    // Signs app, accessToken, appId, uuid, did, platform and token in that order;
                    // accessToken is signed but not passed to register.
                    val signature =
                        buildSignature(app, accessToken, appId, uuid, did, "android", b64DeviceToken)
                    // A new OkHttp client is built for each app, with the optional authenticator
                    // and every non-null interceptor added.
                    val okHttpClient = RetrofitUtils.newClientBuilder()
                        .also { builder ->
                            if (authenticator != null) {
                                builder.authenticator(authenticator)
                            }
                            if (interceptors != null) {
                                for (interceptor in interceptors) {
                                    if (interceptor != null) {
                                        builder.addInterceptor(interceptor)
                                    }
                                }
                            }
                        }
                    val service = PushServiceClient(ctx).createCommand(okHttpClient)
                    val call: Call<ResponseBody> =
                        service.register(
                            app, appId, uuid, did, "android",
                            b64DeviceToken, signature, pushVendor
                        )
                    call.enqueue(object : JsonCallback() {
                        override fun onError(error: Exception) {
                            Logger.logErrorWithThrowable(
                                tag, "registerWithServer response exception: ",
                                error
                            )
                            resListener.onError(error)
                        }

                        override fun onJsonResponse(json: JSONObject) {
                            // Success is judged by CircleResponseParser2 from both the JSON body
                            // and the callback's statusCode.
                            val responseStatus = CircleResponseParser2.isSuccessOrCode(json, statusCode)
                            if (!responseStatus) {
                                resListener.onError(
                                    Exception(
                                        "registerWithServer failed with status code: $statusCode"
                                    )
                                )
                            } else {
                                Logger.logDebug(
                                    tag, "registerWithServer success for app: $app, $pushVendor " +
                                            "status: $statusCode"
                                )
                                // Results are reported per app, so with several app names
                                // resListener may get several results, mixing successes and
                                // errors.
                                resListener.onSuccess(true)
                            }
                        }
                    })
                }
            }
        }
        // Reached with an error only for validation failures; request outcomes arrive later
        // through the callbacks.
        if (e != null) {
            DeviceHelper.reportException(e)
            resListener.onError(e)
        }
    }
}
