/*
 * Drives the hardware discovery and firmware update step of setup. doPing broadcasts a ping, and
 * the first reply records the device address and triggers queryCuuid. That query's success saves
 * the address in the secure store under the identifier's key, and queryVersion and updateFirmware
 * later read it back from there. A reported version goes through compareDownloadVersion to a
 * background VersionCompareTask, which either skips to proceedWithoutUpdate or starts an
 * UpdateFirmwareTask. Each outcome is posted to the UI thread and handed to an abstract show or
 * proceed method, while the pingSucceeded and inBackground flags, shared by the ping callbacks,
 * decide which results are acted on.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.os.Bundle;

import app.control.AsyncCallback;
import app.control.AsyncTaskPool;
import app.control.ComponentRegistry;
import app.control.QueueTaskRunner;
import app.tasks.UpdateFirmwareTask;
import app.network.BroadcastPinger;
import app.network.NetworkUtils;
import app.storage.SecureStore;
import app.ui.bottomsheet.Task;

import com.telleria.circlehome.hw.logic.HwActions;
import com.telleria.circlehome.hw.logic.HwUtils;
import com.telleria.circlehome.hw.logic.PairingFlagCallback;
import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.logic.ErrorCodeException;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

import logging.Logger;

public abstract class FirmwareUpdateActivity extends HardwareSetupActivity {

    private static final String TAG = "com.telleria.circlehome.hw.ui.j0";

    /**
     * Wi-Fi SSID read at the moment a ping reply is accepted.
     */
    protected String currentSsid;
    /**
     * Address from the accepted ping reply; queryCuuid sends to it and onQueryCuuidSuccess
     * persists it for the later steps.
     */
    protected String deviceAddress;
    /**
     * Set by the first accepted ping reply so later replies are ignored; each error and completion
     * handler clears it, which lets a new doPing round succeed again.
     */
    protected boolean pingSucceeded;
    /**
     * True after back is pressed and false again on resume; while true, doPing and its callbacks
     * do nothing.
     */
    protected boolean inBackground;
    /**
     * Hardware identifier, set when the identifier query succeeds and again when a version
     * comparison starts.
     */
    protected String cuuid;

    /**
     * Checks whether firmware is up to date, and if not, executes the update.
     */
    protected static class VersionCompareTask extends Task<Void> {

        /**
         * Weak reference so the queued task does not keep a finished activity alive;
         * doInBackground stops if it has been cleared.
         */
        private WeakReference<FirmwareUpdateActivity> activityRef;
        private String cuuid;
        /**
         * Version string the hardware reported, as passed to compareDownloadVersion.
         */
        private String currentVersion;

        VersionCompareTask(FirmwareUpdateActivity activity, String currentVersion, String cuuid) {

            this.currentVersion = currentVersion;
            this.cuuid = cuuid;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            FirmwareUpdateActivity activity = activityRef.get();
            if (activity == null) {
                Logger.warn(TAG, "UpdateFWTask null activity");
                return null;
            }

            // Null when no downloaded firmware version is cached; the later null check only
            // affects which log line is written.
            String downloadedVersionStr = CacheMediator.getInstance().sFWVersionMapCache.get("firmware_ver");
            // Version string of the firmware bundled with the app, compared against the hardware's
            // reported version.
            String embeddedVersionStr = "3.10.0.2";
            boolean isEmbeddedFirmwareNewer = UiHelper.compareVersions(currentVersion, embeddedVersionStr, true);
            boolean isDownloadedFirmwareNewer = UiHelper.compareVersions(currentVersion, downloadedVersionStr, true);
            Logger.debug(TAG, String.format(Locale.US, "embeddedVersionStr=%s, downloadVersionStr=%s, embeddedGreater=%b, downloadGreater=%b", embeddedVersionStr, downloadedVersionStr, isEmbeddedFirmwareNewer, isDownloadedFirmwareNewer));

            // The update is skipped when compareVersions returns true against both the embedded
            // and the downloaded version, or when HwActions.isUnsupported flags the reported
            // version; any other case runs the update.
            if ( isEmbeddedFirmwareNewer && isDownloadedFirmwareNewer ) {
                activity.onSkipUpdate(cuuid);
            } else if (HwActions.isUnsupported(currentVersion)) {
                Logger.debug(TAG, "Skipping firmware update (client)");
                activity.onSkipUpdate(cuuid);
            } else {
                Logger.debug(TAG, String.format(Locale.ENGLISH, "versions:{current: %s, download: %s, embedded: %s}", currentVersion, downloadedVersionStr, embeddedVersionStr));
                // Both branches only choose a log message; updateFirmware below is called the same
                // way in either case.
                if (downloadedVersionStr != null && UiHelper.compareVersions(downloadedVersionStr, embeddedVersionStr, true)) {
                    Logger.debug(TAG, "Updating firmware using downloaded binary");
                } else {
                    Logger.debug(TAG, "Updating firmware using embedded binary");
                }
                // Called from the background thread; updateFirmware finds the device through the
                // address saved in onQueryCuuidSuccess.
                activity.updateFirmware(cuuid);
            }
            return null;
        }

        /**
         * Adds nothing to the base behaviour; results reach the activity through its callbacks
         * rather than a return value.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Returns true after routing to the different-hardware error when HwUtils.findOtherHw reports
     * a non-empty name for this pinger; callers stop their own handling on true.
     */
    private boolean handleHwError(BroadcastPinger broadcastPinger) {
        String foundOtherHWName = HwUtils.findOtherHw(broadcastPinger);
        if (Validation.isNotEmpty(foundOtherHWName)) {
            onDifferentHwFound(foundOtherHWName);
            return true;
        }
        return false;
    }

    /**
     * Clears pingSucceeded so a later ping round is accepted, then posts the error to the UI
     * thread because it is reached from network and ping callbacks.
     */
    protected void onDifferentHwFound(final String foundOtherHWName) {
        Logger.debug(TAG, "onFoundDifferentHwError");
        this.pingSucceeded = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirmwareUpdateActivity.this.showDifferentHwError(foundOtherHWName);
            }
        });
    }

    /**
     * Hooks a subclass implements to present each outcome; the handlers in this class call them
     * only through runOnUiThread.
     */
    protected abstract void showDifferentHwError(String hwName);

    protected abstract void showPingError();


    protected abstract void showCuuidError();

    protected abstract void showVersionError();

    protected abstract void proceedWithoutUpdate(String cuuid);

    protected abstract void showUpdateComplete();

    protected abstract void showUpdateFwError();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Sets the app-wide hardware-flow flag each time this screen is created.
        CircleUtils.setIsHardwareFlow(this.getApplicationContext(), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables ping handling once the screen is back in the foreground.
        this.inBackground = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after the default back handling so any ping callbacks still pending stop acting.
        inBackground = true;
    }

    /**
     * Reached when the final doPing attempt fails; clears pingSucceeded and shows the ping error.
     */
    protected void onPingFailed() {
        Logger.debug(TAG, "onPingPongError");
        this.pingSucceeded = false;
        runOnUiThread(new Runnable() {
            public void run() {
                FirmwareUpdateActivity.this.showPingError();
            }
        });
    }

    protected void onQueryCuuidError() {
        Logger.debug(TAG, "onQueryCUUIDError");
        this.pingSucceeded = false;
        runOnUiThread(new Runnable() {
            public void run() {
                FirmwareUpdateActivity.this.showCuuidError();
            }
        });
    }

    protected void onQueryCuuidSuccess(String cuuid) {
        Logger.debug(TAG, "onQueryCUUIDSuccess");
        this.cuuid = cuuid;

        Context appContext = this.getApplicationContext();
        String userIpKey = CircleUtils.ipTokenKey(cuuid);
        SecureStore secData = CircleMediaDatabase.get(appContext);
        // Saves the accepted ping address under the identifier's key so queryVersion and
        // updateFirmware, which take only the identifier, can find the device.
        secData.storeValue(userIpKey, this.deviceAddress);

        HwActions.applyHwName(this, cuuid);
    }

    protected void onQueryVersionError() {
        Logger.debug(TAG, "onQueryVersionError");
        this.pingSucceeded = false;
        runOnUiThread(new Runnable() {
            public void run() {
                FirmwareUpdateActivity.this.showVersionError();
            }
        });
    }

    protected void onSkipUpdate(final String cuuid) {
        Logger.debug(TAG, "onSkipUpdate");
        runOnUiThread(new Runnable() {
            public void run() {
                FirmwareUpdateActivity.this.proceedWithoutUpdate(cuuid);
            }
        });
    }

    protected void onUpdateComplete() {
        Logger.debug(TAG, "onUpdateComplete");
        this.pingSucceeded = false;
        runOnUiThread(new Runnable() {
            public void run() {
                FirmwareUpdateActivity.this.showUpdateComplete();
            }
        });
    }

    protected void onUpdateFwError() {
        Logger.debug(TAG, "onUpdateFWError");
        this.pingSucceeded = false;
        runOnUiThread(new Runnable() {
            public void run() {
                FirmwareUpdateActivity.this.showUpdateFwError();
            }
        });
    }

    /**
     * Asks the device at deviceAddress for its identifier; doPing sets that address just before
     * calling here, so this must not run earlier.
     */
    protected void queryCuuid() {
        Logger.debug(TAG, "queryCUUID");
        Context appContext = this.getApplicationContext();
        AsyncCallback<String> queryCUUIDCB = new AsyncCallback<String>() {
            @Override
            public void onError(Throwable ex) {
                Logger.error(TAG, "", ex);
                onQueryCuuidError();
            }

            @Override
            public void onSuccess(String response) {
                Logger.debug(TAG, "queryCUUID " + response);
                onQueryCuuidSuccess(response);
            }
        };
        CompatibilityTransport.queryCUUIDDefault(appContext, queryCUUIDCB, this.deviceAddress);
    }

    /**
     * Looks up the address stored for this identifier, so onQueryCuuidSuccess must already have
     * run for the same cuuid; the reply goes on to compareDownloadVersion.
     */
    public void queryVersion(final String cuuid) {
        Logger.debug(TAG, "queryVersion");
        Context appContext = this.getApplicationContext();
        String userIpKey = CircleUtils.ipTokenKey(cuuid);
        final SecureStore secData = CircleMediaDatabase.get(appContext);
        final String deviceAddress = secData.getValue(userIpKey);
        AsyncCallback<String> queryVersionCB = new AsyncCallback<String>() {
            @Override
            public void onError(Throwable ex) {
                Logger.error(TAG, "", ex);
                if (ex instanceof ErrorCodeException) {
                    int errorCode = ((ErrorCodeException) ex).getErrorCode();
                    // Error code 5 is routed to the different-hardware path with the name
                    // "legacy"; every other failure, coded or not, shows the version error.
                    if (errorCode == 5) {
                        FirmwareUpdateActivity.this.onDifferentHwFound("legacy");
                    } else {
                        FirmwareUpdateActivity.this.onQueryVersionError();
                    }
                } else {
                    FirmwareUpdateActivity.this.onQueryVersionError();
                }
            }

            @Override
            public void onSuccess(String response) {
                Logger.debug(TAG, "queryVersion  " + response);
                FirmwareUpdateActivity.this.compareDownloadVersion(cuuid, response);
            }
        };
        CompatibilityTransport.queryVersion(appContext, queryVersionCB, deviceAddress, CircleIdentity.getLocalSecret(appContext));
    }

    /**
     * Runs the update task behind a loader fragment; its callback reports success through
     * onUpdateComplete and failure through onUpdateFwError, each after the PairingFlagCallback
     * base handling.
     */
    protected void updateFirmware(final String cuuid) {
        Logger.debug(TAG, "updateFirmware");
        Context appContext = this.getApplicationContext();
        String userIpKey = CircleUtils.ipTokenKey(cuuid);
        final SecureStore secData = CircleMediaDatabase.get(appContext);
        final String deviceAddr = secData.getValue(userIpKey);
        Logger.debug(TAG, "updateFirmware");

        FindHWLoaderFragment loader = new FindHWLoaderFragment(appContext.getString(R.string.updatingfirmware), appContext.getString(R.string.updatingfirmware_msg));
        UpdateFirmwareTask updFWTask = new UpdateFirmwareTask(appContext, new PairingFlagCallback(appContext) {

            @Override
            public void onError(Exception errResult) {
                super.onError(errResult);
                FirmwareUpdateActivity.this.onUpdateFwError();
            }

            @Override
            public void onJsonResponse(JSONObject jsonObjectNew) {
                super.onJsonResponse(jsonObjectNew);
                FirmwareUpdateActivity.this.onUpdateComplete();
            }
        }, deviceAddr, this.getPingRetryCount());


        // Runs the task on the shared pool executor rather than the task's default.
        updFWTask.setExecutor(AsyncTaskPool.THREAD_POOL_EXECUTOR);

        QueueTaskRunner tr = new QueueTaskRunner(loader);
        tr.addTask(updFWTask);
        tr.executeForActivity(this);
    }

    /**
     * Retry count handed to UpdateFirmwareTask; subclasses may override the 60 returned here.
     */
    protected int getPingRetryCount() {
        return 60;
    }

    /**
     * Stores the identifier and hands the version check to a background task, so the comparison
     * and the update decision happen off the caller's thread.
     */
    protected void compareDownloadVersion(final String cuuid, final String version) {
        Logger.debug(TAG, "compareDownloadVersion");
        this.cuuid = cuuid;
        new VersionCompareTask(this, version, cuuid).executeOnExecutor(AsyncTaskPool.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pings and retries on error, so a call with retries n makes at most n + 1 attempts; for
     * example doPing(2) pings up to three times before onPingFailed.
     */
    protected void doPing( final int retries ) {
        if( inBackground ) {
            return;
        }
        // Each attempt gets its own pinger and callback, so lastException below is tracked per
        // attempt.
        BroadcastPinger pinger = new BroadcastPinger();

        BroadcastPinger.PingCallback pingCB = new BroadcastPinger.PingCallback() {

            // Keeps one pinger that reports several errors from starting more than one retry
            // chain.
            private Exception lastException = null;

            @Override
            public void onError(Exception exception) {
                if (inBackground) {
                    return;
                }
                // An error arriving after a ping has already succeeded does not retry; it resets
                // ComponentRegistry instead.
                if( pingSucceeded ) {
                    ComponentRegistry.resetAll();
                    return;
                }
                if(lastException != null ) {
                    Logger.debug(TAG, "Already got an exception");
                    return;
                }
                Logger.debug(TAG, "doPing onException");
                lastException = exception;
                // A reply from another kind of hardware ends the round with that error instead of
                // retrying.
                if( handleHwError(pinger) ) {
                    return;
                }
                if( retries > 0 ) {
                    int nextPingRetryCount = retries - 1;
                    doPing(nextPingRetryCount);
                }
                else {
                    onPingFailed();
                }
            }

            @Override
            public void onSuccess(String deviceIpAddress) {
                if (inBackground) {
                    return;
                }
                // Only the first accepted reply is used; later replies from this or an earlier
                // attempt are logged and dropped.
                if( pingSucceeded ) {
                    Logger.info(TAG, "doPing onSuccess ignore multiple");
                    return;
                }
                Logger.debug(TAG, "doPing onSuccess");
                pingSucceeded = true;
                // Stops this pinger waiting for more replies once one has been accepted.
                pinger.setWaitForReply(false);

                // The different-hardware check runs after pingSucceeded is set, so on a mismatch
                // the flag stays set until onDifferentHwFound clears it.
                if( handleHwError(pinger) ) {
                    return;
                }

                // The address and SSID must be recorded before queryCuuid, which sends to
                // deviceAddress.
                deviceAddress = deviceIpAddress;
                currentSsid = NetworkUtils.getWifiSsid(getApplicationContext());
                queryCuuid();
            }
        };
        // Replies and errors for the "blue" ping arrive through pingCB.
        pinger.pingNetwork("blue", pingCB);
    }

}
