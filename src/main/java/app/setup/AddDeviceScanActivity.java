package app.setup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.analytics.AppEventLogger;
import app.control.FragmentTaskRunner;
import app.storage.SecureStore;
import app.tasks.AddDeviceFlow;
import com.telleria.circlehome.Constants;
import com.telleria.circlehome.hw.logic.HwCouponHelper;
import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.ui.UnlimitedActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.devices.AddDevicesCodeActivity;
import com.telleria.circlehome.ui.devices.PromptDeviceSetupActivity;
import com.telleria.circlehome.ui.devices.QRCameraAccessActivity;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract activity to scan the Add Device QR code.
 */
public abstract class AddDeviceScanActivity extends UnlimitedActivity {

    // Tag
    private static final String TAG = "b6.i";

    // Members
    protected boolean addProfileFlag;
    protected View scanInstructionsView;
    protected View scanResultsView;
    protected View graphicOverlay;
    protected View maskAboveView;
    protected View maskBelowView;
    protected View maskLeftView;
    protected View maskRightView;
    protected View cancelView;
    protected Button addButton;
    protected Button rescanButton;
    protected View otherOptionsView;
    protected TextView scanSuccessText;
    protected TextView scanMessageText;
    protected TextView titleText;
    protected TextView resultTitleText;
    protected boolean titleMarquee;


    /**
     * Get the text for the permission error message.
     * @return The permission error message.
     */
    protected abstract String getPermissionMessage();


    /**
     * Starts the camera source once the camera permission is granted.
     */
    protected abstract void startCameraSource();

    /**
     * Call after showing the detected device.
     */
    protected abstract void onDetectedDeviceShown();


    /**
     * Saves the device version (iOS)
     * @param deviceVersion iOS version
     */
    private void saveDeviceVersion(String deviceVersion){
        // getApplicationContext can return null before the activity is attached. In that case
        // nothing is stored.
        Context ctx = getApplicationContext();
        if (ctx == null) {
            AppLog.logWarning(TAG, "updateDeviceInfo ctx null");
            return;
        }

        // Save the deviceVersion in prefs
        AppLog.logDebug(TAG, "1 updateDeviceInfo deviceVersion=" + deviceVersion);
        SecureStore prefs = CircleMediaDatabase.get(ctx);
        // An empty or absent version removes the stored value. This keeps a version from an
        // earlier device from being passed on for this one.
        if (Validation.isNotEmpty(deviceVersion))
            prefs.storeValue("lastAddedKidDeviceIOSVersion", deviceVersion);
        else
            prefs.deleteValue("lastAddedKidDeviceIOSVersion");
        AppLog.logDebug(TAG, "2 updateDeviceInfo deviceVersion=" + prefs.getValue("lastAddedKidDeviceIOSVersion"));
    }


    /**
     * Save first mobile device addition date.
     */
    private void recordFirstDeviceAdded(){
        Context ctx = getApplicationContext();
        SecureStore prefs = CircleMediaDatabase.get(ctx);
        CacheMediator cache = CacheMediator.getInstance();
        String firstMobileDeviceAdded = prefs.getValue("firstMobileDeviceAddedDate");
        final int cgDevCount = cache.getCircleGoDeviceCount();
        // The timestamp is written once: only when no date is stored yet and exactly one device is
        // counted. With two or more devices already counted, no date is recorded even if none was
        // stored.
        if (firstMobileDeviceAdded == null && cgDevCount == 1)
            AppEventLogger.INSTANCE.storeTimestamp(ctx, "firstMobileDeviceAddedDate");
    }


