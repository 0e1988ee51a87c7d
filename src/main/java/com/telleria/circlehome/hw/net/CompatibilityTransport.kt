/*
 * Sends HTTPS requests to a hub device on the local network and turns its JSON replies into
 * results or errors on an AsyncCallback. Each public method builds an HwServiceBuilder for a host
 * and timeouts, creates an HwApiService from it and enqueues one call whose PairingFlagCallback
 * subclass checks the reply with CircleResponseParser2. The builder keeps shared state in two
 * places: the static ServiceFactory.hostInterceptors map, keyed by host, and the "circleIpAddr"
 * value in CircleMediaDatabase, which becomes the host whenever none is passed.
 * reportVirtualDevice depends on that order, storing the address found by a broadcast ping before
 * the report call builds its service.
 */
package com.telleria.circlehome.hw.net

import android.content.Context
import app.control.AsyncCallback
import app.control.ErrorRateBreaker
import app.control.LifecycleComponent
import app.database.CircleDatabase2
import app.device.DeviceHelper
import logging.Logger
import app.network.BroadcastPinger
import app.storage.SecureStore
import com.telleria.circlehome.hw.logic.HwActions
import com.telleria.circlehome.hw.logic.PairingFlagCallback
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.logic.ErrorCodeException
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleValidation
import com.tornevan.core.util.Validation
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

object CompatibilityTransport {
    /**
     * Taken from the object's canonical class name and used as the log tag by every method here.
     */
    private val TAG = CompatibilityTransport::class.java.canonicalName

    @JvmStatic
    fun getTag() = TAG

    @JvmStatic
    fun provision(ctx: Context, resListener: AsyncCallback<Void?>, hwAccessToken: String, hwRefreshToken: String, hwToken: String, lToken: String, host: String) {
        AppLog.logDebug(TAG, "provision")
        // A missing "vccHost" or "vccCircleId" is sent as an empty string rather than stopping the
        // request.
        val vccHost = CircleMediaDatabase.get(ctx).getValue("vccHost") ?: ""
        val vccCircleId = CircleMediaDatabase.get(ctx).getValue("vccCircleId") ?: ""
        val builder = HwServiceBuilder(ctx, host)
        val apiService = builder.createService() as HwApiService
        val call = apiService.provisionDevice(vccHost, hwAccessToken, hwRefreshToken, hwToken, lToken, vccCircleId, lToken)
        call.enqueue(object : PairingFlagCallback(ctx) {
            // Each override in this file calls super before logging or forwarding, so the
            // PairingFlagCallback base sees every outcome first.
            override fun onError(e: Exception) {
                super.onError(e)
                AppLog.logDebugWithThrowable(TAG, "provision: response exception: ", e)
                resListener.onError(e)
            }

            override fun onJsonResponse(response: JSONObject) {
                super.onJsonResponse(response)
                // A reply that parses as JSON but is not a success is turned into an error
                // carrying the server's message, so resListener gets exactly one of onError or
                // onSuccess.
                if (!CircleResponseParser2.isSuccessResponse(response)) {
                    resListener.onError(Exception(CircleResponseParser2.parseErrorMessage(response)))
                    return
                }
                resListener.onSuccess(null)
            }
        })
    }

    /**
     * Queries the device's CUUID with the default timeouts.
     */
    @JvmStatic
    fun queryCUUIDDefault(ctx: Context, resListener: AsyncCallback<String>, host: String) {
        // Passes 30000 ms for both the connect and read timeouts, twice the builder's 15000 ms
        // defaults.
        queryCUUID(ctx, resListener, host, 30000, 30000)
    }

    @JvmStatic
    fun queryCUUID(ctx: Context, resListener: AsyncCallback<String>, host: String, connectTimeoutMs: Int, readTimeoutMs: Int) {
        AppLog.logDebug(TAG, "queryCUUID")
        // The builder takes the read timeout before the connect timeout, the reverse of this
        // method's parameters, so the arguments are swapped here to match. Passing true registers
        // the shared interceptor list for this host.
        val builder = HwServiceBuilder(ctx, host, readTimeoutMs.toLong(), connectTimeoutMs.toLong(), true)
        val apiService = builder.createService() as HwApiService
        apiService.queryCUUID().enqueue(object : PairingFlagCallback(ctx) {
            override fun onError(e: Exception) {
                super.onError(e)
                AppLog.logDebugWithThrowable(TAG, "queryCUUID: response exception: ", e)
                resListener.onError(e)
            }

            override fun onJsonResponse(response: JSONObject) {
                super.onJsonResponse(response)
                if (!CircleResponseParser2.isSuccessResponse(response)) {
                    resListener.onError(Exception(CircleResponseParser2.parseErrorMessage(response)))
                    return
                }
                val cuuid = CircleResponseParser2.parseCuuid(response)
                AppLog.logDebug(TAG, "queryCUUID: $cuuid")
                // validate CUUID format; a mismatch is treated as an error
                if (Validation.isValidCuuid(cuuid)) {
                    resListener.onSuccess(cuuid)
                } else {
                    resListener.onError(Exception("Error parsing cuuid"))
                }
            }
        })
    }

