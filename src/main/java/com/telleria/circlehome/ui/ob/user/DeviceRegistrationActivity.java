/*
 * Registers the device in two chained network steps that only run while the activity is resumed.
 * Each onResume calls CircleMediator.getGoCreds; a valid reply stores the current SSID as
 * homeSSID, clears the session, prepares the data directory, and then calls
 * GoServiceHelper.registerGoDevice with admRegisterListener. A successful registration runs
 * dynamic updates, reports the virtual device, opens VPNExplanationActivity and finishes. "device
 * not yet authorized" polls again every two seconds, and "deviceid not found" runs a GoCredsTask
 * with the caller's callback and then polls. Any other failure shows the scan error alert.
 */
package com.telleria.circlehome.ui.ob.user;

import android.content.Context;
import android.content.Intent;

import app.ui.bottomsheet.Task;
import app.control.AsyncCallback;
import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;
import app.control.ResultCallback;
import app.database.CircleDatabase2;
import app.database.CircleResponseParser;
import app.device.DeviceHelper;

import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.tornevan.circlego.logic.DynamicUpdater;
import com.tornevan.circlego.logic.GoServiceHelper;
import com.tornevan.circlego.net.CircleMediator;

import registration.GoCredsTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceRegistrationActivity extends ToolbarActivity {
    private static final String TAG = "com.telleria.circlehome.ui.ob.user.b";

    /**
     * Only used on the "deviceid not found" path; it must be set before that reply arrives for the
     * GoCredsTask to run.
     */
    private ResultCallback<Boolean> resultCallback;
    /**
     * Gates both the first request and every retry, so no network call starts while the screen is
     * paused.
     */
    private boolean isResumed;
    private boolean hasError;
    private boolean isRegistered;

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        startRegistration();
    }

    public void setResultCallback(ResultCallback<Boolean> callback) {
        resultCallback = callback;
    }

    private void onRetryRegistration() {
        startRegistration();
    }

    /**
     * isResumed is checked here and again in startRegistration when the post fires, so a pause
     * during the 2000 ms delay ends the polling loop; the next onResume starts it again.
     */
    private void scheduleRetry() {
        if (isResumed) {
            toolbar.postDelayed(()->onRetryRegistration(), 2000L);
        }
    }
    private void startRegistration() {
        if (!this.isResumed) {
            return;
        }

        CircleMediator.getGoCreds(getApplicationContext(), getGoCredsListener);
    }

    /**
     * Second step: handles the reply to registerGoDevice, which getGoCredsListener starts only
     * after credentials are valid.
     */
    private CircleMediator.CircleMediatorCallback admRegisterListener = new CircleMediator.CircleMediatorCallback() {
        private final String logTag = TAG + " mADMRegisterListener";

        @Override
        public void onResult(String result) {
            AppLog.logDebug(logTag, "onResult " + result);
            Context ctx = getApplicationContext();
            JSONObject json = null;
            try {
                json = new JSONObject(result);
            } catch (JSONException je) {
                AppLog.logDebugWithThrowable(logTag, "", je);
                showAlertMessage(R.string.qr_scan_error);
                hasError = true;
                isRegistered = false;
                return;
            }
            // Success here is judged by isSuccessResponse, while the credentials step uses
            // isValid.
            boolean regSuccess = CircleResponseParser.isSuccessResponse(json);
            AppLog.logDebug(logTag, "onResult registered=" + regSuccess);
            if (!regSuccess) {
                AppLog.logDebug(logTag, "onResult error, stopping.");
                showAlertMessage(R.string.qr_scan_error);
                hasError = true;
                isRegistered = false;
                return;
            }
            hasError = true;
            isRegistered = true;

            //Register for dynamic updates
            DynamicUpdater.runDynamicUpdates(ctx);

            //Report virtual device
            CompatibilityTransport.reportVirtualDevice(ctx,
                    new AsyncCallback<String>() {
                        @Override
                        public void onError(Throwable throwable) {
                            AppLog.logDebug(logTag, "reportVirtualDevice error: " + throwable);
                        }

                        @Override
                        public void onSuccess(String result) {
                            AppLog.logDebug(logTag, "reportVirtualDevice successful");
                        }
                    });

            //Show VPN explanation screen
            Intent i = new Intent();
            i.setClass(ctx, VPNExplanationActivity.class);
            startActivity(i);

            finish();
        }

        @Override
        public void onError(String error) {
            // Registration failures show the alert but are not retried here; a new attempt only
            // starts on the next onResume.
            AppLog.logDebug(logTag, "onError " + error);
            showAlertMessage(R.string.qr_scan_error);
            hasError = true;
            isRegistered = false;
        }
    };

    /**
     * First step: handles the reply to getGoCreds and, on a valid response, starts registration.
     */
    private CircleMediator.CircleMediatorCallback getGoCredsListener = new CircleMediator.CircleMediatorCallback() {
        private final String logTag = TAG + " mGetGoCredsListener";

        @Override
        public void onResult(String result) {
            AppLog.logDebug(logTag, "onResult " + result);
            Context ctx = getApplicationContext();
            JSONObject json = null;
            try {
                json = new JSONObject(result);
            } catch (JSONException je) {
                AppLog.logDebugWithThrowable(logTag, "", je);
                showAlertMessage(R.string.qr_scan_error);
                hasError = true;
                isRegistered = false;
                return;
            }
            boolean regSuccess = CircleResponseParser.isValid(json);
            AppLog.logDebug(logTag, "onResult success=" + regSuccess);
            if (!regSuccess) {
                AppLog.logDebug(logTag, "onResult error, stopping.");
                showAlertMessage(R.string.qr_scan_error);
                hasError = true;
                isRegistered = false;
                return;
            }

            String ssid = DeviceHelper.getCurrentSsid(ctx);
            AppLog.logDebug(logTag, "ssid: " + ssid);
            // An empty SSID is stored as "unknown", so homeSSID is not left empty.
            if ("".equalsIgnoreCase(ssid)) {
                ssid = "unknown";
            }
            CircleDatabase2 cdb = CircleDatabase2.getDatabase(ctx);
            cdb.storeValue("homeSSID", ssid);

            // The session and data directory are reset before registerGoDevice runs, so
            // registration starts from that state.
            AppIntegrations.clearSession(ctx);

            DeviceHelper.initializeDataDir(ctx);

            GoServiceHelper.registerGoDevice(
                    ctx,
                    admRegisterListener);
        }

        @Override
        public void onError(String error) {
            AppLog.logDebug(logTag, "onError " + error);
            // Error text is matched case-insensitively, so "Device Not Yet Authorized" also polls.
            if ("device not yet authorized".equalsIgnoreCase(error)) {
                scheduleRetry();
            } else if ("deviceid not found".equalsIgnoreCase(error)) {
                // With no callback set, this branch does nothing: no task, no retry and no alert.
                if (resultCallback != null) {
                    Task goCredsTask = new GoCredsTask(getApplicationContext());
                    goCredsTask.setCallback(resultCallback);
                    FragmentTaskRunner taskRunner = new QueueTaskRunner();
                    taskRunner.addTask(goCredsTask);
                    taskRunner.execute();
                    // The retry is scheduled right away, so it runs alongside the queued task
                    // rather than after it.
                    scheduleRetry();
                }
            } else {
                showAlertMessage(R.string.qr_scan_error);
                hasError = true;
                isRegistered = false;
            }
        }
    };

}
