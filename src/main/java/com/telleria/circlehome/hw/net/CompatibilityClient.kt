/*
 * Checks whether an HTTPS host can be reached while a compatibility transport is active. It
 * reports the outcome by relaunching the calling activity's own intent with a boolean extra.
 * testConnection looks up the hardware's local address and secret, then asks
 * CompatibilityTransport to start. It then runs runConnectivityTest, which calls
 * requestConnectivity and retries on failure, and finally asks the transport to stop. The test
 * still runs and the activity is still relaunched when start fails, and stop's outcome never
 * changes the reported result.
 */
package com.telleria.circlehome.hw.net

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.api.CircleApi
import app.control.AsyncCallback
import app.storage.SecureStore
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.net.AuthAwareCallback
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.utils.CircleIdentity
import com.telleria.circlehome.utils.CircleUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import logging.Logger
import java.util.concurrent.TimeUnit

object CompatibilityClient {

    private val TAG = CompatibilityClient::class.java.canonicalName
    private val TEST_URL = "allowed.connectivity-test.example"
    /**
     * One retry means at most two attempts: the call with 1 fails and recurses with 0, and a
     * failure there ends without another try.
     */
    private val DEFAULT_RETRIES = 1

    // Retries recursively on failure while retries remain.
    private fun runConnectivityTest(context: Context, retries: Int): Boolean {
        Logger.log(TAG, "runConnectivityTest: retries: ${retries}")
        // Ref holds the flag so the anonymous callback can set it. It starts false and is read as
        // soon as requestConnectivity returns, so the method reports true only if onSuccess,
        // directly or through a retry, ran before that return.
        val result = Ref.BooleanRef()

        requestConnectivity(context, object : ResultCallback() {
            override fun onFailure(message: String?) {
                Logger.log(TAG, "${TEST_URL} error: ${message}")
                if (retries > 0) {
                    // The nested attempt's result replaces the flag, so success on the retry still
                    // yields true.
                    result.element = runConnectivityTest(context, retries - 1)
                }
            }
            override fun onSuccess(message: String?) {
                Logger.log(TAG, "${TEST_URL} result: ${message}")
                result.element = true
            }
        }, TEST_URL)
        return result.element
    }

    fun requestConnectivity(
        context: Context?,
        resListener: ResultCallback,
        testUrl: String,
    ) {
        // testUrl is used only as the host; with https and no path, the request goes to that
        // host's root.
        val queryUrl: HttpUrl = HttpUrl.Builder()
            .scheme("https")
            .host(testUrl)
            .build()
        // A fresh client is built for every call, with 3-second connect and read limits, so each
        // attempt fails quickly.
        val client = OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build()
        val circleApi = Retrofit.Builder()
            .baseUrl(queryUrl)
            .client(client)
            .build()
            .create(CircleApi::class.java)
        val execution = circleApi.getRoot()
        CircleMediator.executeSync(execution, object : AuthAwareCallback(context) {
            override fun onJsonResponse(resp: JSONObject) {
                Logger.log(TAG, "checkConnectivity: url: ${testUrl} response: ${resp}")
                // optString gives an empty string when status is missing, so only an exact "ok"
                // counts as success; any other JSON reply goes to onFailure with the whole body as
                // the message.
                if ("ok" != resp.optString("status")) {
                    resListener.onFailure(resp.toString())
                    return
                }
                resListener.onSuccess(resp.toString())
            }
            override fun onError(e: Exception) {
                Logger.log(TAG, "checkConnectivity failure: url: ${testUrl} message: ${e.message}")
                // Errors reach the listener as a failure carrying the exception message, which may
                // be null.
                resListener.onFailure(e.message)
            }
        })
    }


    suspend fun testConnection(act: AppCompatActivity) {
        val intent = act.intent
        val ctx: Context = act.applicationContext

        val database = CircleMediaDatabase.get(ctx)
        val localToken = CircleIdentity.getLocalSecret(ctx)

        // hwInfo may be null, making cuuid null; it is still passed to ipTokenKey.
        val cuuid: String? = CacheMediator.getInstance().hwInfo?.cuuid
        Logger.log(TAG, "CUUID: ${cuuid}")
        val key = CircleUtils.ipTokenKey(cuuid)
        Logger.log(TAG, "\"key\": ${key}")
        // A stored address is used when present. When it is null or empty, the circle.hw.address
        // system property is used instead, falling back to a built-in default.
        val localHost = database.getValue(key).let { if (it.isNullOrEmpty()) System.getProperty("circle.hw.address", "10.123.234.1") else it }
        Logger.log(TAG, "localHost: ${localHost}")

        CompatibilityTransport.compatStart(
            ctx,
            object : AsyncCallback<String>() {
                override fun onSuccess(result: String?) {
                    Logger.log(TAG, "compatStart onSuccess: ${result}")
                    // The test runs on the IO dispatcher within the activity's lifecycle scope, so
                    // it is tied to that activity's lifetime.
                    act.lifecycleScope
                        .launch(Dispatchers.IO) {
                            // Waits five seconds before the test and five more after it, all while
                            // the transport is started.
                            Thread.sleep(5_000)
                            val connectSuccess = runConnectivityTest(ctx, DEFAULT_RETRIES)
                            Thread.sleep(5_000)

                            CompatibilityTransport.compatStop(
                                ctx,
                                object : AsyncCallback<String>() {
                                    override fun onSuccess(result: String?) {
                                        Logger.log(TAG, "compatStop onSuccess: ${result}")
                                        // Both stop outcomes attach the same test result and
                                        // relaunch the intent.
                                        intent.putExtra(
                                            "com.telleria.circlehome.EXTRA_CONNECTION_SUCCESS",
                                            connectSuccess
                                        )
                                        act.startActivity(intent)
                                    }
                                    override fun onError(e: Throwable?) {
                                        Logger.log(TAG, "compatStop onFailure: ${e}")
                                        intent.putExtra(
                                            "com.telleria.circlehome.EXTRA_CONNECTION_SUCCESS",
                                            connectSuccess
                                        )
                                        act.startActivity(intent)
                                    }
                                },
                                localHost,
                                localToken
                            )
                        }
                }

                override fun onError(e: Throwable?) {
                    Logger.log(TAG, "compatStart onFailure: ${e}")
                    // runBlocking holds the callback's thread until the test finishes, because the
                    // result must be known before the intent is sent.
                    val connectSuccess = runBlocking(Dispatchers.IO) {
                        runConnectivityTest(ctx, DEFAULT_RETRIES)
                    }
                    intent.putExtra(
                        "com.telleria.circlehome.EXTRA_CONNECTION_SUCCESS",
                        connectSuccess
                    )
                    act.startActivity(intent)
                }
            },
            localHost,
            localToken
        )
    }
}
