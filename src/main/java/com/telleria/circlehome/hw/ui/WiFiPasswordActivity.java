/*
 * Collects the home Wi-Fi password, runs a PairTask with it, and routes the result to the next
 * screen or an error dialog. onCreate reads the identifier, network and hotspot names from the
 * intent and the hardware address from the secure store. The continue button bundles these into a
 * HardwareConfig and queues the task. onPairingOutcome copies the returned config into the fields
 * before handlePairingResult picks the destination, so a retry reuses it. Success and unknown
 * outcomes record a debug end time and a confirmed flag in the secure store before navigating.
 */
package com.telleria.circlehome.hw.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.control.QueueTaskRunner;
import app.setup2.HardwareConfig;
import app.setup2.PairingState;
import app.storage.SecureStore;
import app.ui.bottomsheet.Task;

import com.telleria.circlehome.hw.logic.PairTask;
import com.telleria.circlehome.hw.ui.wifibackup.WiFiPairSuccessActivityWB;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import logging.Logger;

public class WiFiPasswordActivity extends HardwareSetupActivity {
    private static final String TAG = WiFiPasswordActivity.class.getName();


    private void showPairingFailedDialog() {
        showAlertDialog(R.string.hwob_wifipairingfailed_title, R.string.hwob_wifipairingfailed_msg, R.string.hwob_tryagain);
    }

    /**
     * Outcomes a PairingState can report; handlePairingResult maps each to a dialog or a screen.
     */
    public enum PairingResult {UPDATE_FAILURE, PAIRING_FAILURE, PAIRING_UNKNOWN, PAIRING_SUCCESS}

