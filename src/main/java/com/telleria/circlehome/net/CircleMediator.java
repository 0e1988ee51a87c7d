/*
 * Sends the app's account, device, hardware, profile and switch requests and routes each reply to
 * the caller's ResultCallback or AsyncCallback. Most methods build a Retrofit call on a CircleApi
 * made by VccClient and enqueue it; a few run it on the calling thread through executeSync or
 * dispatchRequest, which feed the same AuthAwareCallback by calling its Retrofit onResponse or
 * onFailure directly. Most handlers first test the reply with
 * CircleResponseParser2.isSuccessOrCode and the HTTP status, and report parseErrorMessage on
 * failure. On success many of them update shared state in CacheMediator, in the profile or device
 * objects passed in, or in CircleMediaDatabase. Some handlers start further requests, as in
 * replacePlatformSwitch and handleQueryAllResponse, and the heartbeat throttles itself with one
 * static timestamp.
 */
package com.telleria.circlehome.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.analytics.AppEventLogger;
import app.api.CircleApi;
import app.control.AsyncCallback;
import app.control.AsyncTaskPool;
import app.control.LatestOnlyExecutor;
import app.devicedata.DeviceListData;
import app.profile.AddCustomSwitchCallback;
import app.profilephoto.ProfilePhotoQuery;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.db.CircleDatabase;
import com.telleria.circlehome.filter.model.CustomSwitch;
import com.telleria.circlehome.filter.repositories.FilterRepository;
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository;
import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.model.OverallCircleStatus;
import com.telleria.circlehome.model.Profile;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.repositories.BedTimeRepository;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.core.net.HttpCommand;
import com.tornevan.core.util.Validation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Class that acts as a Mediator between the Commands and
 * the responses. Manages any required post effect updates and
 * synchronizations.
 */
public class CircleMediator {

    public static final String LOG_TAG = CircleMediator.class.getName();