    /**
     * Queries the firmware version and checks the firmware model.
     */
    @JvmStatic
    fun queryVersion(ctx: Context, resListener: AsyncCallback<String>, host: String, token: String) {
        AppLog.logDebug(TAG, "queryVersion")
        val builder = HwServiceBuilder(ctx, host, cacheEnabled = true)
        val apiService = builder.createService() as HwApiService
        apiService.queryVersion(token).enqueue(object : PairingFlagCallback(ctx) {
            override fun onError(e: Exception) {
                super.onError(e)
                AppLog.logDebugWithThrowable(TAG, "queryVersion: response exception: ", e)
                resListener.onError(e)
            }

            override fun onJsonResponse(response: JSONObject) {
                super.onJsonResponse(response)
                if (!CircleResponseParser2.isSuccessResponse(response)) {
                    resListener.onError(Exception(CircleResponseParser2.parseErrorMessage(response)))
                    return
                }

                // check fw version
                val fwVersion = CircleResponseParser2.parseFirmwareVersion(response)
                AppLog.logDebug(TAG, "queryVersion fw version: $fwVersion")
                // The version check runs before the model check, so a reply that fails both is
                // reported with code 5, never 6.
                if (CircleValidation.isVersion2Ssid(fwVersion)) {
                    // incorrectly associated to legacy Circle network
                    AppLog.logDebug(TAG, "queryVersion found legacy circle")
                    resListener.onError(ErrorCodeException(5))
                    return
                }

                // check fw model
                val fwModel = CircleResponseParser2.parseHardwareModel(response)
                AppLog.logDebug(TAG, "queryVersion fw model: $fwModel")
                if (!HwActions.isV2Hw(fwModel)) {
                    Logger.log(TAG, "queryVersion found incorrect model")
                    resListener.onError(ErrorCodeException(6))
                    return
                }
                resListener.onSuccess(fwVersion)
            }
        })
    }

    /**
     * Queries the device's WiFi status.
     */
    @JvmStatic
    fun queryWiFi(ctx: Context, resListener: AsyncCallback<String>, host: String, token: String?) {
        AppLog.logDebug(TAG, "queryWiFi")
        // A 1000 ms read timeout and a 3000 ms connect timeout, with cacheEnabled false, so any
        // interceptor entry for this host is removed from the shared map.
        val builder = HwServiceBuilder(ctx, host, 1000, 3000, false)
        val apiService = builder.createService() as HwApiService
        apiService.queryWifi(token).enqueue(object : PairingFlagCallback(ctx) {
            override fun onError(e: Exception) {
                super.onError(e)
                AppLog.logDebugWithThrowable(TAG, "queryWiFi: response exception: ", e)
                resListener.onError(e)
            }

            override fun onJsonResponse(response: JSONObject) {
                super.onJsonResponse(response)
                if (!CircleResponseParser2.isSuccessResponse(response)) {
                    resListener.onError(Exception(CircleResponseParser2.parseErrorMessage(response)))
                    return
                }
                val wifiStatus = CircleResponseParser2.parseWifiStatus(response)
                AppLog.logDebug(TAG, "queryWiFi wifi status: $wifiStatus")
                resListener.onSuccess(wifiStatus)
            }
        })
    }

    /**
     * Locates the Circle on the network, stores its address and the current SSID, then reports the virtual device.
     */
    @JvmStatic
    fun reportVirtualDevice(ctx: Context, resListener: AsyncCallback<String>) {
        val db = CircleDatabase2.getDatabase(ctx)

        // persist timestamp for reporting time
        val nowMs = System.currentTimeMillis()
        // The timestamp is stored before the ping starts, so it is saved even when the ping fails
        // and nothing is reported.
        val reportingTimeStamp = nowMs.toString()
        db.storeValue("lastReportingTime", reportingTimeStamp)
        AppLog.logDebug(TAG, "reportVirtualDevice saving timestamp: $nowMs")

        val broadcastPinger = BroadcastPinger()
        broadcastPinger.pingNetwork("blue", object : BroadcastPinger.PingCallback {
            override fun onSuccess(circleHost: String) {
                // store circle ip
                CircleMediaDatabase.get(ctx).storeValue("circleIpAddr", circleHost)
                AppLog.logDebug(TAG, "reportVirtualDevice: pingPong onSuccess storing circleip: $circleHost")
                // store ssid
                val ssid = DeviceHelper.getCurrentSsid(ctx)
                db.storeValue("ssid", ssid)
                AppLog.logDebug(TAG, "reportVirtualDevice: pingPong onSuccess storing ssid: $ssid")
                AppLog.logDebug(TAG, "reportVirtualDevice: pingPong calling reportVirtualDevice")
                reportVirtualDeviceHelper(ctx, resListener)
            }

            override fun onError(e: Exception) {
                AppLog.logDebug(TAG, "reportVirtualDevice ping pong failed")
                // On a failed ping nothing except the timestamp is stored and no report request is
                // sent.
                resListener.onError(e)
            }
        })
    }

