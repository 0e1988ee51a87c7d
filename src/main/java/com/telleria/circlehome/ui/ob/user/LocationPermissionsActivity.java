package com.telleria.circlehome.ui.ob.user;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.analytics.AppEventLogger;
import app.database.CircleDatabase2;
import device.BatteryOptimizationHelper;
import app.compat.PermissionUtils;

import location.LocationSettingsResult;

import com.telleria.circlehome.LocationSetting;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.SubscriptionTrialUtils;
import com.tornevan.circle.R;

import java.util.Arrays;
import java.util.Locale;

import logging.Logger;
import app.ui.bottomsheet.ViewUtils;

/**
 * Asks for location permission, with background access where the API level allows it. It then
 * moves on to the battery whitelist or the prep dashboard. Back is blocked.
 */
public class LocationPermissionsActivity extends ToolbarActivity {

    private static final String TAG = LocationPermissionsActivity.class.getName();

    private Button continueButton;

    /**
     * Request location permissions, background location on Android 11 and later.
     */
    private void requestLocationPermission() {

        // When location is already held, nothing is requested and no permission callback follows
        // this tap.
        if (!PermissionUtils.hasLocationPermission(getApplicationContext())) {
            if (Build.VERSION.SDK_INT > 29) {
                PermissionUtils.requestBackgroundLocation(this);
            } else {
                PermissionUtils.requestForegroundLocation(this);
            }
        }
    }

    /**
     * Show an in-context rationale for requesting permission.
     */
    private void showInContextRationale() {
        AlertDialogHelper.showAlertWithListeners(this, "",
                getString(R.string.location_permission_msg),
                R.string.accept, R.string.deny,
                (dialog, which) -> onRationaleAllow(dialog, which),
                (dialog, which) -> onRationaleDeny(dialog, which));
    }

    /**
     * Open the battery whitelist screen.
     */
    private void openBatteryWhitelist() {

        final Context appContext = getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(appContext, BatteryWLActivity.class);
        startActivity(intent);
    }

    /**
     * Check whether background location is granted. If not, either show a rationale
     * or request the location permission.
     */
    private void checkLocationPermission() {

        // first check our permission.
        int permissionState = ContextCompat.checkSelfPermission(
                this.getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        // Only background location counts as done. A foreground-only grant goes through the
        // rationale or another request.
        boolean hasBackgroundPermission =
                (permissionState == PackageManager.PERMISSION_GRANTED);
        if (hasBackgroundPermission) {

            // background location has been granted. Move on to next step
            continueOnboarding();

        } else {

            boolean shouldProvideRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            if (shouldProvideRationale) {
                // display an alert dialog with explanation and request permission again.
                showInContextRationale();
            } else {

                // request permission. This will get a callback  indicating the user's choice
                requestLocationPermission();
            }
        }
    }

    /**
     * Move on with the onboarding process. Launches either battery whitelist or
     * prep home page, so activity result can re-enter here.
     */
    private void continueOnboarding() {

        // With the skip extra, the screen just closes and returns to its caller instead of opening
        // the next step.
        if (getIntent().hasExtra("com.telleria.circlehome.EXTRA_SKIP")) {
            finish();
            return;
        }

        // isBatteryOptimized returning true means the app is not exempt, hence the negation.
        boolean batteryExempt =
                !BatteryOptimizationHelper.isBatteryOptimized(getApplicationContext(), CircleUtils.getAppPackageName());
        Logger.logDebug(TAG, String.format(Locale.US, "continueOnboarding batteryOptimizationExempt=%b", batteryExempt));

        // launch battery whitelist if we're not already exempt
        if (!batteryExempt) {

            openBatteryWhitelist();
        } else {

            // we are battery exempt, move to prep home page
            UiHelper.startPrepDashboard(this);
        }
    }

    /**
     * Handle clicks on the continue button.
     */
    private void onContinueClicked(View v) {

        checkLocationPermission();
    }

    /**
     * Callback invoked when LocationSettings have been checked in permission callback. Always
     * move along to next step in either case.
     */
    private void onLocationSettingsResult(LocationSettingsResult result) {

        // The result is ignored. The flow continues whatever the settings check found.
        continueOnboarding();
    }

    /**
     * Handle the "allow location" button in context alert dialog
     */
    private void onRationaleAllow(DialogInterface dialog, int which) {

        Logger.logDebug(TAG, "showInContextUI allow");

        requestLocationPermission();
        dialog.dismiss();
    }

    /**
     * Handle the "deny" button from in-context rationale. No further action
     * is taken besides dismissing the dialog and moving along to next step.
     */
    private void onRationaleDeny(DialogInterface dialog, int which) {

        Logger.logDebug(TAG, "showInContextUI deny");
        dialog.dismiss();
        // Denying still moves on, without the permission.
        continueOnboarding();
    }

    /**
     * Record the permission state to the analytics provider.
     */
    private void recordPermissionState() {

        final Context appContext = getApplicationContext();
        LocationSetting locationPermissionValue = PermissionUtils.getLocationSetting(appContext);
        // Records the current setting, whether it was granted or denied.
        AppEventLogger.INSTANCE.trackKidLocationSettingSelected(appContext, locationPermissionValue);
    }

    @Override
    protected void initViews() {
        Logger.logDebug(TAG, "initViews");
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setTitleRes(R.string.ob_user_header));
        // Hidden and also disabled. System back is separately blocked in onBackPressed.
        backButton.setVisibility(View.INVISIBLE);
        backButton.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(TAG, "onActivityResult reqCode: " + requestCode
                + " resCode " + resultCode + " data: " + CircleUtils.describeIntent(data));
        // 71 must match the request code the location settings screen was started with. Other
        // codes are only logged.
        if (requestCode == 71) {

            // user has returned from location settings
            Logger.logDebug(TAG, "onActivityResult location settings");
            continueOnboarding();
        }
    }