    /**
     * Shared by every caller in the process and starting at 0, so the first heartbeat after launch
     * always passes the throttle check; each later one is measured against the last request that
     * was sent.
     */
    private static long lastHeartbeatTime = 0;
    /**
     * Sends an overall-status query at most once per 30 seconds and passes the parsed
     * OverallCircleStatus to the callback through setData before calling onSuccess("true").
     */
    public static void sendHeartbeat(final Context context, final ResultCallback callback) {

        AppLog.logDebug(LOG_TAG, "heartbeat");

        String uid = AdminAuthInfo.getToken(context);
        // Without an admin token no request is made and the callback hears of it at once, unlike
        // the throttled case below.
        if ((uid == null) || (uid.isEmpty())) {
            callback.onFailure("heartbeat null/empty token");
            return;
        }

        int heartbeatThresholdMs = 30000;
        long thisTime = System.currentTimeMillis();
        // Example: a heartbeat at 100000 ms sets the mark, and one at 120000 ms sees a 20000 ms
        // gap, below 30000, so it returns without calling the callback at all; callers must not
        // wait for an answer.
        if (thisTime - lastHeartbeatTime < heartbeatThresholdMs) {
            AppLog.logDebug(LOG_TAG, "heartbeat too soon. threshold=" + heartbeatThresholdMs);
            return;
        }

        // The mark is set before the request goes out, so a heartbeat that later fails still
        // blocks the next one for the full 30 seconds.
        lastHeartbeatTime = thisTime;

        // A fresh LatestOnlyExecutor and client builder are made for each heartbeat and handed to
        // createCommand instead of going through createApi.
        LatestOnlyExecutor executor = new LatestOnlyExecutor();
        OkHttpClient.Builder builder = NetworkHelper.newClientBuilder();

        CircleApi api = (CircleApi) new VccClient(context).createCommand(builder, executor);

        Call<ResponseBody> call = api.queryOverall();

        // AuthAwareCallback splits the outcome into onError for failures and onJsonResponse for
        // parsed replies, with getStatusCode giving the HTTP status for the success check.
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "heartbeat response exception: ", e);
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                AppLog.logDebug(LOG_TAG, "heartbeat response " + response);
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    return;
                }

                // Parsing needs the context; setData must come before onSuccess so the receiver
                // can read the status inside onSuccess.
                OverallCircleStatus status = CircleResponseParser2.parseDeviceStatus(response, context);
                callback.setData(status);
                callback.onSuccess("true");

            }
        });

    }


    /**
     * Same as loadDevicesOptionalCache with the device cache refresh turned on.
     */
    public static void loadDevices(final Context context, final ResultCallback resultCallback) {
        loadDevicesOptionalCache(context, resultCallback, true);
    }

    /**
     * Queries the device list and, on success, passes the whole JSON reply as a string, so callers
     * such as queryDevicesForActivity parse it again.
     */
    public static void loadDevicesOptionalCache(
        final Context context,
        final ResultCallback callback,
        final boolean updateCache
    ) {
        AppLog.logDebug(LOG_TAG, "loadDevices front loading device list");

        final CircleApi api = createApi(context);

        api.queryDevices().enqueue(new AuthAwareCallback(context) {

            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "query devices response exception: ", e);
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                boolean success = CircleResponseParser2.isSuccessOrCode(response, getStatusCode());

                AppLog.logDebug(LOG_TAG, "loadDevices: response: " + response.toString());

                if (!success) {
                    String errorMsg = CircleResponseParser2.parseErrorMessage(response);
                    callback.onFailure(errorMsg);
                    return;
                }

                // With updateCache false the reply only reaches the callback and the device cache
                // stays as it was.
                if (updateCache) {
                    CircleResponseParser2.loadDeviceCache(response, context);
                }

                callback.onSuccess(response.toString());
            }
        });
    }

    /**
     * Sets one device to "Pause" or "Filter" mode. executeSync blocks the calling thread until the
     * server answers, so this must run off the main thread; the callback may be null.
     */
    public static void pauseDevice(
        final Context context,
        final DeviceInfo device,
        final boolean paused,
        final ResultCallback callback
    ) {
        AppLog.logDebug(LOG_TAG, "pauseDevice paused=" + paused);
        final CircleApi api = createApi(context);

        String deviceUid = device.getUid();

        // true maps to "Pause" and false to "Filter"; pauseOverall, pauseUser and
        // buildUserModeRequest use the same pair.
        String mode = paused ? "Pause" : "Filter";

        Call<ResponseBody> call = api.updateDeviceMode(deviceUid, mode);

        executeSync(call, new AuthAwareCallback(context) {

            @Override
            public void onError(Exception ex) {
                AppLog.logDebugWithThrowable(LOG_TAG, "update device mode response exception: ", ex);
                if (callback != null) {
                    callback.onFailure(ex.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (callback != null) {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }
                // The callback hears of success before the device object and its owner's cached
                // copy take the new mode, so code inside onSuccess still sees the old mode on the
                // device.
                if (callback != null) {
                    callback.onSuccess("true");
                }
                device.setMode(paused ? "Pause" : "Filter");

                // CacheMediator finds the profile that owns the device and refreshes its cached
                // entry from the updated object.
                CacheMediator.getInstance().getDeviceOwner(device).updateCachedDevice(device);
                if (paused) {
                    AppEventLogger.INSTANCE.trackPauseOverallSuccess(context);
                }

            }
        });
    }


    /**
     * Switches the whole network between pause and filter mode. The enqueued call is returned so
     * the caller can cancel it or check on it.
     */
    public static Call pauseOverall(
        final Context context,
        final boolean paused,
        final ResultCallback callback
    ) {

        AppLog.logDebug(LOG_TAG, "pauseOverall paused=" + paused);

        OkHttpClient.Builder builder = NetworkHelper.newClientBuilder();
        // Uses createServiceWithClient with a fresh builder rather than the shared createApi path.
        CircleApi api = (CircleApi) new VccClient(context).createServiceWithClient(builder);

        String mode = paused ? "Pause" : "Filter";

        Call<ResponseBody> call = api.updateOverallMode(mode);

        AppLog.logDebug(LOG_TAG, "pauseOverall executing");

        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "update overall mode response exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                boolean success = CircleResponseParser2.isSuccessOrCode(response, getStatusCode());
                AppLog.logDebug(LOG_TAG, "handleResponse " + response.toString() + ", success=" + success);

                if (!success) {
                    if (callback != null) {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }


                if (callback != null) {
                    callback.onSuccess("true");
                }

                if (paused) {
                    AppEventLogger.INSTANCE.trackPauseOverallSuccess(context);
                }

                // The cached overall status only changes after a success, so a failed request
                // leaves the local mode untouched.
                CacheMediator.getInstance().getCachedOverallStatus().setMode(paused ? "Pause" : "Filter", context);

            }
        });

        return call;

    }

    /**
     * Pauses or resumes one profile with a request built by buildUserModeRequest and run on the
     * calling thread; unlike pauseDevice, every path here calls the callback without a null check,
     * so it must be non-null.
     */
    public static void pauseUser(
        final Context context,
        final CircleProfile profile,
        final boolean paused,
        final ResultCallback callback
    ) {
        AppLog.logDebug(LOG_TAG, "pauseUser paused=" + paused);

        Call<ResponseBody> call = buildUserModeRequest(context, profile, paused);

        executeSync(call, new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "update user mode response exception: ", e);
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    return;
                }

                callback.onSuccess("true");

                // The profile's mode changes only after onSuccess has already run.
                profile.setMode(paused ? "Pause" : "Filter", context);

                if (paused) {
                    AppEventLogger.INSTANCE.trackPauseOverallSuccess(context);
                }
            }
        });
    }

    /**
     * Fetches the full account state in one request; all parsing and follow-up loading happen in
     * handleQueryAllResponse.
     */
    public static void queryAllAsync(final Context context,
        final ResultCallback resultCallback, final boolean invalidateCache
    ) {
        AppLog.logDebug(LOG_TAG, "queryAllAsync");
        AppLog.logDebug(LOG_TAG, "queryAllAsync invalidatecache: " + invalidateCache);
        LatestOnlyExecutor executor = new LatestOnlyExecutor();
        OkHttpClient.Builder builder = null;
        CircleApi api = (CircleApi) new VccClient(context).createCommand(builder, executor);

        Call<ResponseBody> call = api.queryAll();

        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onJsonResponse(JSONObject response) {
                // The HTTP status is passed along because handleQueryAllResponse reports failures
                // through onProgress together with that code.
                handleQueryAllResponse(context, resultCallback, response, getStatusCode(), invalidateCache);
            }

            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "response exception: ", e);
                resultCallback.onFailure(e.getMessage());
            }
        });

    }

    /**
     * Refreshes the hardware cache and hands the listener the list CacheMediator holds after
     * parsing, not a list built from this reply alone.
     */
    public static void queryHardware(final Context context, final AsyncCallback<List<HWInfo>> listener) {
        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.queryHardware();
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "queryHardware exception ", e);
                listener.onError(e);
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    listener.onError(new Exception(CircleResponseParser2.parseErrorMessage(response)));
                    return;
                }

                // The result of parseHardware is not used here; its effect is on the CacheMediator
                // hardware cache read on the next line.
                CircleResponseParser2.parseHardware(response);

                List<HWInfo> hwInfoList = CacheMediator.getInstance().getHWCache();
                listener.onSuccess(hwInfoList);
            }
        });
    }

    /**
     * Asks whether one hardware unit is online, but only for units already in the local cache; an
     * uncached cuuid fails at once and no request is sent.
     */
    public static void queryHardwareIsOnline(
        final Context context,
        final AsyncCallback<Boolean> listener,
        final String cuuid
    ) {
        final HWInfo hw = CacheMediator.getInstance().getHWInfo(cuuid);
        if (hw == null) {
            String message = "queryHardwareIsOnline null hw for " + cuuid;
            AppLog.logWarning(LOG_TAG, message);
            listener.onError(new Exception(message));
            return;
        }

        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.isHardwareOnline(cuuid);
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "queryHardwareIsOnline exception ", e);
                listener.onError(e);
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    listener.onError(new Exception(CircleResponseParser2.parseErrorMessage(response)));
                    return;
                }
                String isOnlineString = response.optString("isOnline");
                // optString yields an empty value when the key is absent, so a missing field reads
                // as offline, while "true" in any letter case counts as online.
                boolean isOnline = "true".equalsIgnoreCase(isOnlineString);
                // The cached HWInfo found before the request is updated in place, so other readers
                // of the cache see the new state.
                hw.setIsOnline(isOnline);
                listener.onSuccess(isOnline);
            }
        });
    }

    /**
     * Reboot requests use a client builder made by createClientBuilder with two 30000 ms values
     * instead of newClientBuilder.
     */
    public static void rebootHardware(final Context context, final AsyncCallback<Void> listener, String cuuid) {
        AppLog.logDebug(LOG_TAG, "rebootHardware");
        OkHttpClient.Builder builder = NetworkHelper.createClientBuilder(
            30000L,
            30000L
        );

        CircleApi api = (CircleApi) new VccClient(context).createServiceWithClient(builder);
        Call<ResponseBody> call = api.rebootHardware(cuuid);
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "response exception: ", e);
                listener.onError(e);
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    listener.onError(new Exception(CircleResponseParser2.parseErrorMessage(response)));
                    return;
                }
                listener.onSuccess(null);
            }
        });
    }

    /**
     * Sends the compatibility flag for the cached hardware unit and passes the mode string parsed
     * from the reply to onSuccess.
     */
    public static void setCompatibilityMode(final Context context, final ResultCallback callback, boolean value) {

        AppLog.logDebug(LOG_TAG, "setCompatibilityMode: value: " + value);

        final CircleApi api = createApi(context);

        HWInfo info = CacheMediator.getInstance().getHwInfo();
        // With no cached hardware the method returns without calling the callback, so the caller
        // gets no answer in that case.
        if (info == null) {
            AppLog.logWarning(LOG_TAG, "setCompatibilityMode: tried to set compatibility mode w/ no hardware");
            return;
        }

        api.updateCompatibleMode(info.getCUUID(), String.valueOf(value)).enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                AppLog.logDebug(LOG_TAG, "setCompatibilityMode handleResponse: " + response);

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    return;
                }

                String compModeString = CircleResponseParser2.parseCompatibleMode(response);

                callback.onSuccess(compModeString);
            }
        });
    }

    /**
     * Enables or disables a hardware unit. After success both the overall status and that unit's
     * cached HWInfo are updated, and then the listener receives null.
     */
    public static void setHardwareEnabled(final Context context, final boolean enabled, final AsyncCallback listener, String cuuid) {
        AppLog.logDebug(LOG_TAG, "setHardwareEnabled");

        String value = enabled ? "true" : "false";

        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.updateHardwareEnabled(cuuid, value);
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "response exception: ", e);
                listener.onError(e);
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    listener.onError(new Exception(CircleResponseParser2.parseErrorMessage(response)));
                    return;
                }
                // The overall status stores the flag as a string, while the HWInfo setter below
                // takes the boolean.
                CacheMediator.getInstance().getCachedOverallStatus().setEnabled(enabled ? "true" : "false");
                // The settings rows read the hardware's own flag when the list reloads.
                CacheMediator.getInstance().getHWInfo(cuuid).setEnabled(enabled);
                listener.onSuccess(null);
            }
        });
    }

    /**
     * Clears every notification listed in the cached overall status with one request that carries
     * the names joined by commas.
     */
    public static void updateActiveNotifications(final Context context, final ResultCallback callback) {
        AppLog.logDebug(LOG_TAG, "updateActiveNotifications");

        ArrayList notifications = CacheMediator.getInstance().getCachedOverallStatus().getActiveNotifications();

        int n = notifications.size();

        String str = "";
        // Example: items a, b and c build "a,b,c", with a comma after each item but the last; with
        // no items the joined text stays empty and the request is still sent.
        for (int i = 0; i < n; i++) {
            str += (String) notifications.get(i);
            if (i < n - 1) {
                str += ",";
            }
        }

        final CircleApi api = createApi(context);

        api.clearNotification(str, "true").enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "updateActiveNotifications handleException: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                boolean success = CircleResponseParser2.isSuccessOrCode(response, getStatusCode());
                // With a null callback the reply is ignored; no cache is touched in either case.
                if (callback != null) {
                    if (success) {
                        callback.onSuccess("true");
                    } else {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                }
            }
        });
    }

    /**
     * Sends the new default assigned profile number as a string and reports the number parsed from
     * the server's reply, not the one that was requested.
     */
    public static void updateDefaultAssignedProfile(
        final Context context,
        final ResultCallback callback,
        int newDefaultAssignedProfile
    ) {
        AppLog.logDebug(LOG_TAG, "updateDefaultAssignedProfile value: " +
            newDefaultAssignedProfile);

        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.updateDefaultProfile(String.valueOf(newDefaultAssignedProfile));
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                AppLog.logDebug(LOG_TAG, "updateDefaultAssignedProfile handleResponse: " + response);
                boolean success = CircleResponseParser2.isSuccessOrCode(response, getStatusCode());
                AppLog.logDebug(LOG_TAG, "Success: " + success);
                if (!success) {
                    String errorMsg = CircleResponseParser2.parseErrorMessage(response);
                    callback.onFailure(errorMsg);
                    return;
                }

                int profileId = CircleResponseParser2.parseDefaultAssignedProfile(response);

                callback.onSuccess(String.valueOf(profileId));
            }
        });
    }

    /**
     * Renames a device on the server and passes the raw reply JSON to onSuccess; the local device
     * cache is not changed here.
     */
    public static void updateDisplayName(
        final Context context,
        String deviceUid,
        String newName,
        final ResultCallback callback
    ) {
        CircleApi api = createApi(context);
        api.updateDeviceDisplayName(deviceUid, newName).enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "update display name exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                boolean success = CircleResponseParser2.isSuccessOrCode(response, getStatusCode());

                if (callback != null) {
                    // Success needs both a passing status check and a non-null reply; otherwise
                    // the error text comes from parseErrorMessage.
                    if (success && response != null) {
                        callback.onSuccess(response.toString());
                    } else {
                        String errorMsg = CircleResponseParser2.parseErrorMessage(response);
                        callback.onFailure(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Loads devices with the cache refresh on and, on success, parses the reply string back into
     * JSON for the DeviceListData listener together with the activity.
     */
    public static void queryDevicesForActivity(
        final Activity activity,
        final DeviceListData dataListener
    ) {

        // The application context is used for the request; the activity itself is only handed to
        // the listener.
        loadDevices(activity.getApplicationContext(), new ResultCallback() {

            @Override
            public void onSuccess(String message) {

                JSONObject response = null;
                try {
                    response = new JSONObject(message);
                } catch (Exception ex) {
                    AppLog.logWarningWithThrowable(LOG_TAG, "", ex);
                    return;
                }

                dataListener.onDataReceived(activity, true, response);
            }

            @Override
            public void onFailure(String errorMessage) {
                AppLog.logWarning(LOG_TAG, "Unable to get query devices");
                dataListener.onError(activity, new Exception(errorMessage));
            }
        });

    }

    /**
     * Pushes the app's locale string to the server and, only after success, invalidates the cached
     * categories so later reads do not reuse ones cached under the old locale.
     */
    public static void updateLocale(final Context context, final ResultCallback callback) {

        AppLog.logDebug(LOG_TAG, "updateLocale");

        final String localeString = CircleHomeApplication.getLocaleString(context);

        final CircleApi api = createApi(context);
        api.updateLocale(localeString).enqueue(new AuthAwareCallback(context) {

            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "update locale response exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (callback != null) {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }
                AppLog.logDebug(LOG_TAG, "updateLocale handleResponse invalidateCachedCategories");
                CircleUtils.invalidateCachedCategories(context);
                if (callback != null) {
                    callback.onSuccess("true");
                }
            }
        });
    }

    /**
     * Sends the time zone in the format the caller names: OLSON sends the ID of the default time
     * zone, and any other value sends the stored time zone string.
     */
    public static void updateTimeZone(
        final Context context,
        Constants.TIMEZONE_FORMAT tzFormat,
        final ResultCallback successListener
    ) {

        String tzString;

        if (Constants.TIMEZONE_FORMAT.OLSON.equals(tzFormat)) {
            tzString = CircleHomeApplication.defaultTimeZone.getID();
        } else if (Constants.TIMEZONE_FORMAT.OPENWRT.equals(tzFormat)) {
            tzString = CircleHomeApplication.timeZoneString;
        } else {
            //unknown
            tzString = CircleHomeApplication.timeZoneString;
        }

        AppLog.logDebug(LOG_TAG, "updateTimeZone tzString=" + tzString + ", tzFormat=" + tzFormat);

        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.updateTimezone(tzString);
        call.enqueue(new AuthAwareCallback(context) {

            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "update timezone response exception: ", e);
                if (successListener != null) {
                    successListener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (successListener != null) {
                        successListener.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }

                if (successListener != null) {
                    successListener.onSuccess("true");
                }
            }
        });
    }

    /**
     * Adds a custom switch for a domain, or hands off to replacePlatformSwitch when
     * UiHelper.isInRangeB accepts addC. The boolean named callback sets the enable flag, and
     * callback2 receives the result.
     */
    public static void addCustomSwitch(
        Context context,
        final CircleProfile profile,
        String domain,
        int addC,
        final String intPause,
        boolean callback,
        ResultCallback callback2
    ) {

        // An invalid profile returns without notifying callback2.
        if ((profile == null) || (profile.getPid() == null)) {
            AppLog.logDebug(LOG_TAG, "Cannot add custom switch for invalid profile");
            return;
        }

        // values in this range are handled as platform switches
        if (UiHelper.isInRangeB(addC)) {
            // addC becomes the platform string and intPause the state, so the platform path reuses
            // the same arguments.
            replacePlatformSwitch(context, profile, Integer.toString(addC), intPause, callback2);
            return;
        }

        AppLog.logDebug(
            LOG_TAG,
            "addCustomSwitch profile " + profile + " domain=" + domain + " state=" + intPause
        );

        final String pid = profile.getPid();

        final CircleApi api = createApi(context);

        String enable;
        AddCustomSwitchCallback responseCallback;

        // Set enable
        enable = null;
        // enable is "true" when the flag is set and stays null otherwise; the null is passed as is
        // to addCustomSwitch.
        if (callback) {
            enable = "true";
        }

        final String finalEnable = enable;

        // AddCustomSwitchCallback gets the profile, domain and state, and setListener attaches
        // callback2 before the call is enqueued.
        responseCallback = new AddCustomSwitchCallback(context, profile, domain, intPause);
        Call<ResponseBody> call = api.addCustomSwitch(pid, domain, intPause, finalEnable);
        call.enqueue(responseCallback.setListener(callback2));

    }

    /**
     * Adds a platform switch with a given state. On success the reply is parsed into the switches
     * for this pid before the callback hears of it.
     */
    public static void addPlatformSwitch(
        final Context context,
        final CircleProfile profile,
        final String platform,
        final String state,
        final ResultCallback callback
    ) {
        if ((profile == null) || (profile.getPid() == null)) {
            AppLog.logDebug(LOG_TAG, "addPlatformSwitch invalid profile");
            return;
        }

        final String pid = profile.getPid();

        AppLog.logDebug(
            LOG_TAG,
            "addPlatformSwitch profile " + profile + " platform=" + platform + " state=" + state
        );

        final CircleApi api = createApi(context);
        // The second argument of addPlatformSwitch is passed as null here.
        Call<ResponseBody> call = api.addPlatformSwitch(pid, null, platform, state);
        call.enqueue(new AuthAwareCallback(context) {
            // This field hides the method's callback parameter and starts as null; withCallback
            // below fills it, and without that call neither handler would report anything.
            private ResultCallback callback = null;

            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "addPlatformSwitch response exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (callback != null) {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }
                CircleResponseParser2.parsePlatformSwitches(response, pid);
                if (callback != null) {
                    callback.onSuccess("true");
                }
            }

            // Returns this so the handler can be built and bound to its callback in the single
            // expression passed to enqueue.
            AuthAwareCallback withCallback(ResultCallback callback) {
                this.callback = callback;
                return this;
            }
        }.withCallback(callback));
    }

    /**
     * Creates a profile from the given one's name, age category and mode, always with bedtime
     * "Off", and runs the request on the calling thread.
     */
    public static void addUser(
        final Context context,
        final CircleProfile profile,
        final AsyncCallback<Boolean> listener
    ) {

        String profileNickname = profile.getName();
        String profileAge = profile.getAgeCategory();
        String profileMode = profile.getMode();

        String bedtimeId = "Off";

        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.addUser(
            profileNickname,
            profileAge,
            profileMode,
            bedtimeId
        );

        executeSync(call, new AuthAwareCallback(context) {

            @Override
            public void onError(Exception e) {
                AppLog.logDebug(LOG_TAG, "addUser handleException");
                listener.onError(e);
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                AppLog.logDebug(LOG_TAG, "addUser handleResponse");
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    String errorMsg = CircleResponseParser2.parseErrorMessage(response);
                    // Only this exact error text, in any letter case, shows the profile limit
                    // toast; the listener gets the error in every failure case.
                    if (errorMsg.equalsIgnoreCase("ADD failed: profile limit reached")) {
                        // addUser runs on a worker thread, and a toast needs the main one
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,
                                R.string.maxprofileserror, Toast.LENGTH_SHORT).show());
                    }
                    listener.onError(new Exception(errorMsg));
                    AppLog.logDebug(LOG_TAG, "addUser handleResponse error");
                    return;
                }

                CacheMediator cache = CacheMediator.getInstance();
                AppLog.logDebug(LOG_TAG, "addUser profile editable instance PID: " + profile.getPid());
                String displayName = profile.getName();
                Bitmap photoTemp = profile.getPhotoBitmap();
                byte[] photoDataTemp = profile.getPhotoData();
                String newPid = CircleResponseParser2.parseNewPid(response);
                // Cached entries under the new pid and under the empty pid are dropped before the
                // new profile is added, so the list ends up with one entry for this pid.
                cache.removeProfileCacheWithPid(newPid);
                cache.removeProfileCacheWithPid("");
                if (photoTemp != null) {
                    AppLog.logDebug(
                        LOG_TAG,
                        "Add user Profile " + displayName + " setPhotoBitMap genID: " +
                            photoTemp.getGenerationId()
                    );
                }
                // A fresh CircleProfile carries over only the name and photo from the submitted
                // profile; its other properties come from the reply below.
                CircleProfile newProfile = new CircleProfile();
                newProfile.setPhotoBitmap(photoTemp);
                newProfile.setPhotoData(photoDataTemp);
                newProfile.setPid(newPid);
                newProfile.setName(displayName);

                // This updates the bitmap cache
                cache.updatePhotoBitmapCache(newPid, photoTemp);
                cache.getCreatedProfilePids().add(newPid);
                // The same object is put in the cache before parseNewProfileInfo fills it, so the
                // cached entry gets those properties too.
                cache.getCachedProfiles().add(newProfile);

                // This updates the cached profile properties
                CircleResponseParser2.parseNewProfileInfo(response, newProfile);

                // The new profile becomes the editable instance, so later edits apply to it.
                CircleProfile.setEditableInstance(newProfile, context);
                listener.onSuccess(true);
            }
        });
    }

    /**
     * Links a device to a profile; addRelatedDevice takes the profile id first and the device id
     * second.
     */
    public static void assignDevice(
        final Context context,
        String deviceId,
        String newProfileId,
        final ResultCallback callback
    ) {
        CircleApi api = createApi(context);
        api.addRelatedDevice(newProfileId, deviceId).enqueue(new AuthAwareCallback(context) {

            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "assignDevice handleException", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode()) || response == null) {
                    AppLog.logDebug(LOG_TAG, "assignDevice failed");
                    String errorMsg = CircleResponseParser2.parseErrorMessage(response);
                    callback.onFailure(errorMsg);
                } else {
                    callback.onSuccess(response.toString());
                }

            }
        });
    }

    /**
     * Authorizes a hardware unit and returns its tokens in a string array; a token that
     * Validation.a rejects produces an error instead of a result.
     */
    public static void authorizeHardware(final Context context, final AsyncCallback<String[]> listener, String cuuid) {
        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.authorizeHardware(cuuid, "true");
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "authorizeHardware exception ", e);
                listener.onError(e);
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    listener.onError(new Exception(CircleResponseParser2.parseErrorMessage(response)));
                    return;
                }
                // optString yields an empty value for a missing key, so an absent token reaches
                // the checks below instead of throwing.
                String accessToken = response.optString("access-token");
                String refreshToken = response.optString("refresh-token");
                String localToken = response.optString("localToken");
                if (!Validation.a(accessToken)) {
                    String message = "invalid accessToken";
                    AppLog.logWarning(LOG_TAG, message);
                    // This onError is the handler's own, so a rejected token is logged and reaches
                    // the listener the same way a network failure does.
                    onError(new Exception(message));
                    return;
                }
                if (!Validation.a(refreshToken)) {
                    String message = "invalid refreshToken";
                    AppLog.logWarning(LOG_TAG, message);
                    onError(new Exception(message));
                    return;
                }
                if (!Validation.a(refreshToken)) {
                    String message = "invalid hwToken";
                    AppLog.logWarning(LOG_TAG, message);
                    onError(new Exception(message));
                    return;
                }
                if (!Validation.a(localToken)) {
                    String message = "invalid lToken";
                    AppLog.logWarning(LOG_TAG, message);
                    onError(new Exception(message));
                    return;
                }
                String[] result = new String[]{accessToken, refreshToken, refreshToken, localToken};
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Authorizes a Go device by cuuid and licuuid; the callback may be null and only ever receives
     * "true" or the parsed error text.
     */
    public static void authorizeVCCGoDevice(final Context context, final ResultCallback callback, String cuuid, String licuuid) {

        AppLog.logDebug(LOG_TAG, String.format("authorizeVCCGoDevice %s, %s", cuuid, licuuid));

        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.authorizeGoDevice(cuuid, licuuid);
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebug(LOG_TAG, "authorizeVCCGoDevice handleException");
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                AppLog.logDebug(LOG_TAG, "authorizeVCCGoDevice handleResponse: " + response);

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    String errorMsg = CircleResponseParser2.parseErrorMessage(response);
                    if (callback != null) {
                        callback.onFailure(errorMsg);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess("true");
                }
            }
        });
    }

    /**
     * Deletes the account; dispatchRequest with true runs the call on the calling thread, which
     * blocks until the request completes.
     */
    public static void deleteAccount(final Context context, final AsyncCallback<Void> listener) {
        AppLog.logDebug(LOG_TAG, "deleteAccount");
        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.deleteAccount();
        dispatchRequest(call, new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "deleteAccount handleException: ", e);
                listener.onError(e);
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                AppLog.logDebug(LOG_TAG, "deleteAccount handleResponse=" + response);
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    listener.onError(new Exception(CircleResponseParser2.parseErrorMessage(response)));
                    return;
                }
                listener.onSuccess(null);
            }
        }, true);
    }

    /**
     * Replaces a platform switch by deleting it and then adding it again with the new state; the
     * caller's callback sees only the result of the add.
     */
    public static void replacePlatformSwitch(
        final Context context,
        final CircleProfile profile,
        final String platform,
        final String state,
        final ResultCallback callback
    ) {


        ResultCallback addResListener = new ResultCallback() {
            // Set through withCallback below; the add result is forwarded to it before the local
            // state changes.
            ResultCallback callback;
            @Override
            public void onFailure(String message) {
                AppLog.logDebug(LOG_TAG, "addResListener onFailure " + message);
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(String message) {
                AppLog.logDebug(LOG_TAG, "addResListener onSuccess " + message);
                callback.onSuccess(message);
                // When the delete succeeded, deletePlatformSwitch has already removed this
                // platform from the map, so this put restores it with the new state; the profile
                // repository gets the same value when a context is present.
                profile.getPlatformStateMap().put(platform, state);
                if (context != null) {
                    CircleHomeApplication app = (CircleHomeApplication) context.getApplicationContext();
                    Profile.getProfileRepository(app).updatePlatformState(platform, state);
                }
            }

            private ResultCallback withCallback(ResultCallback callback) {
                this.callback = callback;
                return this;
            }
        }.withCallback(callback);


        // the platform switch is added again whether or not the delete succeeded
        ResultCallback deleteResListener = new ResultCallback() {
            @Override
            public void onFailure(String message) {
                AppLog.logDebug(LOG_TAG, "deleteResListener onFailure continue anyway" + message);
                addPlatformSwitch(
                    context,
                    profile,
                    platform,
                    state,
                    addResListener
                );
            }

            @Override
            public void onSuccess(String message) {
                AppLog.logDebug(LOG_TAG, "deleteResListener onSuccess " + message);
                addPlatformSwitch(
                    context,
                    profile,
                    platform,
                    state,
                    addResListener
                );
            }

            private ResultCallback withCallback(ResultCallback callback) {
                return this;
            }
        }.withCallback(callback);

        // If the profile or its pid is null, deletePlatformSwitch returns early, so neither
        // listener runs and the caller's callback is never called.
        deletePlatformSwitch(
            context,
            profile,
            platform,
            deleteResListener
        );
    }

    /**
     * Deletes a custom switch on the server and then removes the first cached switch whose site
     * matches the domain, ignoring letter case.
     */
    public static void deleteCustomSwitch(
        final Context context,
        final CircleProfile profile,
        String domain,
        final ResultCallback callback
    ) {

        if ((profile == null) || (profile.getPid() == null)) {
            AppLog.logDebug(LOG_TAG, "deleteCustomSwitch invalid profile");
            return;
        }

        AppLog.logDebug(LOG_TAG, "deleteCustomSwitch profile " + profile + " domain=" + domain);

        final String pid = profile.getPid();
        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.deleteCustomSwitch(pid, domain);
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "delete custom switch response exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (callback != null) {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }

                // The callback hears of success before the cached list changes.
                if (callback != null) {
                    callback.onSuccess("true");
                }

                // remove from cache
                List<CustomSwitch> switchList = profile.getCustomSwitchList();
                Iterator<CustomSwitch> it = switchList.iterator();
                while (it.hasNext()) {
                    CustomSwitch next = it.next();
                    if (next.getSite().equalsIgnoreCase(domain)) {
                        AppLog.logDebug(LOG_TAG, "deleteCustomSwitch removed from profile cache");
                        // Removing through the iterator keeps the loop valid; removing from a list
                        // such as ArrayList directly while iterating it would throw
                        // ConcurrentModificationException.
                        it.remove();
                        // Only the first matching entry is removed; any later match stays in the
                        // list.
                        break;
                    }
                }

            }
        });
    }


    /**
     * Deletes a device on the calling thread and passes the raw reply JSON to onSuccess; no cache
     * is changed here.
     */
    public static void deleteDevice(
        final Context context,
        String deviceId,
        final ResultCallback callback
    ) {

        dispatchRequest(createApi(context).deleteDevice(deviceId), new AuthAwareCallback(context) {

            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "deleteDevice handleException", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode()) || response == null) {
                    AppLog.logDebug(LOG_TAG, "delete device from devices failed");
                    String errorMsg = CircleResponseParser2.parseErrorMessage(response);
                    callback.onFailure(errorMsg);
                } else {
                    callback.onSuccess(response.toString());
                }

            }
        }, true);

    }

    /**
     * Deletes a hardware unit, sending the circle id stored under "vccCircleId" in
     * CircleMediaDatabase, which is read before the request is built.
     */
    public static void deleteHardware(
        final Context context,
        final AsyncCallback<Void> listener,
        String cuuid
    ) {

        AppLog.logDebug(LOG_TAG, "deleteHardware");

        CircleMediaDatabase db = CircleMediaDatabase.get(context);
        String vccCircleId = db.getValue("vccCircleId");

        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.deleteHardware(cuuid, vccCircleId);
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "response exception: ", e);
                listener.onError(e);
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    listener.onError(new Exception(CircleResponseParser2.parseErrorMessage(response)));
                    return;
                }
                listener.onSuccess(null);
            }
        });

    }

    /**
     * Deletes a platform switch and, after success, drops that platform from the profile's state
     * map; replacePlatformSwitch builds on this.
     */
    public static void deletePlatformSwitch(
        final Context context,
        final CircleProfile profile,
        final String platform,
        final ResultCallback callback
    ) {
        if ((profile == null) || (profile.getPid() == null)) {
            AppLog.logDebug(LOG_TAG, "deletePlatformSwitch invalid profile");
            return;
        }

        AppLog.logDebug(LOG_TAG, "deletePlatformSwitch profile " + profile + " platform=" + platform);

        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.deletePlatformSwitch(profile.getPid(), platform);
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "deletePlatformSwitch response exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (callback != null) {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess("true");
                }

                // remove from cache
                profile.getPlatformStateMap().remove(platform);

            }
        });
    }

    /**
     * Deletes a profile on the calling thread; no local cache entry is removed here.
     */
    public static void deleteUser(
        final Context context,
        final CircleProfile profile,
        final ResultCallback callback
    ) {

        if ((profile == null) || (profile.getPid() == null)) {
            AppLog.logDebug(LOG_TAG, "deleteUser invalid profile");
            return;
        }

        AppLog.logDebug(LOG_TAG, "deleteUser profile " + profile);

        Call<ResponseBody> call = createApi(context).deleteUser(profile.getPid());

        executeSync(call, new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "delete user response exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (callback != null) {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess("true");
                }

            }
        });
    }

    /**
     * Clears a profile photo by sending an empty photo together with the admin token and the pid.
     */
    public static void deleteUserPhoto(
        final Context context,
        final CircleProfile profile,
        final ResultCallback callback
    ) {

        if ((profile == null) || (profile.getPid() == null)) {
            AppLog.logDebug(LOG_TAG, "deleteUserPhoto invalid profile");
            return;
        }

        AppLog.logDebug(LOG_TAG, "deleteUserPhoto profile " + profile);

        final String pid = profile.getPid();

        final String uid = AdminAuthInfo.getToken(context);
        final CircleApi api = createApi(context);
        // an empty photo clears the profile photo
        Call<ResponseBody> call = api.updatePhoto(uid, pid, "");
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "delete user photo response exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (callback != null) {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess("true");
                }
            }
        });
    }

    /**
     * Picks between running the call on this thread and enqueuing it; the same callback type
     * serves both ways.
     */
    public static void dispatchRequest(Call<ResponseBody> callable, CircuitBreakerCallback callback, boolean sync) {
        if (sync) {
            executeSync(callable, callback);
        } else {
            enqueueAsync(callable, callback);
        }
    }

    public static void enqueueAsync(Call<ResponseBody> callable, CircuitBreakerCallback callback) {
        callable.enqueue(callback);
    }

    /**
     * Runs the call on the current thread and feeds the result into the same Retrofit callback
     * methods that enqueue would use, so handlers work alike on both paths. Only IOException
     * becomes onFailure; other exceptions reach the caller.
     */
    public static void executeSync(Call<ResponseBody> callable, CircuitBreakerCallback callback) {
        try {
            Response<ResponseBody> rawResponse = callable.execute();
            callback.onResponse(callable, rawResponse);
        } catch (IOException e) {
            AppLog.logDebugWithThrowable(LOG_TAG, "execute", e);
            callback.onFailure(callable, e);
        }
    }

    /**
     * Each call makes a new VccClient and service with the default setup; methods that need other
     * timeouts or executors build their own.
     */
    public static CircleApi createApi(Context context) {
        return new VccClient(context).createService();
    }

    /**
     * Fetches browsing history for one profile: categories true asks for "blocked" entries and
     * false for "allowed", days becomes the range and callerFlag the type. Example: false, 7 and 2
     * send "allowed", "7" and "2".
     */
    public static void queryHistory(Context header,
        boolean categories,
        int days,
        String hours,
        int callerFlag,
        final ResultCallback resultCallback,
        final CircleProfile profile
    ) {
        if ((profile == null) || (profile.getPid() == null)) {
            AppLog.logDebug(LOG_TAG, "Cannot get history invalid profile");
            if (resultCallback != null) {
                resultCallback.onFailure("invalid profile");
            }
            return;
        }

        final String pid = profile.getPid();
        final String range = String.valueOf(days);
        String type = String.valueOf(callerFlag);
        // hours goes unchanged into the tz slot of getHistory.
        String tz = hours;
        String targ = categories ? "blocked" : "allowed";

        final CircleApi api = createApi(header);

        Call<ResponseBody> call = api.getHistory(targ, pid, range, tz, type, "1");
        call.enqueue(new AuthAwareCallback(header) {
            private ResultCallback callback = null;

            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "query categories response exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (callback != null) {
                        callback.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }

                // setData runs before onSuccess so the receiver can read the reply inside
                // onSuccess.
                if (callback != null) {
                    callback.setData(response);
                    callback.onSuccess("true");
                }
            }

            AuthAwareCallback withCallback(ResultCallback callback) {
                this.callback = callback;
                return this;
            }
        }.withCallback(resultCallback));
    }

    /**
     * Requests one profile's photo through a service built with the shared AsyncTaskPool executor;
     * ProfilePhotoQuery handles the reply with the given callback and profile.
     */
    public static void fetchProfilePhoto(
        final Context context,
        final ResultCallback callback,
        final CircleProfile profile
    ) {

        final String pid = profile.getPid();

        AppLog.logDebug(LOG_TAG, "getUncachedProfilePhoto pid=" + pid);

        OkHttpClient.Builder builder = null;
        CircleApi api = (CircleApi) new VccClient(context).createCommand(builder, AsyncTaskPool.THREAD_POOL_EXECUTOR);
        createApi(context);
        Call<ResponseBody> call = api.getUserPhoto(pid);
        call.enqueue(new ProfilePhotoQuery(context).configure(context, callback, profile));
    }

    /**
     * Starts a photo request for every cached profile except pids "0" and "1", all sharing one
     * callback.
     */
    public static void fetchUncachedProfilePhotos(Context context, ResultCallback callback) {

        List<CircleProfile> list = CacheMediator.getInstance().getCachedProfiles();

        // profiles "0" and "1" are not queried for photos
        int numProfiles = list.size() - 2;
        // setData gets the expected count before any request starts. Example: 5 cached profiles,
        // including "0" and "1", give 3.
        callback.setData(numProfiles);

        AppLog.logDebug(LOG_TAG, "Querying for photos. Count=" + numProfiles);

        long timeTaken = System.currentTimeMillis();

        for (CircleProfile profile : list) {
            String pid = profile.getPid();

            if (!(pid.equals("0") || pid.equals("1"))) {
                fetchProfilePhoto(context, callback, profile);
            }

        }

        // Each fetch is only enqueued, so this time covers starting the requests, not receiving
        // the photos.
        timeTaken = System.currentTimeMillis() - timeTaken;

        AppLog.logDebug(LOG_TAG, "getUncachedProfilePhotos time " + timeTaken);


    }

    /**
     * Builds the mode change without running it, using a fresh client builder; pauseUser executes
     * it.
     */
    private static Call<ResponseBody> buildUserModeRequest(Context context, CircleProfile profile, boolean paused) {
        String userMode = paused ? "Pause" : "Filter";

        OkHttpClient.Builder builder = NetworkHelper.newClientBuilder();
        CircleApi api = (CircleApi) new VccClient(context).createServiceWithClient(builder);
        return api.updateUserMode(profile.getPid(), userMode);
    }

    /**
     * Loads category usage for the current editable profile and returns the enqueued call, or null
     * when that profile has no pid.
     */
    public static Call queryUsageCategories(final Context context,
        final ResultCallback callback,
        final String type, final String hours) {

        AppLog.logDebug(LOG_TAG, "getUsageCategories");

        CircleProfile editableInstance = CircleProfile.getEditableInstance(context);
        String pid = editableInstance.getPid();

        if (pid == null) {
            if (callback != null) {
                callback.onFailure("Null editable pid");
            }
            return null;
        }

        final CircleApi api = createApi(context);
        Call<ResponseBody> call = api.getCategoryUsage(pid, type, hours);
        call.enqueue(new AuthAwareCallback(context) {
            @Override
            public void onError(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "query usage categories response exception: ", e);
                if (callback != null) {
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onJsonResponse(JSONObject response) {
                AppLog.logDebug(LOG_TAG, "handleResponse=" + response);
                boolean success = CircleResponseParser2.isSuccessOrCode(response, getStatusCode());
                // The reply is attached with setData on success and failure alike, before either
                // outcome is reported.
                if (callback != null) {
                    callback.setData(response);
                }

                if (success) {
                    // On success the callback gets the parsed total as a string, and on failure it
                    // gets "-1"; a network error passes the exception's toString instead of its
                    // message.
                    int itemCount = CircleResponseParser2.parseUsageTotal(response);

                    if (callback != null) {
                        callback.onSuccess(String.valueOf(itemCount));
                    }

                } else {
                    AppLog.logDebug(LOG_TAG, "Error getting usage for profile screen");
                    if (callback != null) {
                        callback.onFailure(String.valueOf(-1));
                    }
                }
            }
        });

        return call;
    }

    /**
     * Shortcut that sends type "0" and hours "1".
     */
    public static Call queryUsageCategoriesDefault(final Context activity, ResultCallback callback) {
        String type = "0";
        String hours = "1";

        return queryUsageCategories(activity, callback, type, hours);
    }


    /**
     * Runs a wifi scan through the HttpCommand path with 30000 ms connect and read timeouts, then
     * reports the cached signal strength for the paired SSID.
     */
    public static void queryWifiSignalStrength(final Context context, final ResultCallback callback) {

        AppLog.logDebug(LOG_TAG, "queryWifiSignalStrength");

        CircleCommandFactory factory = CircleCommandFactory.getDefaultFactory();

        HttpCommand command = factory.createCommand(context, "/api/SCAN");
        command.setConnectTimeout(30000);
        command.setReadTimeout(30000);

        command.execute(new VcdJsonResponseHandler(context) {

            private Context mContext = null;
            private ResultCallback mListener = null;

            @Override
            public void handleException(Exception e) {
                AppLog.logDebugWithThrowable(LOG_TAG, "response exception: ", e);
                if (mListener != null) {
                    mListener.onFailure(e.getMessage());
                }
            }

            @Override
            public void handleResponse(JSONObject response) {
                // The base handler records a 401 in CircleMediaDatabase, so calling it first keeps
                // that check for this request.
                super.handleResponse(response);

                if (!CircleResponseParser2.isSuccessOrCode(response, getStatusCode())) {
                    if (mListener != null) {
                        mListener.onFailure(CircleResponseParser2.parseErrorMessage(response));
                    }
                    return;
                }

                CircleResponseParser2.parseWifiScan(response);

                // The paired SSID is read from the local store after the scan results have been
                // parsed into the cache.
                String ssid = CircleMediaDatabase.get(mContext).getValue("pairedSSID");

                // With no stored SSID the listener receives neither success nor failure.
                if ((mListener != null) && (ssid != null)) {
                    mListener.setData(CacheMediator.getInstance().getCachedWifiSignalStrength(ssid));
                    mListener.onSuccess("true");
                }


            }

            // Binds the context and listener after construction and returns the handler, so it can
            // be passed to execute in one expression.
            HttpCommand.ResponseHandler init(Context context, ResultCallback callback) {
                mContext = context;
                mListener = callback;
                return this;
            }

        }.init(context, callback));

    }

    /**
     * Handles a full-state reply: on success it may clear local tables, parses everything, starts
     * several follow-up loads and reports success at once.
     */
    public static void handleQueryAllResponse(final Context context, final ResultCallback callback,
                                               final JSONObject response, final int statusCode, final boolean invalidateCache) {
        if (!CircleResponseParser2.isSuccessOrCode(response, statusCode)) {
            // Failures go to onProgress with the HTTP status instead of onFailure, so callers must
            // handle errors there.
            callback.onProgress(CircleResponseParser2.parseErrorMessage(response), statusCode);
            return;
        }

        if (invalidateCache) {
            // Tables are cleared before parseFullCache, so the new data is not mixed with old
            // rows; the same flag is also passed on to the parser.
            CircleDatabase.clearAllTables(context);
        }

        CircleResponseParser2.parseFullCache(response, context, invalidateCache);

        // The photo fetch shares this callback, so it also receives the profile count through
        // setData before the onSuccess below.
        fetchUncachedProfilePhotos(context, callback);

        // These repository loads, the forced update check and the Go device fetch are only started
        // here; none of them is awaited.
        FocusTimeRepository.getAllFocusTimes(context);
        BedTimeRepository.getAllBedTimes(context);

        FilterRepository.getAllCategories(context);

        ForcedUpdateApi.queryForcedUpdate(context, new ResultCallback() {
            @Override
            public void onSuccess(String message) {
                AppLog.logDebug(LOG_TAG, "queryForcedUpdate success: " + message);
            }

            @Override
            public void onFailure(String errorMessage) {
                AppLog.logDebug(LOG_TAG, "queryForcedUpdate failure!: " + errorMessage);
            }
        });

        GoDeviceStatusApi.fetchGoDeviceStatusList(context, new ResultCallback() {
            @Override
            public void onSuccess(String message) {
                try {
                    JSONObject response = new JSONObject(message);
                    CircleResponseParser2.parseGoDevices(response);
                } catch (JSONException e) {
                    // A reply that is not valid JSON leaves the Go device cache as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                AppLog.logWarning(LOG_TAG, "Failed to update go device cache: " + errorMessage);
            }
        });

        // This success is sent while the follow-up loads may still be running.
        callback.onSuccess("queryAll success, photos, and vpn status will be loaded asynchronously");
    }

    /**
     * Base for HttpCommand JSON handlers that marks a 401 reply by storing "loginUnauthorized" as
     * "true"; a subclass keeps this only if it calls super.handleResponse.
     */
    public abstract static class VcdJsonResponseHandler extends HttpCommand.JsonResponseHandler {
        /**
         * Context used to reach the local store written on a 401.
         */
        Context mCtx;
        public VcdJsonResponseHandler(Context context) {
            mCtx = context;
        }
        @Override
        public void handleResponse(JSONObject response) {
            int statusCode = getStatusCode();
            // This handler only sets the flag; nothing here resets it after a later successful
            // reply.
            if (statusCode == 401) {
                AppLog.logDebug(LOG_TAG, "isVCUnauthorizedError true");
                CircleMediaDatabase.get(mCtx)
                        .storeValue("loginUnauthorized", "true");
            }
        }
    }
}