    /**
     * Reads the stored token and device id, using an empty string for either when it is absent,
     * and enqueues the report with ReportVirtualDeviceCallback, which receives both the listener
     * and the database.
     */
    private fun reportVirtualDeviceHelper(context: Context, listener: AsyncCallback<String>) {
        val db = CircleDatabase2.getDatabase(context)
        val vcToken = db.getValue("vcToken") ?: ""
        var deviceId = db.getValue("deviceId") ?: ""
        // Only an id that passes the CUUID check is reformatted with formatMacAddress; any other
        // stored id is sent unchanged.
        if (Validation.isValidCuuid(deviceId)) {
            deviceId = DeviceHelper.formatMacAddress(deviceId)
        }
        val builder = HwServiceBuilder(context)
        val apiService = builder.createService() as HwApiService
        val call = apiService.queryVirtualReport(deviceId, vcToken)
        call.enqueue(ReportVirtualDeviceCallback(listener, db))
    }

    /**
     * Starts a scan for local WiFi networks.
     */
    @JvmStatic
    fun scanWiFiNetworks(ctx: Context, resListener: AsyncCallback<Boolean>, host: String, token: String) {
        AppLog.logDebug(TAG, "scanWiFiNetworks")
        val builder = HwServiceBuilder(ctx, host)
        val apiService = builder.createService() as HwApiService
        val call = apiService.startScan(token)
        val db = CircleMediaDatabase.get(ctx)
        call.enqueue(object : PairingFlagCallback(ctx) {
            // Keeps a running count of failed scans in CircleMediaDatabase. A missing value counts
            // as 0, so the first failure stores "1"; a stored value that is not a number throws
            // NumberFormatException, which is logged and leaves the stored value unchanged.
            private fun incrementScanFailCount() {
                // increment scanWiFi fail count debug value
                val storedFailCount = db.getValue("debugHWOBScanFailCount")
                try {
                    var scanFailCount = storedFailCount?.toInt() ?: 0
                    scanFailCount++
                    db.storeValue("debugHWOBScanFailCount", scanFailCount.toString())
                } catch (e: NumberFormatException) {
                    AppLog.logWarningWithThrowable(TAG, "", e)
                }
            }

            override fun onError(e: Exception) {
                super.onError(e)
                AppLog.logDebugWithThrowable(TAG, "scanWiFiNetworks: response exception: ", e)
                incrementScanFailCount()
                resListener.onError(e)
            }

            override fun onJsonResponse(response: JSONObject) {
                super.onJsonResponse(response)
                if (!CircleResponseParser2.isSuccessResponse(response)) {
                    // Both a transport error and a non-success reply increase the count before the
                    // listener is told.
                    incrementScanFailCount()
                    resListener.onError(Exception(CircleResponseParser2.parseErrorMessage(response)))
                    return
                }
                // The parsed scan is not kept here; the listener only learns that the scan request
                // succeeded.
                CircleResponseParser2.parseWifiScan(response)
                resListener.onSuccess(true)
            }
        })
    }

    /**
     * Updates the device's WiFi settings.
     */
    @JvmStatic
    fun updateWiFi(ctx: Context, resListener: AsyncCallback<Boolean>, ssid: String, password: String, host: String, token: String) {
        AppLog.logDebug(TAG, "updateWiFi")
        // Uses 1000 ms for both the read and connect timeouts.
        val builder = HwServiceBuilder(ctx, host, 1000, 1000)
        val apiService = builder.createService() as HwApiService
        apiService.updateWiFi(
            ssid,
            password,
            token = token
        ).enqueue(object : PairingFlagCallback(ctx) {
            override fun onError(e: Exception) {
                super.onError(e)
                AppLog.logDebugWithThrowable(TAG, "updateWiFi: response exception: ", e)
                resListener.onError(e)
            }

            override fun onJsonResponse(response: JSONObject) {
                super.onJsonResponse(response)
                if (!CircleResponseParser2.isSuccessResponse(response)) {
                    // A non-success reply is reported as onSuccess(false) rather than onError, so
                    // callers must check the Boolean; only transport errors reach onError.
                    resListener.onSuccess(false)
                    return
                }
                resListener.onSuccess(true)
            }
        })
    }