    @Override
    public void onBackPressed() {

        // super is not called, so system back never leaves this screen.
        ViewUtils.highlight(continueButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // locate views
        ImageView imageMain = findViewById(R.id.imgMain);
        continueButton = findViewById(R.id.btnContinue);
        TextView titleView = findViewById(R.id.txtContentTitle);
        TextView messageView = findViewById(R.id.txtContentMsg);

        // set message string from HTML
        continueButton.setText(R.string.continue_txt);
        titleView.setText(R.string.ob_user_location_title);

        final Context appContext = getApplicationContext();
        String defaultName = getString(R.string.ob_user_location_general_user);
        // The generic user label is used when no "username" value is stored.
        String userName = CircleDatabase2.getDatabase(appContext).getValue("username", defaultName);
        String allowString = getString(R.string.permission_allow);
        String msgFormat;
        // Message by API level. On 30 and later a dedicated string is used. On 29 the placeholder
        // is replaced with the "allow all the time" label. Below 29 it is replaced with the plain
        // allow label.
        msgFormat = (Build.VERSION.SDK_INT > 29)
                ? getString(R.string.ob_user_location_msg_11)
                : UiHelper.replaceResourceText(appContext,
                R.string.ob_user_location_msg, R.string.textreplace_permission,
                (Build.VERSION.SDK_INT == 29)
                        ? getString(R.string.permission_allowallthetime)
                        : allowString);
        // String.format ignores surplus arguments, so a message without a placeholder simply omits
        // the user name.
        String formattedMessage = String.format(msgFormat, userName);
        Spanned msgSpanned = Html.fromHtml(formattedMessage);
        // The Spanned form is used only when the text has HTML tags. fromHtml would otherwise
        // collapse the plain text's newlines and spacing.
        CharSequence msgCharSeq = (CircleUtils.containsHtmlTag(formattedMessage))
                ? msgSpanned
                : formattedMessage;
        messageView.setText(msgCharSeq);
        imageMain.setImageResource(R.drawable.image_kidob_location);

        // set listeners
        continueButton.setOnClickListener(v -> onContinueClicked(v));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        Logger.logDebug(TAG, "onRequestPermissionsResult requestCode=" + requestCode);

        // An empty grantResults array means the request was interrupted, and the else-if below
        // treats it as not granted.
        if (requestCode == 55) {

            for (int i = 0; i < grantResults.length; i++) {
                Logger.logDebug(TAG, "onRequestPermissionsResult [" + i + "]=" + grantResults[i]);
            }

            // When isSubscriptionDisabled is true, the location settings check is skipped and
            // onboarding continues regardless of the grant.
            if (SubscriptionTrialUtils.isSubscriptionDisabled()) {
                Logger.logDebug(TAG, "Amazon device; no Google location services available");
                continueOnboarding();
            } else if (grantResults.length != 0 && PermissionUtils.hasLocationGranted(this)) {
                Logger.logDebug(TAG, "Location permissions granted");
                // Onboarding continues only after the settings check reports back through
                // onLocationSettingsResult.
                PermissionUtils.checkLocationSettings(this, result -> this.onLocationSettingsResult(result));
            } else {

                Logger.logDebug(TAG, "Location permissions not granted");
                continueOnboarding();
            }
        } else if (requestCode == 56) {

            // Where this answered the location asked for first (requestBackgroundLocation), and
            // it was granted, background location is asked next; otherwise a foreground location
            // request follows this result.
            if (SubscriptionTrialUtils.isSubscriptionDisabled()) {
                Logger.logDebug(TAG, "Amazon device; no Google location services available");
                continueOnboarding();
            } else if (!Arrays.asList(permissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && PermissionUtils.hasLocationGranted(this)) {
                PermissionUtils.requestBackgroundLocation(this);
            } else {
                // request foreground location next
                PermissionUtils.requestForegroundLocation(this);
            }
        }

        // record whatever permission has come back
        recordPermissionState();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_userob_abs1;
    }
}
