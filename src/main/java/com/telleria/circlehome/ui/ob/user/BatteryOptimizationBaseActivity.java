/*
 * Shows the onboarding step that asks the user to exempt the app from battery optimization.
 * Continue is left to the subclass through onContinueAction, while Skip first shows a warning
 * dialog, and its OK button records SKIP and moves on. Each onResume asks
 * BatteryOptimizationHelper whether the app is still optimized: if it is not, ALLOW is recorded
 * and the flow advances; otherwise DENY is recorded and the screen stays. proceedToNext picks the
 * next step: finish when onboarding is already complete, else start certificate install when its
 * conditions hold, else open PrepDashboardActivity.
 */
package com.telleria.circlehome.ui.ob.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.AppEventLogger;
import app.ui.bottomsheet.ViewUtils;
import device.BatteryOptimizationHelper;
import app.device.DeviceHelper;
import logging.Logger;

import com.telleria.circlehome.BatteryExemptionSetting;
import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.FeatureHelper;
import com.tornevan.circle.R;

/**
 * Base onboarding screen that asks for an exemption from battery optimization.
 */
public abstract class BatteryOptimizationBaseActivity extends ToolbarActivity{

    private static final String TAG = "com.telleria.circlehome.ui.ob.user.a";
    protected Button continueButton;
    protected Button skipButton;
    protected ImageView imageMain;
    protected TextView titleView3;
    protected TextView messageView;

    /**
     * The dialog returned by the helper is made cancelable, so Back can close it; like the Cancel
     * button, that records nothing and keeps the user on this screen.
     */
    protected void showSkipWarning() {
        AlertDialogHelper.showAlertWithButtons(this, R.string.ob_user_cancelbatterywl_title,
                R.string.ob_user_cancelbatterywl_msg,
                R.string.ok,
                R.string.cancel,
                (dialog, which) -> onSkipConfirmed(dialog, which),
                (dialog, which) -> onCancelDialog(dialog, which)
        ).setCancelable(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_userob_abs1;
    }

    @Override
    protected void initViews() {
        Logger.logInfo(TAG, "initViews");
        // INVISIBLE keeps the button's space in the toolbar, and disabling it also blocks clicks
        // while it is hidden.
        backButton.setVisibility(View.INVISIBLE);
        backButton.setEnabled(false);
    }

    @Override
    public void onBackPressed(){
        // super is not called, so Back cannot close this screen. It only highlights the continue
        // button.
        ViewUtils.highlight(continueButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageMain = (ImageView) findViewById(R.id.imgMain);
        continueButton = (Button) findViewById(R.id.btnContinue);
        skipButton = (Button) findViewById(R.id.btnContinueBottom);
        titleView3 = (TextView) findViewById(R.id.txtContentTitle);
        messageView = (TextView) findViewById(R.id.txtContentMsg);

        continueButton.setText(R.string.continue_txt);
        skipButton.setText(R.string.skip);
        skipButton.setVisibility(View.VISIBLE);

        // Continue goes straight to the subclass hook, but Skip only opens the warning, so
        // skipping takes two taps.
        continueButton.setOnClickListener(view -> onContinueClick(view));
        skipButton.setOnClickListener(view -> onSkipClick(view));
    }

    private void onContinueClick(View view) {
        onContinueAction();
    }

    private void onSkipClick(View view) {
        showSkipWarning();
    }

    /**
     * The choice is recorded before the dialog closes and the next screen starts, so SKIP is
     * logged even if the activity finishes in proceedToNext.
     */
    private void onSkipConfirmed(DialogInterface dialog, int which) {
        setBatteryExemption(BatteryExemptionSetting.SKIP);
        dialog.dismiss();
        proceedToNext();

    }

    private static void onCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first display, so DENY is recorded every time the screen resumes
        // while the app is still optimized, including on return from whatever onContinueAction
        // opened.
        if (!BatteryOptimizationHelper.isBatteryOptimized(
                getApplicationContext(), CircleUtils.getAppPackageName())) {
            Logger.logInfo(TAG, "onResume, battery not optimized, starting dashboard");
            setBatteryExemption(BatteryExemptionSetting.ALLOW);
            proceedToNext();
        } else {
            setBatteryExemption(BatteryExemptionSetting.DENY);
        }
    }

    /**
     * Called on every Continue tap; whatever it starts, coming back to this screen runs the
     * onResume check again.
     */
    protected abstract void onContinueAction();

    private void setBatteryExemption(BatteryExemptionSetting important) {
        Context ctx = getApplicationContext();
        AppEventLogger.INSTANCE.trackKidBatteryOptimizationExemptionSelected(ctx, important);
    }

    /**
     * A missing extra counts as false, meaning the normal flow.
     */
    private boolean isSelfManageFlow() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW", false);
    }

    public void proceedToNext() {
        Context ctx = getApplicationContext();
        boolean onboarded = DeviceHelper.isOnboardingComplete(ctx);
        // Once onboarding is done, this screen only closes, and neither certificate install nor
        // the dashboard is started.
        if (onboarded) {
            finish();
            return;
        }
        boolean certInstallEnabled = FeatureRegistry.isFeatureEnabled(
                Constants.FEATURE.CERTINSTALL, false);
        // Example: with the feature on, not on ChromeOS ARC, not self-manage, and SDK 29 (Q),
        // certificate install starts; the same device on SDK 30 goes to the dashboard instead.
        boolean shouldStartCertInstall =
                certInstallEnabled
                        && !CircleUtils.isChromeOsArcDevice(ctx)
                        && !isSelfManageFlow()
                        && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
        if (shouldStartCertInstall) {
            FeatureHelper.startFeature(ctx, "com.telleria.circlehome.ACTION_START_CERTINSTALL");
            return;
        }
        launchDashboard();
    }

    /**
     * The incoming intent is reused, so its extras, such as the self-manage flag, reach
     * PrepDashboardActivity.
     */
    private void launchDashboard() {
        Intent i = getIntent();
        i.setClass(this, PrepDashboardActivity.class);
        startActivity(i);
    }
}