    // ==============================================
    // workflow testing
    // ==============================================
    fun compatStart(ctx: Context, resListener: AsyncCallback<String>, host: String, token: String) {
        AppLog.logDebug(TAG, "Compat Test compatStart")
        val builder = HwServiceBuilder(ctx, host, cacheEnabled = true)
        (builder.createService() as HwApiService).compatStart(token = token)
            .enqueue(CompatStartCallback(ctx, resListener))
    }

    fun compatStop(ctx: Context, resListener: AsyncCallback<String>, host: String, token: String) {
        AppLog.logDebug(TAG, "Compat Test compatStop")
        val builder = HwServiceBuilder(ctx, host, cacheEnabled = true)
        val call = (builder.createService() as HwApiService).stopCompatibilityTest(token)
        call.enqueue(CompatStopCallback(ctx, resListener))
    }

    fun enableDebug(ctx: Context, enable: Boolean, resListener: AsyncCallback<Boolean>) {
        // The single-argument builder uses the stored "circleIpAddr" or the fallback address, the
        // 15000 ms defaults and cacheEnabled false.
        val apiService = HwServiceBuilder(ctx).createService() as HwApiService
        val call = if (enable) apiService.enableDebug() else apiService.disableDebug()
        call.enqueue(EnableDebugCallback(ctx, enable, resListener))
    }

    /**
     * Holds the host, timeouts and interceptor registration for one HwApiService. The primary
     * constructor takes its host from the stored address, and the secondary constructor replaces
     * it with an explicit host.
     */
    class HwServiceBuilder(ctx: Context) :
        ServiceFactory<HwApiService>(HwApiService::class.java, ctx) {
        private var readTimeoutMs: Long = 15000L
        private var connectTimeoutMs: Long = 15000L
        private var cacheEnabled: Boolean = false

        /**
         * Runs after the three fields above are initialised, so cacheEnabled is still false here
         * and registerService removes any entry for the stored host. The secondary constructor
         * then registers again under its own host and flag.
         */
        init {
            val circleHost =
                CircleMediaDatabase.get(context).getValue("circleIpAddr")
            // When no address is stored, the "circle.hw.address" system property is used, with the
            // fixed literal as its default.
            this.host = circleHost ?: System.getProperty("circle.hw.address", "10.123.234.1")
            registerService(this.host)
        }

        constructor(
            ctx: Context,
            host: String,
            readTimeoutMs: Long = 15000L,
            connectTimeoutMs: Long = 15000L,
            cacheEnabled: Boolean = false
        ) : this(ctx) {
            this.host = host
            this.readTimeoutMs = readTimeoutMs
            this.connectTimeoutMs = connectTimeoutMs
            this.cacheEnabled = cacheEnabled
            registerService(this.host)
        }

        /**
         * Every request built by this class goes to https on port 4567 of the current host, with
         * no path.
         */
        override fun buildUrl(): HttpUrl {
                return HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .port(4567)
                    .build()
            }

        /**
         * Builds an SSL context around DelegatingTrustManager, puts it and the default hostname
         * verifier on the client and applies this builder's timeouts in milliseconds. If super
         * returns null, a fresh builder comes from RetrofitUtils. If any step throws, the plain
         * super result is returned, which lacks these socket settings and timeouts.
         */
        override fun configureClient(builder: OkHttpClient.Builder?): OkHttpClient.Builder? {
            try {
                // The platform's trust manager, which logs a refused certificate
                val trustManager = DelegatingTrustManager()
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                val sslSocketFactory = sslContext.socketFactory
                val updatedBuilder = super.configureClient(builder) ?: RetrofitUtils.newClientBuilder()
                updatedBuilder.sslSocketFactory(sslSocketFactory, trustManager)
                updatedBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                updatedBuilder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                return updatedBuilder
            } catch (e: Exception) {
                return super.configureClient(builder)
            }
        }

        /**
         * Changes the static map shared by every builder, so the latest builder for a host decides
         * whether that host has interceptors. A queryWiFi call after queryCUUID on the same host
         * removes the entry queryCUUID added.
         */
        fun registerService(host: String?) {
            if (cacheEnabled) {
                ServiceFactory.hostInterceptors[host] = interceptors
            } else {
                ServiceFactory.hostInterceptors.remove(host)
            }
        }

        companion object {
            /**
             * Built once in the companion object, so every host registered with cacheEnabled true
             * shares this one ErrorRateBreaker instance.
             */
            private val interceptors: List<LifecycleComponent> = arrayListOf<LifecycleComponent>(
                ErrorRateBreaker(),
            )
        }
    }
}
