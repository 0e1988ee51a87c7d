/*
 * Keeps single instances of broadcast receivers and a Wi-Fi network callback, and registers them
 * on demand for screen, connectivity, USB, time zone, power and package events. Each register
 * method first unregisters its receiver and treats IllegalArgumentException as "not registered".
 * It then registers the receiver again, so repeated calls leave one registration instead of
 * stacking them. Methods that take bEnabled work as toggles: false only unregisters. The receivers
 * hand events to WatchdogHelper, CheckInRestartReceiver and ConnectivityEventReceiver.
 */
package com.telleria.circlehome.logic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telleria.circlehome.hw.net.CompatibilityTransport
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circlego.logic.CheckInRestartReceiver
import com.tornevan.circlego.logic.TimeZoneReceiver
import com.tornevan.circlego.logic.WatchdogHelper
import com.tornevan.circlego.net.ConnectivityEventReceiver
import app.control.AsyncCallback

object ReceiverRegistry {
    @JvmStatic
    val TAG: String = ReceiverRegistry::class.java.canonicalName!!

    /**
     * Any USB_STATE broadcast turns the watchdog on; the intent's contents are not read.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            WatchdogHelper.setWatchdogEnabled(ctx, true)
        }
    }

    /**
     * The same checkInRestartReceiver ends up registered three times: once on the local manager
     * and twice on ctx, with separate power and package filters.
     */
    @JvmStatic
    fun registerCheckInRestartReceiver(ctx: Context) {
        // Through LocalBroadcastManager this receiver only gets intents broadcast through that
        // same manager in this process; power and package broadcasts are registered on ctx below.
        val helper = LocalBroadcastManager.getInstance(ctx)
        try {
            // Removing the old local registration first keeps repeated calls from adding a
            // duplicate one.
            helper.unregisterReceiver(checkInRestartReceiver)
        } catch (e: IllegalArgumentException) {
            AppLog.logDebug(TAG, "registerCheckInRestartReceiver: not registered")
        }
        val filter = IntentFilter()
        // The reconnect action and MY_PACKAGE_REPLACED appear only in this local filter, not in
        // either ctx filter below.
        filter.addAction("com.tornevan.circlego.ACTION_RECONNECTVPN")
        filter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED)
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        helper.registerReceiver(checkInRestartReceiver, filter)
        try {
            // The ctx-side unregister removes both earlier ctx registrations, so the two filters
            // below are added fresh each time.
            ctx.unregisterReceiver(checkInRestartReceiver)
        } catch (e: IllegalArgumentException) {
            AppLog.logDebug(TAG, "registerCheckInRestartReceiver: not registered")
        }
        val powerFilter = IntentFilter()
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        ctx.registerReceiver(checkInRestartReceiver, powerFilter)
        val packageFilter = IntentFilter()
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package")
        ctx.registerReceiver(checkInRestartReceiver, packageFilter)
        AppLog.logDebug(TAG, "registerCheckInRestartReceiver")
    }

    /**
     * Built once on the first registerNetworkCallback and reused, so later calls can unregister
     * the same object.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            AppLog.logDebug(TAG, "registerScreenEventReceiver action=$action")
            // SCREEN_OFF is in the filter but is only logged; only SCREEN_ON schedules the
            // watchdog.
            if (Intent.ACTION_SCREEN_ON == action) {
                WatchdogHelper.scheduleWatchdog(
                    context,
                    true,
                    240L,
                    true
                )
            }
        }
    }

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            AppLog.logDebug(TAG, "registerConnectivityReceiver action=$action")
            // Every matching intent, here only CONNECTIVITY_ACTION, is passed on unchanged.
            ConnectivityEventReceiver.handleEvent(context, intent)
        }
    }

    /**
     * Held as single instances so each unregister call can find the registration made earlier.
     */
    private val timeZoneReceiver = TimeZoneReceiver()
    private val checkInRestartReceiver = CheckInRestartReceiver()

    @JvmStatic
    fun registerConnectivityEventReceiver(ctx: Context, bEnabled: Boolean) {
        // Below API 26 the method does nothing at all, not even unregistering, whatever bEnabled
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppLog.logDebug(TAG, "registerConnectivityEventReceiver $bEnabled")
            try {
                ctx.unregisterReceiver(connectivityReceiver)
            } catch (e: IllegalArgumentException) {
                AppLog.logDebug(TAG, "registerConnectivityEventReceiver: not registered")
            }
            if (bEnabled) {
                val filter = IntentFilter()
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                ctx.registerReceiver(connectivityReceiver, filter)
                AppLog.logDebug(TAG, "registerConnectivityEventReceiver: registered")
            }
        }
    }

    @JvmStatic
    fun registerNetworkCallback(ctx: Context) {
        AppLog.logDebug(TAG, "registerNetworkCallback")
        val manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder()
        // Only Wi-Fi transports match the request, so other networks becoming available do not
        // trigger onAvailable.
        request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        if (networkCallback == null) {
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                // The callback captures the ctx of the first call, because it is built only once;
                // later calls with another context keep using that first one.
                override fun onAvailable(network: Network) {
                    AppLog.logDebug(TAG, "registerNetworkCallback: onAvailable: reportVirtualDevice")
                    // Each available Wi-Fi network triggers one report; success and failure are
                    // both only logged.
                    CompatibilityTransport.reportVirtualDevice(ctx, object :
                        AsyncCallback<String>() {
                            override fun onError(ex: Throwable) {
                                AppLog.logDebug(
                                    TAG,
                                    "registerNetworkCallback: reportVirtualDevice: onFailure: " + ex.message
                                )
                            }

                            override fun onSuccess(result: String?) {
                                AppLog.logDebug(
                                    TAG, "registerNetworkCallback: reportVirtualDevice: onSuccess: $result"
                                )
                            }
                        })
                }
            }
        }
        try {
            // The first call always lands in the catch, because the callback has not yet been
            // registered.
            manager.unregisterNetworkCallback(networkCallback!!)
        } catch (e: IllegalArgumentException) {
            AppLog.logDebug(TAG, "registerNetworkCallback: not registered")
        }
        try {
            // A SecurityException, such as one for a missing ACCESS_NETWORK_STATE permission, is
            // logged as a warning and leaves the callback unregistered.
            manager.registerNetworkCallback(request.build(), networkCallback!!)
        } catch (e: SecurityException) {
            AppLog.logWarningWithThrowable(TAG,
                "registerNetworkCallback: " + e.message,
                e)
        }
    }

    @JvmStatic
    fun registerScreenEventReceiver(ctx: Context, bEnabled: Boolean) {
        AppLog.logDebug(TAG, "registerScreenEventReceiver")
        AppLog.logDebug(TAG, "registerScreenEventReceiver $bEnabled")
        try {
            ctx.unregisterReceiver(screenReceiver)
        } catch (e: IllegalArgumentException) {
            AppLog.logDebug(TAG, "registerScreenEventReceiver: not registered")
        }
        // Passing false stops after the unregister, so the receiver stays off.
        if (bEnabled) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            ctx.registerReceiver(screenReceiver, filter)
            AppLog.logDebug(TAG, "registerScreenEventReceiver: registered")
        }
    }

    @JvmStatic
    fun registerTimeZoneEventReceiver(ctx: Context) {
        try {
            ctx.unregisterReceiver(timeZoneReceiver)
        } catch (e: IllegalArgumentException) {
            AppLog.logDebug(TAG, "registerTimeZoneEventReceiver: not registered")
        }
        // Unlike the toggle methods, this always re-registers; nothing here turns the time zone
        // receiver off.
        val filter: IntentFilter = IntentFilter(Intent.ACTION_TIMEZONE_CHANGED)
        ctx.registerReceiver(timeZoneReceiver, filter)
    }

    @JvmStatic
    fun registerUSBReceiver(ctx: Context, bEnabled: Boolean) {
        AppLog.logDebug(TAG, "registerUSBReceiver $bEnabled")
        try {
            ctx.unregisterReceiver(usbReceiver)
        } catch (e: IllegalArgumentException) {
            AppLog.logDebug(TAG, "registerUSBReceiver: not registered")
        }
        if (bEnabled) {
            val filter = IntentFilter()
            // The USB action is matched by its literal string.
            filter.addAction("android.hardware.usb.action.USB_STATE")
            ctx.registerReceiver(usbReceiver, filter)
            AppLog.logDebug(TAG, "registerUSBReceiver: registered")
        }
    }
}