    /**
     * A null state or null result is handled like PAIRING_UNKNOWN; both failure kinds keep the
     * user here with a retry dialog, while success and unknown leave this screen.
     */
    private void handlePairingResult(PairingState pairingState) {
        if (null == pairingState) {
            Logger.warn(TAG, "handlePairingResult hwOutcomeInfo null");
            this.navigateToUnknownResult();
            return;
        }
        PairingResult pairingResult = pairingState.getResult();
        if (null == pairingResult) {
            Logger.warn(TAG, "handlePairingResult pairingResult null");
            this.navigateToUnknownResult();
            return;
        }
        switch (pairingResult) {
            case UPDATE_FAILURE:
                this.showUpdateFailedDialog();
                break;
            case PAIRING_FAILURE:
                this.showPairingFailedDialog();
                break;
            case PAIRING_UNKNOWN:
                this.navigateToUnknownResult();
                break;
            case PAIRING_SUCCESS:
                this.navigateToSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the incoming intent so its extras travel on. The first true test wins, in the order
     * updateWifi, skip-setup, Wi-Fi backup; for example, with both skip-setup and Wi-Fi backup
     * set, WiFiPairSuccessActivityWB opens. Only the default branch adds the network name
     * explicitly.
     */
    private void navigateToSuccess() {
        Logger.debug(TAG, "handlePairingSuccessHelper");
        Context appContext = this.getApplicationContext();
        SecureStore secureStore = CircleMediaDatabase.get(appContext);
        secureStore.storeValue("debugHWOBWiFiPairEnd", String.valueOf(System.currentTimeMillis()));
        secureStore.storeValue("debugHWOBWiFiPairConfirmed", "true");
        final Intent intent = this.getIntent();
        boolean skipHwSetup = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_SKIPHWSETUP", false);
        boolean wifiBackup = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_WIFIBACKUP", false);
        if (this.updateWifi) {
            intent.setClass(appContext, UpdateWifiPasswordSuccessActivity.class);
        } else if (skipHwSetup) {
            intent.setClass(appContext, WiFiPairSuccessActivityWB.class);
        } else if (wifiBackup) {
            intent.setClass(appContext, WiFiPairSuccessActivity.class);
        } else {
            intent.setClass(appContext, ReconnectHomeWiFiActivity.class);
            intent.putExtra("com.telleria.circlehome.EXTRA_NETWORK_NAME", this.networkName);
        }
        intent.putExtra("com.telleria.circlehome.EXTRA_CUUID", this.cuuid);
        this.startActivity(intent);
        // Finishing removes this screen from the back stack once pairing is over.
        this.finish();
    }

    /**
     * Records the pair as unconfirmed, then opens the Wi-Fi update success screen when updating
     * Wi-Fi and the reconnect screen otherwise, passing the identifier and network name from the
     * latest pairing config.
     */
    private void navigateToUnknownResult() {
        Logger.debug(TAG, "handlePairingUnknownHelper");
        Context appContext = this.getApplicationContext();
        SecureStore secureStore = CircleMediaDatabase.get(appContext);
        secureStore.storeValue("debugHWOBWiFiPairEnd", String.valueOf(System.currentTimeMillis()));
        secureStore.storeValue("debugHWOBWiFiPairConfirmed", "false");
        Class<? extends Activity> phoneActivity = updateWifi ? UpdateWifiPasswordSuccessActivity.class : ReconnectHomeWiFiActivity.class;
        Intent intent = this.getIntent();
        intent.setClass(this.getApplicationContext(), phoneActivity);
        intent.putExtra("com.telleria.circlehome.EXTRA_CUUID", this.cuuid);
        intent.putExtra("com.telleria.circlehome.EXTRA_NETWORK_NAME", this.networkName);
        this.startActivity(intent);
        this.finish();
    }

    private void showUpdateFailedDialog() {
        showAlertDialog(R.string.hwob_wifipairingfailed_title, R.string.hwob_wifiupdatefailed_msg, R.string.hwob_tryagain);
    }

    private EditText passwordField;
    private Button continueButton;
    private QueueTaskRunner taskRunner;
    /**
     * pairingCode starts null and is filled from the config a pairing attempt returns, so a second
     * continue sends it; the other values come from the intent or store and may also be replaced
     * by that config.
     */
    private String cuuid, pairingCode, hwIpAddress, networkName, hotspotName;
    private boolean updateWifi;

    /**
     * Changing the input type can move the cursor, so the selection start is saved first and
     * restored after.
     */
    private void togglePasswordVisibility(CompoundButton switch1, boolean isChecked) {
        int index = passwordField.getSelectionStart();
        if (isChecked) {
            passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordField.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        }
        passwordField.setSelection(index);
    }

    /**
     * The returned config is applied before routing so navigation uses the latest identifier and
     * network name.
     */
    private void onPairingOutcome(PairingState pairingState){
        if (pairingState != null) {
            this.updatePairingInfo(pairingState.getConfig());
        }
        this.handlePairingResult(pairingState);
    }
    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onCreate (Bundle icicle){
        super.onCreate(icicle);
        Logger.debug(TAG, "onCreate");
        this.pairingCode = null;
        Context appContext = this.getApplicationContext();
        final Intent intent = this.getIntent();
        this.cuuid = intent.getStringExtra("com.telleria.circlehome.EXTRA_CUUID");
        String userIpKey = CircleUtils.ipTokenKey(this.cuuid);
        SecureStore storeA = CircleMediaDatabase.get(appContext);
        this.hwIpAddress = storeA.getValue(userIpKey);
        // When no address is stored for this identifier, the circle.hw.address system property is
        // used, with a fixed default address behind it.
        if (!Validation.isNotEmpty(this.hwIpAddress)) {
            this.hwIpAddress = System.getProperty("circle.hw.address", "10.123.234.1");
        }
        this.networkName = intent.getStringExtra("com.telleria.circlehome.EXTRA_NETWORK_NAME");
        this.hotspotName = intent.getStringExtra("com.telleria.circlehome.EXTRA_HOTSPOT_NAME");
        this.updateWifi = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_UPDATEWIFI", false);
        Logger.debug(TAG, "onCreate mNetworkName " + this.networkName + " mHotspotName " + this.hotspotName);
        this.getResources();
        TextView titleTextView = (TextView) this.findViewById(R.id.txtMsg);
        // Shows the target network name inside the prompt text.
        titleTextView.setText(getString(R.string.hwob_wifipassword_msg, this.networkName));
        this.passwordField = (EditText) this.findViewById(R.id.etPassword);
        SwitchCompat showPasswordSwitch = (SwitchCompat) this.findViewById(R.id.switchShowPassword);
        showPasswordSwitch.setOnCheckedChangeListener((switch1, isChecked) -> this.togglePasswordVisibility(switch1, isChecked));
        this.passwordField.requestFocus();
        this.continueButton = findViewById(R.id.btnContinue);
        this.continueButton.setOnClickListener((view) -> {
            Logger.debug(TAG, "btnContinue onClick");
            // Disabled at once to block repeated taps while the task is queued.
            this.continueButton.setEnabled(false);
            // A still-running earlier attempt is cancelled so only one pairing task runs at a
            // time.
            if (this.taskRunner != null && this.taskRunner.isRunning()) {
                this.taskRunner.cancelTasks();
                this.taskRunner = null;
            }
            SecureStore storeB = CircleMediaDatabase.get(this.getApplicationContext());
            storeB.storeValue("debugHWOBWiFiPairStart", String.valueOf(System.currentTimeMillis()));
            String password = this.passwordField.getText().toString();
            // Bundles the current fields with the typed password; an empty field sends an empty
            // string.
            HardwareConfig hwPairingInfo = new HardwareConfig(this.hwIpAddress, this.pairingCode, this.networkName, password, this.cuuid, this.hotspotName);
            Logger.debug(TAG, "onClick hwPairingInfo" + hwPairingInfo.toString());
            Task<PairingState> pairTask = new PairTask(this, hwPairingInfo);
            pairTask.setCallback((pairingState) -> {
                onPairingOutcome(pairingState);
            });
            this.taskRunner = new QueueTaskRunner();
            this.taskRunner.addTask(pairTask);
            this.taskRunner.executeForActivity(this);
        });
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Dismisses any dialog already showing so progressDialog tracks only one. The message is
     * wrapped in HTML to force black text.
     */
    private void showAlertDialog(int titleResId, int msgResId, int positiveResId) {
        this.dismissAlertDialog();
        AlertDialog.Builder progressBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        progressBuilder.setTitle(titleResId);
        View titleView = this.getLayoutInflater().inflate(R.layout.item_alertdialogcustomtitle, null);
        TextView tvTitleRef = (TextView) titleView.findViewById(R.id.txtCustomTitle);
        tvTitleRef.setText(titleResId);
        progressBuilder.setCustomTitle(titleView);
        progressBuilder.setMessage(Html.fromHtml("<font color='#000000'>" + this.getResources().getString(msgResId) + "</font>"));
        progressBuilder.setPositiveButton(positiveResId, (dialog, which) -> dismissDialog(dialog, which));
        this.progressDialog = progressBuilder.show();
    }

    /**
     * A null config leaves every field unchanged.
     */
    private void updatePairingInfo(HardwareConfig pairingInfo) {
        if (null == pairingInfo) {
            Logger.debug(TAG, "updatePairingInfo pairingInfo null");
            return;
        }

        Logger.debug(TAG, "updatePairingInfo " + pairingInfo.toString());
        this.networkName = pairingInfo.getNetworkName();
        this.hwIpAddress = pairingInfo.getHwLocalHost();
        this.cuuid = pairingInfo.getCuuid();
        this.pairingCode = pairingInfo.getLocalToken();
    }

    private AlertDialog progressDialog;

    /**
     * The reference is cleared only when the dialog was showing; a dialog already closed keeps its
     * reference until the next call.
     */
    private void dismissAlertDialog() {
        if (null != this.progressDialog && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }


    /**
     * While pairing runs, the task runner gets the back key first; default back handling runs only
     * if the runner does not consume it.
     */
    @Override
    public void onBackPressed() {
        if (this.taskRunner != null && this.taskRunner.isRunning()) {
            if (!this.taskRunner.handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wifipassword;
    }

    @Override
    protected void initViews() {
        this.applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.hwob_wifipassword_title)
        );

        // Hides the toolbar back button on this step.
        this.backButton.setVisibility(View.GONE);
        // getDimension returns pixels, which is why the size is set with COMPLEX_UNIT_PX; the cast
        // drops any fraction.
        int titleSize = (int) this.getResources().getDimension(R.dimen.standard);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }
}
