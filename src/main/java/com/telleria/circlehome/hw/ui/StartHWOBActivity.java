/*
 * First screen of hardware setup, showing either an upgrade offer or the default setup prompt, and
 * routing the Continue, Skip and shop buttons to the next screens. onCreate picks the variant with
 * CircleUtils.shouldOfferUpgrade, then starts a download-version check and wipes the setup timing
 * keys that later screens write. The busy flag is set only by the default layout and turns Back
 * into a prompt to use the buttons; otherwise Back leaves and resets the component registry.
 * onNewIntent keeps getIntent current when the existing instance is brought back.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.analytics.AppEventLogger;
import app.control.ComponentRegistry;
import app.storage.SecureStore;
import app.ui.bottomsheet.ViewUtils;
import versioning.DownloadVersionChecker;
import com.telleria.circlehome.HardwareSetupCrossroadsOption;
import com.telleria.circlehome.logic.SubscriptionManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import logging.Logger;

public class StartHWOBActivity extends HardwareSetupActivity {
    private static final String LOG_TAG = StartHWOBActivity.class.getName();
    private View titleImageContainer;
    private TextView titleText;
    private TextView messageText;
    private Button continueButton;
    private Button cancelButton;
    private boolean busy = false;

    /**
     * Deletes the timing and count keys the setup screens store, such as the home Wi-Fi validation
     * start and end times written by ReconnectHomeWiFiActivity, so each setup attempt records its
     * own values.
     */
    private void clearDebugCounters() {
        final String[] keys = {
                "debugHWOBScanFailCount",

                "debugHWOBScanStart",
                "debugHWOBHotspotValidateStart",
                "debugHWOBHomeWiFiValidateStart",
                "debugHWOBFWUpdateStart",
                "debugHWOBWiFiPairStart",

                "debugHWOBScanEnd",
                "debugHWOBHotspotValidateEnd",
                "debugHWOBHomeWiFiValidateEnd",
                "debugHWOBFWUpdateEnd",
                "debugHWOBWiFiPairEnd",

                "debugHWOBWiFiDeviceCount",
                "debugHWOBWiFiPairConfirmed",

                "debugHWOBEthSetupStart",
                "debugHWOBEthSetupEnd",
        };

        Context context = getApplicationContext();
        SecureStore db = CircleMediaDatabase.get(context);
        for (String key : keys) {
            db.deleteValue(key);
        }
    }

    /**
     * Goes straight to GetCablesActivity when the subscription flow is hidden. Otherwise it starts
     * from HWScanInstructionsActivity and switches to GetCablesActivity when the account is not
     * limited, bundled or not, so only limited accounts get the scan instructions.
     */
    private void openNextSetupStep() {
        Context appContext = getApplicationContext();

        Intent setupIntent = new Intent();
        if(SubscriptionManager.isSubFlowHidden(appContext)) {
            setupIntent.setClass(appContext, GetCablesActivity.class);
        } else {
            setupIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            setupIntent.setClass(appContext, HWScanInstructionsActivity.class);
            if (SubscriptionManager.isBundled(appContext) && !SubscriptionManager.isAccountLimited(appContext)) {
                setupIntent.setClass(appContext, GetCablesActivity.class);
            }
            if (!SubscriptionManager.isBundled(appContext) && !SubscriptionManager.isAccountLimited(appContext)) {
                setupIntent.setClass(appContext, GetCablesActivity.class);
            }
        }
        startActivity(setupIntent);
    }

    /**
     * Default prompt: it hides back, marks the screen busy so Back is intercepted, and wires
     * Continue and Skip, with the cancel button relabelled as Skip.
     */
    private void setupDefaultLayout() {
        final Context context = getApplicationContext();
        backButton.setVisibility(View.GONE);

        setBusy(true);
        titleImageContainer.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.hwob_setup_title);
        messageText.setText(R.string.hwob_setup_msg);
        final StartHWOBActivity c = this;
        continueButton.setOnClickListener(view -> c.onContinueClicked(context, view));
        cancelButton.setText(R.string.hw_btn_skip);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(view -> c.onSkipClicked(view));

    }

    /**
     * Logs the Continue choice, then opens GetCablesActivity directly without the subscription
     * checks in openNextSetupStep.
     */
    private void onContinueClicked(Context appContext, View view) {
        AppEventLogger.INSTANCE.trackHardwareSetupCrossroadsOption(appContext, HardwareSetupCrossroadsOption.CONTINUE);
        Intent intent = new Intent(appContext, GetCablesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Skip does not leave directly; it opens the inherited confirmation dialog.
     */
    private void onSkipClicked(View view) {
        showSkipConfirmDialog(true);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onStartClicked(View view) {
        openNextSetupStep();
    }

    /**
     * Opens the device product page from the upgrade variant's cancel button.
     */
    private static void openShop(Context context, View view) {
        String url = "https://shop.example/products/home-plus-device?utm_source=intercom&utm_medium=in_app_post&utm_campaign=chp_device_upgrade&utm_content=series";
        CircleUtils.openUrl(context, url);
    }

    protected void checkDownloadVersion() {
        Logger.debug(LOG_TAG, "compareDownloadVersion");
        final Context context = getApplicationContext();
        DownloadVersionChecker.instance.compareDownloadVersion(context, true);
    }

    /**
     * Only setupDefaultLayout calls this, with true; this class never sets it back to false.
     */
    public void setBusy(boolean val) {
        busy = val;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_abshwob;
    }

    @Override
    protected void initViews() {
        final StartHWOBActivity c = this;
        backButton.setOnClickListener(view -> c.onBackClicked(view));

        ToolbarActivity.ToolbarConfig config = new ToolbarActivity.ToolbarConfig();
        applyToolbarConfig(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(LOG_TAG,"onCreate");

        final Context context = getApplicationContext();
        titleImageContainer = findViewById(R.id.titleimgcontainer);
        titleText = findViewById(R.id.txtMsgTitle);
        messageText = findViewById(R.id.txtMsg);
        continueButton = findViewById(R.id.btnContinue);
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.VISIBLE);

        // Upgrade variant: Continue follows the subscription routing and the cancel button opens
        // the shop; busy stays false, so Back leaves normally.
        if (CircleUtils.shouldOfferUpgrade(context)) {
            final StartHWOBActivity c = this;
            continueButton.setOnClickListener(view -> c.onStartClicked(view));
            cancelButton.setText(R.string.hwob_start_cancel);
            cancelButton.setOnClickListener(view -> StartHWOBActivity.openShop(context, view));
        } else {
            setupDefaultLayout();
        }

        final Intent intent = getIntent();
        final String action = intent.getAction();
        // Arriving from a successful sign-in draws attention to Continue.
        if ("com.telleria.circlehome.ACTION_AUTH_FLOW_SUCCESS".equals(action)) {
            ViewUtils.highlight(continueButton);
        }

        // Runs after either variant, so the title text always ends hidden and the image container
        // shown, overriding the visibility setupDefaultLayout set.
        View contentView = findViewById(R.id.activity_content);
        View titleTextView = contentView.findViewById(R.id.txtMsgTitle);
        titleTextView.setVisibility(View.GONE);
        View titleImageContainer = contentView.findViewById(R.id.titleimgcontainer);
        titleImageContainer.setVisibility(View.VISIBLE);

        checkDownloadVersion();

        clearDebugCounters();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first created the activity.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // While busy, Back highlights both buttons instead of leaving the screen.
        if (busy) {
            Button continueButton = findViewById(R.id.btnContinue);
            ViewUtils.highlight(continueButton);

            Button cancelButton = findViewById(R.id.btnCancel);
            ViewUtils.highlight(cancelButton);
        } else {
            super.onBackPressed();
            ComponentRegistry.resetAll();
        }
    }
}
