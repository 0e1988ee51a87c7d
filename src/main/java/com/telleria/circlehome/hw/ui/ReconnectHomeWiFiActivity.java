/*
 * Drives the hardware-setup step where the phone rejoins the home Wi-Fi network and then pairs
 * again with the device on it. onResume asks the system to connect to the network named in the
 * launch intent and polls the current SSID every two seconds. Once the SSID matches, a broadcast
 * ping finds the device's address and its reported CUUID is checked against the paired one. The
 * flow then fetches tokens, provisions the device, refreshes the hardware list and opens the
 * success screen. Any failure shows a dialog that either retries discovery or returns to the setup
 * start screen; the asynchronous callbacks share the inProgress, resumed and hwIpAddress state.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.control.AsyncCallback;
import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;
import app.network.BroadcastPinger;
import app.network.NetworkUtils;
import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.util.List;
import java.util.Locale;

import logging.Logger;
import hardware.ProvisioningErrorReport;
import app.storage.SecureStore;

public class ReconnectHomeWiFiActivity extends HardwareSetupActivity {
    private static final String LOG_TAG = ReconnectHomeWiFiActivity.class.getName();

	/**
	 * Network name from the launch intent, kept non-null so the SSID substring test and the
	 * message placeholder replacement never receive null.
	 */
	private String networkName = "";
    /**
     * Paired device id from the launch intent; it is compared with the id the discovered device
     * reports and passed on to token storage, error reporting and the success screen.
     */
    private String cuuid;
    private View contentView;

    private Toast toast;

    /**
     * Ping attempts still allowed before giving up; it starts at 10 in onCreate and Retry resets
     * it to 10, so one discovery round makes at most 10 pings.
     */
    private int findRetriesLeft;
    /**
     * Set when SSID polling hands off to discovery, so later polls or resumes do not start a
     * second discovery; every error path and Retry clear it again.
     */
    private boolean inProgress;
    /**
     * True between onResume and onPause; SSID polling only reschedules itself, and the discovery
     * error dialog only appears, while this is set.
     */
    private boolean resumed;
    /**
     * Address of the first device that answered the ping. While it is non-empty, later replies and
     * timeouts from the same ping are ignored; it is also the target for the CUUID query and for
     * provisioning.
     */
    private String hwIpAddress;
    /**
     * Last discovery error dialog, kept so a second failure does not stack another dialog on one
     * that is still showing.
     */
    AlertDialog errorDialog;

    /**
     * Fetches tokens for the paired device, stores them under its CUUID and passes the same array
     * to provisionHardware, which reads four entries from it, so a successful response must carry
     * at least four elements.
     */
    private void authorizeHardware() {
        Logger.debug(LOG_TAG,"authorizeHW");
        final Context context = getApplicationContext();
        CircleMediator.authorizeHardware(context, new AsyncCallback<String[]>() {
            @Override
            public void onSuccess(String[] response) {
                Logger.debug(LOG_TAG, "provisionIfNeeded authorizeHardware onSuccess");
                String timestampStr = response[0];
                String nonce = response[1];
                Logger.debug(LOG_TAG, String.format(Locale.ENGLISH, "getTokens:(%s, %s)", timestampStr, nonce));
                CircleUtils.storeTokens(context, cuuid, response);
                provisionHardware(response);
            }
            @Override
            public void onError(Throwable error) {
                Logger.error(LOG_TAG, "authorizeHW onFailure", error);
                showError(error, getResources().getString(R.string.hwob_err_authorize_failed));
            }
        }, cuuid);
    }

    /**
     * Starts discovery only when the current SSID contains networkName and Wi-Fi is ready;
     * otherwise it checks again in two seconds while the activity is resumed, so pausing stops the
     * loop after at most one more check.
     */
    private void checkSsid() {
        final Context context = getApplicationContext();
        String ssid = NetworkUtils.getWifiSsid(context);
        Logger.debug(LOG_TAG, String.format(Locale.ENGLISH, "checkSSID(%s, %s)",ssid, networkName));
        if (ssid != null && ssid.contains(networkName) && NetworkUtils.isWifiReady(context)) {
            Logger.debug(LOG_TAG,"checkSSID mInProgress="+inProgress);
            if (inProgress) {
                Logger.debug(LOG_TAG,"checkSSID already in progress");
            } else {
                inProgress = true;
                findLocalHardware();
            }
        } else {
            if (resumed) {
                checkSsidDelayed();
            } else {
                Logger.debug(LOG_TAG,"checkSSID not resumed");
            }
        }
    }

    private void checkSsidDelayed() {
        Logger.debug(LOG_TAG,"checkSSIDDelayed");
        final ReconnectHomeWiFiActivity c = this;
        contentView.postDelayed(() -> c.checkSsid(), 2000);
    }

    /**
     * Each call is one ping round; a timeout waits one second, spends a retry and calls this
     * again. With the initial 10 retries, pings run at counts 10 down to 1, and the call made at 0
     * with no address found goes to the error handler.
     */
    private void findLocalHardware() {
        Logger.debug(LOG_TAG,"findLocalHW retries=" + findRetriesLeft);
        if ((findRetriesLeft <= 0) && (hwIpAddress == null)) {
            Logger.warn(LOG_TAG,"findLocalHW unable to find hw");
            handleFindHardwareError();
            return;
        }
        final BroadcastPinger pinger = new BroadcastPinger();
        // Cleared before pinging so the callbacks can tell whether this round has already found a
        // device; this also drops the placeholder address left by an earlier error.
        hwIpAddress = null;
        pinger.pingNetwork("blue", new BroadcastPinger.PingCallback() {
            @Override
            public void onSuccess(String response) {
                // Only the first reply of a broadcast round is used; this check drops the rest.
                if (Validation.isNotEmpty(hwIpAddress)) {
                    Logger.debug(LOG_TAG,"ignore pong from " + response + ", already have " + hwIpAddress);
                    return;
                }
                hwIpAddress = response;

                final Context context = getApplicationContext();
                Logger.debug(LOG_TAG, "findLocalHW ip address: " + response);
                CompatibilityTransport.queryCUUIDDefault(context, new AsyncCallback<String>() {
                    @Override
                    public void onSuccess(String newCuuid) {
                        Logger.debug(LOG_TAG, "Paired CUUID: " + cuuid);
                        Logger.debug(LOG_TAG, "New CUUID: " + newCuuid);

                        // A different CUUID means another device answered, and this is handled the
                        // same as finding no device.
                        if (newCuuid.equals(cuuid)) {
                            authorizeHardware();
                            return;
                        }

                        runOnUiThread(() -> {
                            handleFindHardwareError();
                        });
                    }
                    @Override
                    public void onError(Throwable error) {
                        Logger.debug(LOG_TAG, "findLocalHW: queryCUUID: onFailure: " + error.getMessage());
                        handleFindHardwareError();
                    }
                }, hwIpAddress);
            }
            @Override
            public void onError(Exception e) {
                if (Validation.isNotEmpty(hwIpAddress)) {
                    Logger.debug(LOG_TAG,"ignore timeout, already have " + hwIpAddress);
                    return;
                }
                Logger.error(LOG_TAG,"findLocalHW retry "+(findRetriesLeft - 1), e);
                // The retry is posted on the content view, so it runs on the UI thread after a
                // one-second pause, and the counter is only decremented when the retry actually
                // runs.
                contentView.postDelayed(() -> {
                    findRetriesLeft--;
                    findLocalHardware();
                }, 1000);
            }
        });
    }

    /**
     * Ends a discovery round: it zeroes the retry budget and releases the inProgress guard. If the
     * activity is visible and no dialog from an earlier failure is showing, it then offers Retry
     * or Go back.
     */
    private void handleFindHardwareError() {
        // A set address makes late ping replies be ignored
        hwIpAddress = System.getProperty("circle.hw.address", "10.123.234.1");
        findRetriesLeft = 0;
        inProgress = false;

        if (resumed && (errorDialog == null || !errorDialog.isShowing())) {
            final ReconnectHomeWiFiActivity c = this;
            errorDialog = AlertDialogHelper.showAlertWithListeners(this, "", getString(R.string.detectfailed), R.string.retry, R.string.goback, (dialog, which) -> {
                c.onRetryClicked(dialog, which);
            }, (dialog, which) -> {
                c.onGoBackClicked(dialog, which);
            });
        } else {
            Logger.debug(LOG_TAG, "handleFindHWError returning early");
        }

    }

    /**
     * Shared failure path for authorization and provisioning; it clears inProgress so a later SSID
     * check can rediscover, and it posts the dialog to the UI thread because network callbacks
     * call it.
     */
    private void showError(Throwable error, String msg) {
        inProgress = false;
        Logger.warnWithException(LOG_TAG, "", error);

        final ReconnectHomeWiFiActivity c = this;
        runOnUiThread(() -> {
            c.showErrorDialog(msg);
        });
    }

	/**
	 * Restores the full retry budget and clears the guard before re-entering SSID polling, which
	 * reaches findLocalHardware again only once the network matches.
	 */
	private void onRetryClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        findRetriesLeft = 10;
        inProgress = false;
        checkSsid();
    }

    private void onGoBackClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        openStartHwob();
    }

    /**
     * The error dialog's OK button leaves the flow the same way as Go back, through openStartHwob.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        openStartHwob();
    }

    private void showErrorDialog(String messageResource) {
        final ReconnectHomeWiFiActivity context = this;
        AlertDialogHelper.showAlertWithoutCancel(this,
                getResources().getString(R.string.msg_error),
                messageResource,
                R.string.ok, (dialog, which) -> {
                    context.onOkClicked(dialog, which);
                });
    }

    /**
     * Reuses the launching intent so its extras travel with it, retargets it to the success screen
     * and adds the CUUID before closing this screen.
     */
    private void openWiFiPairSuccess(Context context) {
        Intent successIntent = getIntent();
        successIntent.setClass(context, WiFiPairSuccessActivity.class);
        successIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        successIntent.putExtra("com.telleria.circlehome.EXTRA_CUUID", cuuid);
        startActivity(successIntent);
        finish();
    }

    /**
     * tokens[0] to tokens[3] come from the authorizeHardware response, and the device is addressed
     * by the IP found during discovery.
     */
    private void provisionHardware(String[] tokens) {
        Logger.debug(LOG_TAG,"provisionHW");

        final Context context = getApplicationContext();
        CompatibilityTransport.provision(context, new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                Logger.debug(LOG_TAG, "provisionHW success");
                updateHardwareCache();
            }
            @Override
            public void onError(Throwable t) {
                Logger.error(LOG_TAG, "provisionHW onFailure", t);
                showError(t, getResources().getString(R.string.hwob_err_provision_failed));
            }
        }, tokens[0], tokens[1], tokens[2], tokens[3], hwIpAddress);
    }

    /**
     * Queues an error report for this CUUID, then returns to the setup start screen with CLEAR_TOP
     * so the screens above it on the back stack are removed, and closes this one.
     */
    private void openStartHwob() {
        ProvisioningErrorReport errorReport = new ProvisioningErrorReport(cuuid);
        FragmentTaskRunner taskRunner = new QueueTaskRunner();
        taskRunner.addTask(errorReport);
        taskRunner.execute();

        Intent setupIntent = new Intent();
        setupIntent.setClass(getApplicationContext(), StartHWOBActivity.class);
        setupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setupIntent);
        finish();
    }

    /**
     * Records the end of home Wi-Fi validation next to the start time written in onResume, then
     * shows the success screen two seconds later.
     */
    private void startWiFiSuccessDelayed() {
        Logger.debug(LOG_TAG,"startWiFiSuccessDelayed");
        final Context context = getApplicationContext();
        SecureStore db = CircleMediaDatabase.get(context);
        db.storeValue("debugHWOBHomeWiFiValidateEnd", String.valueOf(System.currentTimeMillis()));
        final ReconnectHomeWiFiActivity c = this;
        contentView.postDelayed(() -> c.openWiFiPairSuccess(context), 2000);
    }

    /**
     * Refreshes the cached hardware list; this runs only after provisioning succeeded. A failure
     * is logged and reported as a crash, but it still leads to the success screen.
     */
    private void updateHardwareCache() {
        final Context context = getApplicationContext();
        final ReconnectHomeWiFiActivity c = this;
        CircleMediator.queryHardware(context, new AsyncCallback<List<HWInfo>>() {
            @Override
            public void onSuccess(List<HWInfo> response) {
                Logger.debug(LOG_TAG, "updateHWCache success");
                c.startWiFiSuccessDelayed();
            }
            @Override
            public void onError(Throwable error) {
                Logger.warnWithException(LOG_TAG, "Error updating hw cache", error);
                CircleUtils.reportCrash(new Exception("Error updating hw cache"));

                c.startWiFiSuccessDelayed();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_reconnecthomewifi;
    }

    @Override
    protected void initViews() {
        ToolbarActivity.ToolbarConfig config = new ToolbarActivity.ToolbarConfig();
        applyToolbarConfig(config);
        backButton.setVisibility(View.GONE);
    }

    /**
     * Back does not leave this step; it only shows a short toast and cancels any earlier one, so
     * repeated presses do not queue toasts.
     */
    @Override
    public void onBackPressed() {
        Logger.debug(LOG_TAG,"onBackPressed");
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), R.string.hwob_reconnecthomewifi_title, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(LOG_TAG,"onCreate");

        final Context context = getApplicationContext();
        Intent setupIntent = getIntent();
        networkName = setupIntent.getStringExtra("com.telleria.circlehome.EXTRA_NETWORK_NAME");
        if (networkName == null) {
            networkName = "";
        }
        cuuid = setupIntent.getStringExtra("com.telleria.circlehome.EXTRA_CUUID");
        Logger.debug(LOG_TAG,"onCreate mNetworkName " + networkName);
        Logger.debug(LOG_TAG,"onCreate mCUUID " + cuuid);

        contentView = findViewById(R.id.activity_content);
        Resources res = context.getResources();
        String wiFiNetworkNameBase = res.getString(R.string.hwob_reconnecthomewifi_msg_replace);
        TextView wiFiNetworkName = findViewById(R.id.txtMsg);
        // The message resource contains the placeholder text held in a separate string resource,
        // and that placeholder is swapped for the network name.
        String msg = res.getString(R.string.hwob_reconnecthomewifi_msg).replace(wiFiNetworkNameBase, networkName);
        wiFiNetworkName.setText(msg);

        // Initial discovery budget; Retry in the error dialog restores the same value.
        findRetriesLeft = 10;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Each resume records a start timestamp, requests a connection to the home network and
     * restarts SSID polling; resumed is set first so checkSsid can reschedule itself.
     */
    @Override
    protected void onResume() {
        Logger.debug(LOG_TAG,"onResume");

        super.onResume();
        resumed = true;

        final Context context = getApplicationContext();
        SecureStore db = CircleMediaDatabase.get(context);
        db.storeValue("debugHWOBHomeWiFiValidateStart", String.valueOf(System.currentTimeMillis()));
        Logger.debug(LOG_TAG,"onResume automatically reconnect to home network");
        CircleUtils.connectToWifiNetwork(context, networkName);
        checkSsid();
    }
}