    /**
     * Invoked when the device authorization completes.
     * @param deviceVersion The device OS version
     * @param ctx           Context
     * @param deviceId      The device id
     * @param deviceSource  The device source
     * @param success       The success or failure
     */
    private void onAuthorizationResult(final String deviceVersion, final Context ctx, final String deviceId,
                                       final String deviceSource, final Boolean success) {
        if (success) {
            // The version must be saved before it is read back below for the prompt intent.
            saveDeviceVersion(deviceVersion);
            recordFirstDeviceAdded();

            // Log event
            AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.DEVICE_ADDED, ctx);
            Context appCtx = getApplicationContext();

            // Launch the prompt activity
            setResult(RESULT_OK);
            if (addProfileFlag) {
                CacheMediator.getInstance().getCachedDevice(deviceId).setChecked(true);
            }

            SecureStore prefs = CircleMediaDatabase.get(appCtx);
            // Read back from the store rather than taken from deviceVersion. The prompt therefore
            // receives what saveDeviceVersion left, with nothing stored when the version was
            // empty.
            String deviceVersion2 = prefs.getValue("lastAddedKidDeviceIOSVersion");

            // Launch activity to prompt for device setup
            Intent intent2 = new Intent(appCtx, PromptDeviceSetupActivity.class);
            intent2.putExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", addProfileFlag);
            intent2.putExtra("com.telleria.circlehome.EXTRA_DEVICEID", deviceId);
            intent2.putExtra("com.telleria.circlehome.EXTRA_IOSVERSION", deviceVersion2);
            startActivity(intent2);

            // RESULT_OK is already set, so the caller sees success while the prompt screen
            // replaces this one.
            finish(); // finish this Add Device activity
        }
        else if (Validation.isNotEmpty(deviceSource)) {
            // Show error message
            DialogInterface.OnClickListener listener = (dialog, which) -> finishOnDismiss(dialog, which);
            // Shown only when a device source is known. A failure without one leaves the screen
            // open with no message. OK dismisses the dialog and closes the activity.
            AlertDialogHelper.showAlertWithButtons(AddDeviceScanActivity.this, R.string.checkinternetconnection, R.string.authorizevccdeviceerror_msg, R.string.ok, R.string.empty, listener, null);
        }
    }

    private void finishOnDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Called when the user chooses to add the device.
     * @param v The Add button view that was clicked.
     */
    private void onAddDeviceClicked(final String deviceSource, final String deviceId,
                                    final String deviceVersion, final View v){
        // Add and authorize the device:
        authorizeDevice(deviceSource, deviceId, deviceVersion);
    }

    /**
     * Opens the Hardware Setup screen.
     * @param ctx   The Context
     * @param v     The View that was clicked.
     */
    private static void openHardwareSetup(Context ctx, View v) {
        HwCouponHelper.openOnboarding(ctx);
    }


    /**
     * Opens the support article in the browser.
     * @param ctx   The Context
     * @param v     The View that was clicked.
     */
    private static void openSupportArticle(Context ctx, View v) {
        CircleUtils.openUrl(ctx, "https://help.example/hc/en-us/articles/360024772911");
    }

    /**
     * Sets the scan results title, and other associated text properties.
     * @param resultTitlteResId The resource ID of the result title string.
     * @param msgResId The resource ID of the message string.
     * @param hasHardwareAvail Whether the hardware options are shown.
     */
    public void setResultTexts(final int resultTitlteResId, final int msgResId, final boolean hasHardwareAvail) {
        // With hardware, the Add button opens onboarding and the rescan button is relabelled to
        // open the support article. Without it, the Add button is hidden and the rescan button
        // takes the button background and white text.
        resultTitleText.setText(getString(resultTitlteResId));
        scanSuccessText.setText(getString(msgResId));
        final Context ctx = getApplicationContext();
        if (hasHardwareAvail) {
            addButton.setOnClickListener(v -> openHardwareSetup(ctx, v));
            rescanButton.setText(R.string.hw_btn_has_account);
            rescanButton.setOnClickListener(v -> openSupportArticle(ctx, v));
        }
        else {
            addButton.setVisibility(View.GONE);
            rescanButton.setBackground(getDrawable(R.drawable.selector_button));
            rescanButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    protected void openQrCameraAccess() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), QRCameraAccessActivity.class);
        startActivity(intent);
    }

    /**
     * Add the device and authorize.
     * @param deviceSource The device source
     * @param deviceId The device id
     * @param deviceVersion The device OS version
     */
    protected void authorizeDevice(final String deviceSource, final String deviceId,
                                   final String deviceVersion) {
        Context ctx = getApplicationContext();
        // The listener is attached before execution starts so the completion callback has a
        // receiver.
        FragmentTaskRunner runner = new AddDeviceFlow(ctx, deviceId, deviceSource);
        runner.addWrapperListener(success ->
            onAuthorizationResult(deviceVersion, ctx, deviceId, deviceSource, success));
        runner.executeForActivity(this);
    }


    /**
     * Initialize the screen views.
     */
    protected void initViews(){

        // Initialize the screen controls
        scanInstructionsView = findViewById(R.id.scan_instructions);
        scanResultsView = findViewById(R.id.scan_results);

        // The subclass must set its content view before this runs. The casts assume these ids are
        // a Button and TextViews.
        addButton = (Button) findViewById(R.id.btnAdd);
        rescanButton = (Button)findViewById(R.id.btnRescan);
        otherOptionsView = findViewById(R.id.btnOtherOptions);

        cancelView = findViewById(R.id.txtCancel);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        maskAboveView = findViewById(R.id.graphic_maskabove);
        maskBelowView = findViewById(R.id.graphic_maskbelow);
        maskLeftView = findViewById(R.id.graphic_maskleft);
        maskRightView = findViewById(R.id.graphic_maskright);
        scanSuccessText = (TextView)findViewById(R.id.txtScanSuccess);
        scanMessageText = (TextView)findViewById(R.id.txtScanMsg);
        titleText = (TextView)findViewById(R.id.txtTitle);
        resultTitleText = (TextView)findViewById(R.id.txtResultTitle);
        // A TextView marquee scrolls only while the view is selected. Tapping the title toggles
        // scrolling on and off.
        titleMarquee = true;
        titleText.setSelected(true);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleMarquee = !titleMarquee;
                titleText.setSelected(titleMarquee);
            }
        });

        // Initialize the add button
        addButton.setOnClickListener(null);

        // Cancel Add Device
        cancelView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The caller receives RESULT_CANCELED before this screen closes.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Update scan message with the profile name
        scanInstructionsView.setVisibility(View.VISIBLE);
        // Starts in the instructions state. showDetectedDevice switches to the results state and
        // attaches the real Add listener. Until then the Add button has no listener.
        scanResultsView.setVisibility(View.GONE);
        String virtualScanMsgText = UiHelper.getNameReplacedText(getApplicationContext(), R.string.virtual_scanmsg);
        scanMessageText.setText(virtualScanMsgText);

        // Go to the Add Device by Code screen
        otherOptionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AddDevicesCodeActivity.class);
                intent.putExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", addProfileFlag);
                startActivity(intent);
            }
        });

        // Show the other option if the feature is enabled
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.QRALTERNATIVE, false)) {
            // This only makes the option visible. When the feature is off, the visibility set in
            // the layout applies.
            otherOptionsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Forwarded to the code-entry screen and the setup prompt. It also decides whether the
        // added device is marked checked.
        addProfileFlag = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", false); // default is false
    }


    /**
     * Consume permission result
     * @param requestCode Request code of the permission
     * @param permissions Permissions
     * @param grantResults Results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         // 2 is the camera permission request code
         if (requestCode != 2) {
            // Only request code 2, used by requestCameraPermission, is handled here. Other codes
            // go to the superclass.
            AppLog.logDebug(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Android delivers empty result arrays when a permission request is interrupted, so an
        // empty result counts as not granted.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppLog.logDebug(TAG, "Camera permission granted - initialize the camera source");
            startCameraSource();
            return;
        }

        AppLog.logInfo(TAG, "Permission not granted: results len = " + grantResults.length + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // Decide whether to ask the user to grant the camera permission manually, or if you can exit the Activity instead.
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.QRALTERNATIVE, false)) {
            // On denial, the camera-access screen replaces this one when the alternative is
            // enabled. Otherwise a dialog explains the denial and closes the activity when OK is
            // pressed.
            openQrCameraAccess();
            finish();
        }
        else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            };
            AlertDialogHelper.showAlertWithMessage(AddDeviceScanActivity.this, R.string.empty, getPermissionMessage(), R.string.ok, R.string.empty, listener, null);
        }
    }

    /**
     * Invalidates the mask views as appropriate.
     */
    protected void invalidateMaskViews(){
        graphicOverlay.invalidate();
        maskAboveView.invalidate();
        maskBelowView.invalidate();
        maskRightView.invalidate();
        maskLeftView.invalidate();
    }


    /**
     * Parse and show the device info:
     * @param qr_code   The JSON string associated with a device
     */
    protected boolean parseQrCode(String qr_code){
        final String deviceName;
        final String deviceId;
        String deviceSource;
        String deviceVersion;
        try {
            // "dn", "d" and "a" are required. If any is missing, getString throws and the method
            // returns false. "ios" is optional: optString yields "" when it is absent. Example:
            // {"dn":"Tab","d":"42","a":"x"} is accepted with version "", so the stored version is
            // removed on success.
            JSONObject qrJson = new JSONObject(qr_code);
            deviceName = qrJson.getString("dn");
            deviceId = qrJson.getString("d");
            deviceSource = qrJson.getString("a");
            deviceVersion = qrJson.optString("ios");
        } catch (JSONException e) {
            AppLog.logWarningWithThrowable(TAG, "Error parsing qr code", e);
            return false;
        }
        final String deviceSourceFinal = deviceSource;
        final String deviceVersionFinal = deviceVersion;
        AppLog.logError(TAG, String.format("parseQRCode %s, %s, %s, %s",
                deviceName, deviceId, deviceSourceFinal, deviceVersionFinal));
        // Views are only touched on the UI thread, so this method may be called from any thread. A
        // return of true means the code was parsed, not that the device is already shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDetectedDevice(deviceName, deviceId, deviceSourceFinal, deviceVersionFinal);
            }
        });
        return true;
    }

    /**
     * Requests the camera permission
     */
    protected void requestCameraPermission() {
        AppLog.logWarning(TAG, "Camera permission is not granted. Requesting permission");
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Code 2 must match the code checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 2);
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, 2);
    }

    /**
     * Show the detected device in the scan results view.
     * @param name  The device name
     * @param id    The device id
     * @param source    The device source
     * @param version   The device OS Version (iOS)
     */
    protected void showDetectedDevice(final String name, final String id, final String source, final String version){
        AppLog.logDebug(TAG, "showDetectedDeviceAlert " + name + "," + id + ", " + source + ", " + version);

        // INVISIBLE rather than GONE keeps the instructions' layout space while the results are
        // shown.
        scanInstructionsView.setVisibility(View.INVISIBLE);
        scanResultsView.setVisibility(View.VISIBLE);
        graphicOverlay.setBackgroundResource(R.drawable.qr_rectzxing);
        addButton.setText(R.string.add_mobile_device);
        // The listener captures this detection's values. A later detection replaces it with its
        // own.
        addButton.setOnClickListener(v -> onAddDeviceClicked(source, id, version, v));

        // Update scan message with the profile name
        String foundDevice = getString(R.string.virtual_devicescannedmsg);
        // Placeholders from resources are replaced literally. If a placeholder is not in the
        // message, that part stays unchanged.
        foundDevice = foundDevice.replace(getString(R.string.virtual_devicescannedmsg_replace_device), name);
        CircleProfile profile = CircleProfile.getEditableInstance(this);
        String profileName = profile.getName();
        foundDevice = foundDevice.replace(getString(R.string.virtual_devicescannedmsg_replace_name), profileName);
        scanSuccessText.setText(foundDevice);
        // Subclass hook that runs after the results text is set.
        onDetectedDeviceShown();
    }

}
