/*
 * Static networking helpers that prefer a network type for the whole process, build user-agent
 * strings, JSON request bodies and OkHttp builders, and trigger data refreshes. bindNetwork shares
 * one process-wide NetworkPreferenceCallback, created lazily by getNetworkCallback, and always
 * unregisters it before deciding whether to register it again or clear the process binding. The
 * refresh methods funnel into doAsyncRefresh, which queries through CircleMediator only when an
 * admin token is present and forwards successes, never failures, to the caller's callback.
 */
package com.telleria.circlehome.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.provider.Settings;

import app.network.NetworkUtils;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.utils.AdminAuthChecker;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.MapLogger;
import com.telleria.circlehome.utils.SubscriptionTrialUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class NetworkHelper extends NetworkUtils {
    private static volatile NetworkPreferenceCallback callback;
    private final static String logTag = "com.telleria.circlehome.net.l";

    public NetworkHelper() {}

    /**
     * Neither array may be null, though either may be empty, as bindWifi passes no capabilities.
     */
    public static void bindNetwork(Context context, boolean alwaysPreferNetworks, int[] capabilities,
                            int[] transports) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        for (int capability : capabilities) {
            builder.addCapability(capability);
        }
        for (int transport : transports) {
            builder.addTransportType(transport);
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            AppLog.logWarning(logTag, "connectivity service null");
            return;
        }

        NetworkPreferenceCallback callback = getNetworkCallback(context);
        // Unregistering first keeps the shared callback from being registered twice, which
        // ConnectivityManager rejects. It also lets a call with alwaysPreferNetworks false drop
        // any earlier preference.
        unregisterCallback(connectivityManager, callback);

        if (!alwaysPreferNetworks) {
            // Passing null clears any network the process was bound to, so traffic goes back to
            // the system default.
            boolean unbind = connectivityManager.bindProcessToNetwork(null);
            AppLog.logVerbose(logTag, "alwaysPreferNetworks bindProcessToNetwork unbinding: " +
                    unbind);
        } else {
            connectivityManager.registerNetworkCallback(builder.build(), callback);
        }
    }

    public static void bindWifi(Context context, boolean alwaysPreferWifi) {
        int[] capabilities = {};
        int[] transports = {NetworkCapabilities.TRANSPORT_WIFI};
        bindNetwork(context, alwaysPreferWifi, capabilities, transports);
    }

    public static String bearerHeader(String token) { return "Bearer " + token; }

    public static String mapToJson(Map<String, ?> map) {
        // A null map yields a null string rather than an empty JSON object.
        if (map == null) { return null; }

        MapLogger.logMap(map);
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    public static String userAgent(Context context) {
        AdminAuthChecker adminAuthChecker = new AdminAuthChecker();
        String version = CircleUtils.getAppVersion(context);
        // Any device that does not pass the admin check is labeled Kid.
        String who = adminAuthChecker.isAdminAuth(context) ? "Admin" : "Kid";
        String brand = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String systemVersion = "Android " + Build.VERSION.RELEASE;

        String deviceTypeHelper;
        // The checks run in order, so an ARC device gets its label even when subscriptions are
        // disabled; Phone is the fallback.
        if (CircleUtils.isChromeOsArcDevice(context)) {
            deviceTypeHelper = "Chromebook";
        } else if (SubscriptionTrialUtils.isSubscriptionDisabled()){
            deviceTypeHelper = "Kindle";
        } else {
            deviceTypeHelper = "Phone";
        }

        // Locale.US keeps the numeric field in ASCII digits. The fields are joined as name/version
        // and a build number, then role, manufacturer, model, OS release and device label,
        // separated by pipes.
        return String.format(Locale.US, "%s/%s %d | %s | %s | %s | %s | %s",
                "Circle-Android",
                version,
                171054593,
                who,
                brand,
                model,
                systemVersion,
                deviceTypeHelper);
    }

    public static void doAsyncRefresh(Context context, final ResultCallback resultCallback,
                                      boolean invalidateCache, boolean foreground) {
        AppLog.logDebug(logTag, "doAsyncRefresh invalidateCache=" + invalidateCache
                + ", foreground=" + foreground);
        // Without an admin token no query is made and resultCallback is never called.
        if (CircleUtils.hasAdminToken(context)) {
            CircleMediator.queryAllAsync(
                    context,
                    new ResultCallback() {
                        @Override
                        public void onFailure(String errStr) {
                            // Failures are only logged; the caller's callback hears nothing.
                            AppLog.logWarning(logTag, "doAsyncRefresh queryAll onFailure "
                                    + errStr);
                        }

                        @Override
                        public void onSuccess(String jsonStr) {
                            AppLog.logDebug(logTag, "doAsyncRefresh queryAll onSuccess "
                                    + jsonStr);
                            resultCallback.onSuccess(jsonStr);
                        }
                    },
                    invalidateCache);
        }
        if (!foreground) {
            onBackgroundRefresh(context);
        }
    }

    public static void onBackgroundRefresh(Context context) {
    }

    public static void refresh(Context context) {
        refreshWithCallback(context, null);
    }

    /**
     * Always runs a background refresh that keeps the cache. resultCallback may be null, in which
     * case a success is only logged.
     */
    public static void refreshWithCallback(Context context,
                                           final ResultCallback resultCallback) {
        doAsyncRefresh(context, new ResultCallback() {
            @Override
            public void onFailure(String errStr) {
                AppLog.logWarning(logTag, "onFailure bg refresh " + errStr);
            }

            @Override
            public void onSuccess(String jsonStr) {
                AppLog.logDebug(logTag, "onSuccess bg refresh " + jsonStr);
                if (resultCallback != null) {
                    resultCallback.onSuccess(jsonStr);
                }
            }
        }, false, false);
    }

    public static OkHttpClient.Builder newClientBuilder() {
        // 3000 ms to connect, 1000 ms to read.
        return createClientBuilder(3000, 1000);
    }

    public static RequestBody jsonRequestBody(Map<String, ?> map) {
        MediaType JSON = MediaType.parse("application/json");
        // The body text comes from mapToJson, so the map is also logged.
        return RequestBody.create(JSON, mapToJson(map));
    }

    private static NetworkPreferenceCallback getNetworkCallback(Context context) {
        // Double-checked locking on the volatile field creates a single callback for the process.
        if (callback == null) {
            synchronized (NetworkHelper.class) {
                if (callback == null) {
                    callback = new NetworkPreferenceCallback(context);
                }
            }
        }

        // Runs on every call, so the callback holds the context of the latest caller, not the
        // first.
        callback.setContext(context);
        return callback;
    }

    public static OkHttpClient.Builder createClientBuilder(long connectTimeout, long readTimeout) {
        // Both timeouts are in milliseconds and are layered on the builder from RetrofitUtils.
        return RetrofitUtils.newClientBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS);
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(
                context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private static void unregisterCallback(ConnectivityManager connectivityManager,
                                          NetworkPreferenceCallback callback) {
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException e) {
            AppLog.logDebug(logTag, "unregisterNetworkCallbackHelper");
        }
    }
}
