/*
 * Runs a debug screen whose widgets read and write flags in the app's key-value store
 * (CircleMediaDatabase), in SubscriptionManager, and in two public static fields. onCreate binds
 * every view and wires each checkbox, switch, spinner and button to the store key or action it
 * controls, and it fills the fixed subscription and hardware spinners. onResume reloads the stored
 * values into those widgets and rebuilds the environment list. Because the checkbox and spinner
 * listeners are attached in onCreate, the selections restored in onResume can pass back through
 * them and rewrite the same values. The start-circle button and the mock-hardware switch both open
 * circle detection and finish this screen.
 */
package com.telleria.circlehome.ui.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.dashboard.DashboardActivity;
import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.logic.SubscriptionManager;
import com.telleria.circlehome.logic.TestOptionsScreen;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.net.GoDeviceStatusApi;
import com.telleria.circlehome.platformbuilder.view.PBResultsActivity;
import com.telleria.circlehome.ui.ActivityAware;
import com.telleria.circlehome.ui.ActivityLauncherActivity;
import com.telleria.circlehome.ui.AppFeatureToggleActivity;
import com.telleria.circlehome.ui.BaseActivity;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.ui.DetectCircleActivity;
import com.telleria.circlehome.ui.VPNFeatureToggleActivity;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.LoginUtils;
import com.tornevan.circle.R;
import com.tornevan.circlego.logic.CircleGoJNI;
import com.tornevan.circlego.logic.VPNJNI;
import com.tornevan.core.util.Validation;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Arrays;
import java.util.Locale;

import app.device.DeviceHelper;
import app.storage.SecureStore;

/** Debug screen with test options */
public class TestOptionsActivity extends BaseActivity {
    /**
     * Tag for every AppLog call in this class, taken from the class's canonical name.
     */
    private static final String
            LOG_TAG = TestOptionsActivity.class.getCanonicalName();

    /**
     * Mirrors the "showAllPlatforms" key. The onCreate listener writes "true" or deletes the key
     * on each change, and onResume sets the box from the stored value.
     */
    private CheckBox showAllPlatformsCheckBox;
    /**
     * Mirrors the "debugLoadTime" key. It is written as "true" when checked and with null when
     * unchecked.
     */
    private CheckBox debugLoadTimeCheckBox;
    /**
     * Lists the host names from AmplifyConfigManager. Its adapter is rebuilt on every onResume,
     * and each selection is saved as "testOptionsEnv" before Constants.initialize runs.
     */
    private Spinner envSpinner;
    /**
     * Text for the minimum-version override. When it is left empty, the installed app version is
     * stored instead.
     */
    private EditText appVersionEdit;
    /**
     * Turns the fake login error on and off. On stores the chosen code as "fakeLoginError" and off
     * deletes the key. It is hidden when LoginUtils reports no codes.
     */
    private SwitchCompat loginErrorSwitch;
    /**
     * Bound to SubscriptionManager's sub-flow-hidden flag in both directions.
     */
    private SwitchCompat subFlowSwitch;
    /**
     * Bound to SubscriptionManager's beta flag in both directions.
     */
    private SwitchCompat betaFeaturesSwitch;
    /**
     * Drives the static mockHwEnabled. Every user toggle also triggers the start-circle button.
     */
    private SwitchCompat mockHwSwitch;
    /**
     * Subscription-type override. Position 0 ("none") clears the "subType" key instead of storing
     * a value.
     */
    private Spinner subSpinner;
    /**
     * Chooses "bundled" or "unbundled" through SubscriptionManager.setBundled.
     */
    private Spinner hwSpinner;
    /**
     * Lists the codes from LoginUtils. It gets an adapter only while loginErrorSwitch is visible
     * and checked.
     */
    private Spinner loginErrorSpinner;
    /**
     * Only ever assigned null (in onCreate). Dereferencing it through getExceptionTarget is how
     * the exception button forces a crash.
     */
    private Object exceptionTarget;
    /**
     * Static, so the mock-hardware choice outlives this activity instance for as long as the
     * process lives. It starts false, and in this class only the mock-hardware switch changes it.
     */
    public static boolean mockHwEnabled = false;

    /**
     * The HWOB button is kept as a field, unlike the other buttons, which stay local to onCreate.
     */
    private Button hwobInfoButton;

    /**
     * Last text entered in the iOS-version dialog. It starts empty and is replaced only when that
     * dialog's Done button is pressed.
     */
    public static String qrCodeIosVersion = "";

    /**
     * Returns the field without a null check, so the caller's hashCode() call throws while the
     * field is null.
     */
    private Object getExceptionTarget() {
        return exceptionTarget;
    }

    /**
     * Shows the app-id row with the id from CircleIdentity only when that id is non-empty.
     * Otherwise the whole row is hidden, so a blank label is never displayed.
     */
    private void updateDebugAppId(Context context) {
        LinearLayout layoutAppId = (LinearLayout) findViewById(R.id.debugOptionAppId);
        String appId = CircleIdentity.getAppId(context);
        if(Validation.isNotEmpty(appId)) {
            layoutAppId.setVisibility(View.VISIBLE);
            TextView appIdTextView = (TextView) findViewById(R.id.txtDebugOptionAppId);
            appIdTextView.setText(appId);
        } else {
            layoutAppId.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as the app-id row, for the circle id: the row is visible only when
     * CircleIdentity returns a non-empty id.
     */
    private void updateDebugCircleId(Context context) {
        LinearLayout layoutCircleId = (LinearLayout) findViewById(R.id.debugOptionCircleId);
        String circleId = CircleIdentity.getCircleId(context);
        if(Validation.isNotEmpty(circleId)) {
            layoutCircleId.setVisibility(View.VISIBLE);
            TextView circleIdTextView = (TextView) findViewById(R.id.txtDebugOptionCircleId);
            circleIdTextView.setText(circleId);
        } else {
            layoutCircleId.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the Mixpanel distinct id. If AppIntegrations returns no Mixpanel instance, the id
     * stays null and the row is hidden, the same way as for an empty id.
     */
    private void updateDebugMpDistinctId(Context context) {
        LinearLayout layoutMpDistinctId = (LinearLayout) findViewById(R.id.debugOptionMpDistinctId);
        String mpDistinctId = null;
        MixpanelAPI mpMetrics = AppIntegrations.getMixpanel(context);
        if(mpMetrics != null) {
            mpDistinctId = mpMetrics.getDistinctId();
        }
        if(Validation.isNotEmpty(mpDistinctId)) {
            layoutMpDistinctId.setVisibility(View.VISIBLE);
            TextView mpDistinctIdTextView = (TextView) findViewById(R.id.txtDebugOptionMpDistinctId);
            mpDistinctIdTextView.setText(mpDistinctId);
        } else {
            layoutMpDistinctId.setVisibility(View.GONE);
        }
    }

    /**
     * Two fixed entries, so position 0 is "bundled" and position 1 is "unbundled". onResume relies
     * on these exact strings to restore the selection.
     */
    private void setupHwSpinner() {
        String[] hwTypes = new String[]{"bundled", "unbundled"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, hwTypes);
        hwSpinner.setAdapter(arrayAdapter);
        hwSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentSpinner, View view,
                                       int position, long id) {
                String hwType = parentSpinner.getItemAtPosition(position).toString();
                // Only the exact text "bundled" stores true, and "unbundled" stores false. The
                // selection onResume makes also reaches this listener and writes the current value
                // again.
                SubscriptionManager.setBundled(getApplicationContext(), "bundled".equals(hwType));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * Hides the label, spinner and switch together when there are no codes, so the fake error
     * can't be turned on. Otherwise it builds the adapter only while the switch is visible and
     * checked. The switch listener calls it again each time the switch is turned on, which fills
     * the spinner the moment it becomes usable.
     */
    private void setupLoginErrorSpinner() {
        String[] loginErrCodes = LoginUtils.getErrorCodes();
        if(loginErrCodes == null || loginErrCodes.length == 0){
            findViewById(R.id.txtLoginErrorLabel).setVisibility(View.GONE);
            loginErrorSpinner.setVisibility(View.GONE);
            loginErrorSwitch.setVisibility(View.GONE);
            return;
        }
        // Returns early with the switch off, which is the usual case in onCreate. The spinner then
        // has no adapter until the switch is turned on.
        if(loginErrorSwitch.getVisibility() != View.VISIBLE || !loginErrorSwitch.isChecked()) {
            return;
        }
        // The adapter starts empty with the plain item layout. Codes are added in the order
        // LoginUtils returns them, and the drop-down layout is set separately.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        for (String code : loginErrCodes) {
            adapter.add(code);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        loginErrorSpinner.setAdapter(adapter);
        loginErrorSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentSpinner, View view, int position, long id) {
                String fakeError = parentSpinner.getItemAtPosition(position).toString();
                AppLog.logDebug(LOG_TAG, "onItemSelected fakeError=" + fakeError);
                Context context = getApplicationContext();
                SecureStore appDb = CircleMediaDatabase.get(context);
                // Each pick overwrites "fakeLoginError" with the code's text, while the switch
                // stays on.
                appDb.storeValue("fakeLoginError", fakeError);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * The order matters: position 0 must stay "none" because the listener checks the index, not
     * the text.
     */
    private void setupSubSpinner() {
        String[] subTypes = new String[]{"none", "playstore", "appstore", "chargify", "recharge"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, subTypes);
        subSpinner.setAdapter(arrayAdapter);
        subSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                                       int position, long id) {
                Context context = getApplicationContext();
                SecureStore appDb = CircleMediaDatabase.get(context);
                // Choosing "none" deletes "subType" rather than storing the word, so onResume
                // finds no value and leaves the spinner alone. For example, choosing "chargify" at
                // position 3 stores "chargify".
                if (position == 0) {
                    appDb.deleteValue("subType");
                    return;
                }
                String subType = arg0.getItemAtPosition(position).toString();
                appDb.storeValue("subType", subType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Takes a View so it fits as a click-listener method reference. The argument is not used.
     */
    private void openAdminConfig(View view){
        Intent intent = new Intent(this, AdminConfigActivity.class);
        startActivity(intent);
    }

    /**
     * Same shape as openAdminConfig. It opens PBResultsActivity through the application context.
     */
    private void openPbResults(View view){
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PBResultsActivity.class);
        startActivity(intent);
    }

    /**
     * Hands this activity to each ActivityAware in components. That includes the TestOptionsScreen
     * added by initComponents.
     */
    @Override
    public void customizeUX() {
        for (ActivityAware item : components) {
            item.setActivity(this);
        }

    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // Init ActivityAware aggregates
        ActivityAware[]
                builtinAgg = new ActivityAware[]{
                new TestOptionsScreen(),
        };
        // Appends TestOptionsScreen after whatever the base initComponents added, so customizeUX
        // reaches it as well.
        components.addAll(Arrays.asList(builtinAgg));
    }

    @Override
    protected boolean isForcedUpdateExempt() {
        // Being able to use the test options screen is CRITICAL because you
        // can use it to override the minimum required version to a value lower
        // than the current app version so that you can continue to use the
        // test options screen!! ;)
        return true;
    }

    /**
     * Override and set the contentView
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(LOG_TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below. Without it those lookups
        // find nothing.
        setContentView(R.layout.activity_testoptions);

        // Kept null so that the exception button throws.
        exceptionTarget = null;

        // Initialize buttons
        Button btnTriggerException = (Button) findViewById(R.id.btnTriggerException);
        Button btnRunJNITests = (Button) findViewById(R.id.btnRunJNITests);
        Button btnStartCircle = (Button) findViewById(R.id.btnStartCircle);
        Button btnToggleFeatures = (Button) findViewById(R.id.btnToggleFeatures);
        Button btnOverrideMinVersion = (Button) findViewById(R.id.btnOverrideMinVersion);
        Button btnRegisterPush = (Button) findViewById(R.id.btnRegisterPush);
        Button btnqrCodeiOSVersion = (Button) findViewById(R.id.btnQrCodeiOSVersion);
        Button btnTestNetworkRequest = (Button) findViewById(R.id.btnTestNetworkRequest);
        Button btnAdminInfo = (Button) findViewById(R.id.btnAdminInfo);
        hwobInfoButton = (Button) findViewById(R.id.btnHWOBInfo);
        Button btnActivityLauncher = (Button) findViewById(R.id.btnActivityLauncher);
        Button btnViewConfig = (Button) findViewById(R.id.btnViewConfig);
        Button btnPlatform = (Button) findViewById(R.id.btnPlatform);
        showAllPlatformsCheckBox = (CheckBox) findViewById(R.id.cbShowAllPlatforms);
        debugLoadTimeCheckBox = (CheckBox) findViewById(R.id.cbDebugLoadTime);
        envSpinner = (Spinner) findViewById(R.id.envSpinner);
        appVersionEdit = (EditText) findViewById(R.id.etAppVersion);
        loginErrorSwitch = (SwitchCompat) findViewById(R.id.switchTestLoginError);
        subFlowSwitch = (SwitchCompat) findViewById(R.id.switchTestSubFlow);
        betaFeaturesSwitch = (SwitchCompat) findViewById(R.id.switchBetaFeatures);
        mockHwSwitch = (SwitchCompat) findViewById(R.id.switchMockHw);

        loginErrorSpinner = (Spinner) findViewById(R.id.spinnerLoginError);
        subSpinner = (Spinner) findViewById(R.id.subSpinner);
        hwSpinner = (Spinner) findViewById(R.id.hwSpinner);

        // The application context and store are captured once as finals so the anonymous listeners
        // below can use them after onCreate returns.
        final Context context = getApplicationContext();
        final CircleMediaDatabase db = CircleMediaDatabase.get(context);
        // show all platforms
        showAllPlatformsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "true" when checked and deletes the key when unchecked. onResume
                // therefore sees either "true" or no value.
                if(isChecked) {
                    db.storeValue("showAllPlatforms","true");
                }
                else {
                    db.deleteValue("showAllPlatforms");
                }
            }
        });
        // debug load time
        debugLoadTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the checkbox above, this passes null when unchecked instead of deleting
                // the key. onResume treats anything other than "true" (ignoring case) as off.
                db.storeValue("debugLoadTime", isChecked ? "true" : null);
            }
        });
        // debug ids
        updateDebugCircleId(context);
        updateDebugAppId(context);
        updateDebugMpDistinctId(context);

        // Setup Environment Spinner
        envSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentSpinner, View view,
                                       int position, long id) {
                // Stores the chosen host name under "testOptionsEnv" and then calls
                // Constants.initialize with the spinner's context. The write comes first, so the
                // saved value already holds the new choice when initialize runs.
                AppLog.logDebug(LOG_TAG, "onItemSelected pos: " + position);
                String envSelected = parentSpinner.getItemAtPosition(position).toString();
                Context applicationContext = parentSpinner.getContext();
                SecureStore db = CircleMediaDatabase.get(applicationContext);
                db.storeValue("testOptionsEnv", envSelected);
                Constants.initialize(applicationContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        btnTriggerException.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // causes an exception
                AppLog.logDebug("THIS SHOULD", " NEVER EXECUTE " + getExceptionTarget().hashCode());
            }
        });

        btnRunJNITests.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLog.logDebug(LOG_TAG, "mBtnRunJNITests click");
                // Skips the tests, logging why, when the static flag reports no native library
                // support. runTests is called only when the flag is set.
                if(!CircleGoJNI.sNativeLibrarySupported) {
                    AppLog.logDebug(LOG_TAG, "mBtnRunJNITests ignoring - no native support");
                    return;
                }
                VPNJNI.runTests();
            }
        });

        btnqrCodeiOSVersion.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its EditText use the activity itself rather than the application
                // context, because a dialog needs a window to attach to.
                AlertDialog.Builder alert = new AlertDialog.Builder(TestOptionsActivity.this);

                final EditText edittext = new EditText(TestOptionsActivity.this);
                alert.setView(edittext);

                alert.setTitle(R.string.test_option_qrcode_ios_device_version);
                alert.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only Done copies the text. Dismissing the dialog any other way leaves
                        // qrCodeIosVersion unchanged.
                        qrCodeIosVersion = edittext.getText().toString();
                    }
                });
                alert.show();
            }
        });

        btnStartCircle.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                CircleMediaDatabase db = CircleMediaDatabase.get(context);
                // Reads the saved environment with "dev" passed as the second argument and applies
                // it through CircleUtils.setEnvironment. It then opens DetectCircleActivity and
                // finishes this screen, so back navigation does not return here.
                String envPreferred = db.getValue("testOptionsEnv", "dev");
                CircleUtils.setEnvironment(envPreferred, context);

                Intent detectCircleIntent = new Intent();
                detectCircleIntent.setClass(context, DetectCircleActivity.class);
                startActivity(detectCircleIntent);
                TestOptionsActivity.this.finish();
            }
        });

        btnToggleFeatures.setOnClickListener(new Button.OnClickListener() {

            // Both helpers ignore their dialog arguments. They take them only so the lambdas below
            // can forward the click.
            private void openAppFeatureToggle(DialogInterface arg0, int arg1) {
                Context applicationContext = getApplicationContext();
                Intent appFeatureToggleIntent = new Intent();
                appFeatureToggleIntent.setClass(applicationContext,
                        AppFeatureToggleActivity.class);
                startActivity(appFeatureToggleIntent);
            }

            private void openVpnFeatureToggle(DialogInterface arg0, int arg1) {
                Context applicationContext = getApplicationContext();
                Intent vpnFeatureToggleIntent = new Intent();
                vpnFeatureToggleIntent.setClass(applicationContext,
                        VPNFeatureToggleActivity.class);
                startActivity(vpnFeatureToggleIntent);
            }

            @Override
            public void onClick(View v) {

                // Show toggle options
                AlertDialogHelper.showAlertWithButtons(
                        TestOptionsActivity.this, R.string.toggle_features,
                        R.string.test_option_featuretoggle_dialog_msg,
                        R.string.test_option_featuretoggle_dialog_app,
                        R.string.test_option_featuretoggle_dialog_vpn,
                        (di, i) -> openAppFeatureToggle(di, i),
                        (di, i) -> openVpnFeatureToggle(di, i));
            }
        });

        btnOverrideMinVersion.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Non-empty text is stored exactly as typed under "minAppVersion". An empty field
                // stores the version from CircleUtils.getAppVersion instead, which brings the
                // minimum back to the installed version.
                String appVersion = appVersionEdit.getText().toString();
                if (Validation.isNotEmpty(appVersion)) {
                    db.storeValue("minAppVersion", appVersion);
                } else {
                    appVersion = CircleUtils.getAppVersion(context);
                    db.storeValue("minAppVersion", appVersion);
                }
            }
        });

        btnTestNetworkRequest.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends one request. Both outcomes only reach the debug log, and nothing is shown
                // on screen.
                GoDeviceStatusApi.fetchGoDeviceStatusList(getApplicationContext(), new ResultCallback() {
                    @Override
                    public void onFailure(String output) {
                        AppLog.logDebug(LOG_TAG, "getGoDeviceStatusList onFailure: " + output);
                    }

                    @Override
                    public void onSuccess(String output) {
                        AppLog.logDebug(LOG_TAG, "getGoDeviceStatusList onSuccess: " + output);
                    }
                });
            }
        });

        btnAdminInfo.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent testAdminInfoIntent = new Intent(TestOptionsActivity.this, TestAdminInfoActivity.class);
                startActivity(testAdminInfoIntent);
            }
        });

        btnRegisterPush.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Devices holding a Go token register through
                // DashboardActivity.registerForKidPushWithCheck, and all others through
                // CircleHomeApplication.registerPushReceivers. Both calls pass true.
                if(DeviceHelper.hasGoToken(context)) {
                    DashboardActivity.registerForKidPushWithCheck(context, true);
                } else {
                    CircleHomeApplication.registerPushReceivers(context, true);
                }
            }
        });

        hwobInfoButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context applicationContext = getApplicationContext();
                SecureStore db = CircleMediaDatabase.get(applicationContext);
                // Each onboarding step is stored as separate start and end strings. The count and
                // confirmed values stay strings and are shown as read.
                String scanFailCount = db.getValue("debugHWOBScanFailCount");
                String scanStartS = db.getValue("debugHWOBScanStart");
                String hotspotValidateStartS = db.getValue("debugHWOBHotspotValidateStart");
                String homeWifiValidateStartS = db.getValue("debugHWOBHomeWiFiValidateStart");
                String fwUpdateStartS = db.getValue("debugHWOBFWUpdateStart");
                String wifiPairStartS = db.getValue("debugHWOBWiFiPairStart");
                String scanEndS = db.getValue("debugHWOBScanEnd");
                String hotspotValidateEndS = db.getValue("debugHWOBHotspotValidateEnd");
                String homeWifiValidateEndS = db.getValue("debugHWOBHomeWiFiValidateEnd");
                String fwUpdateEndS = db.getValue("debugHWOBFWUpdateEnd");
                String wifiPairEndS = db.getValue("debugHWOBWiFiPairEnd");
                String wifiPairConfirmed = db.getValue("debugHWOBWiFiPairConfirmed");
                String wifiDeviceCount = db.getValue("debugHWOBWiFiDeviceCount");
                String ethSetupStartS = db.getValue("debugHWOBEthSetupStart");
                String ethSetupEndS = db.getValue("debugHWOBEthSetupEnd");

                // Every value defaults to 0, so a step whose keys are missing or unparsable shows
                // 0 for its time.
                long scanStart=0;
                long scanEnd=0;
                long scanTime=0;
                long hotspotValidateStart=0;
                long hotspotValidateEnd=0;
                long hotspotValidateTime=0;
                long homeWifiValidateStart=0;
                long homeWifiValidateEnd=0;
                long homeWifiValidateTime=0;
                long fwUpdateStart=0;
                long fwUpdateEnd=0;
                long fwUpdateTime=0;
                long wifiPairStart=0;
                long wifiPairEnd=0;
                long wifiPairTime=0;
                long ethSetupStart=0;
                long ethSetupEnd=0;
                long ethSetupTime=0;
                // Each start/end pair is parsed in its own try, so a bad pair zeroes only its own
                // step. Long.parseLong throws NumberFormatException for null as well as for bad
                // text, so a missing key lands in the catch. If the start parses and the end
                // fails, the start keeps its value while the end and time stay 0. For example,
                // start "1000" and end "1750" give a time of 750.
                try {
                    scanStart = Long.parseLong(scanStartS);
                    scanEnd = Long.parseLong(scanEndS);
                    scanTime = scanEnd - scanStart;
                } catch (NumberFormatException e) {
                    AppLog.logErrorWithThrowable(LOG_TAG,"",e);
                }
                try {
                    hotspotValidateStart = Long.parseLong(hotspotValidateStartS);
                    hotspotValidateEnd = Long.parseLong(hotspotValidateEndS);
                    hotspotValidateTime = hotspotValidateEnd - hotspotValidateStart;
                } catch (NumberFormatException e) {
                    AppLog.logErrorWithThrowable(LOG_TAG,"",e);
                }
                try {
                    homeWifiValidateStart = Long.parseLong(homeWifiValidateStartS);
                    homeWifiValidateEnd = Long.parseLong(homeWifiValidateEndS);
                    homeWifiValidateTime = homeWifiValidateEnd - homeWifiValidateStart;
                } catch (NumberFormatException e) {
                    AppLog.logErrorWithThrowable(LOG_TAG,"",e);
                }
                try {
                    fwUpdateStart = Long.parseLong(fwUpdateStartS);
                    fwUpdateEnd = Long.parseLong(fwUpdateEndS);
                    fwUpdateTime = fwUpdateEnd - fwUpdateStart;
                } catch (NumberFormatException e) {
                    AppLog.logErrorWithThrowable(LOG_TAG,"",e);
                }
                try {
                    wifiPairStart = Long.parseLong(wifiPairStartS);
                    wifiPairEnd = Long.parseLong(wifiPairEndS);
                    wifiPairTime = wifiPairEnd - wifiPairStart;
                } catch (NumberFormatException e) {
                    AppLog.logErrorWithThrowable(LOG_TAG,"",e);
                }
                try {
                    ethSetupStart = Long.parseLong(ethSetupStartS);
                    ethSetupEnd = Long.parseLong(ethSetupEndS);
                    ethSetupTime = ethSetupEnd - ethSetupStart;
                } catch (NumberFormatException e) {
                    AppLog.logErrorWithThrowable(LOG_TAG,"",e);
                }
                // The log line includes each duration with its start and end, as in "scanTime: 750
                // [1000, 1750]". The count fields use %s, so missing values print as "null".
                // Locale.ENGLISH keeps the number formatting the same whatever the device locale.
                AppLog.logDebug(LOG_TAG, String.format(Locale.ENGLISH, "scanTime: %d [%d, %d]\n" +
                                "hotspotValidateTime: %d [%d, %d]\n" +
                                "homeWifiValidateTime: %d [%d, %d]\n" +
                                "fwUpdateTime: %d [%d, %d]\n" +
                                "wifiPairTime: %d [%d, %d]\n" +
                                "wifiDeviceCount: %s\n" +
                                "wifiPairConfirmed: %s\n" +
                                "scanFailCount: %s\n" +
                                "ethSetupTime: %d [%d, %d]\n",
                        scanTime, scanStart, scanEnd,
                        hotspotValidateTime, hotspotValidateStart, hotspotValidateEnd,
                        homeWifiValidateTime, homeWifiValidateStart, homeWifiValidateEnd,
                        fwUpdateTime, fwUpdateStart, fwUpdateEnd,
                        wifiPairTime, wifiPairStart, wifiPairEnd,
                        wifiDeviceCount, wifiPairConfirmed, scanFailCount,
                        ethSetupTime, ethSetupStart, ethSetupEnd));
                // The dialog shows only the durations and the raw count strings, without the start
                // and end values that the log line carries.
                showAlertMessage(String.format(Locale.ENGLISH, "scanTime: %d\n" +
                        "hotspotValidateTime: %d\n" +
                        "homeWifiValidateTime: %d\n" +
                        "fwUpdateTime: %d\n" +
                        "wifiPairTime: %d\n" +
                        "wifiDeviceCount: %s\n" +
                        "wifiPairConfirmed: %s\n" +
                        "scanFailCount: %s\n" +
                        "ethSetupTime: %d",
                        scanTime,
                        hotspotValidateTime,
                        homeWifiValidateTime,
                        fwUpdateTime,
                        wifiPairTime,
                        wifiDeviceCount, wifiPairConfirmed, scanFailCount, ethSetupTime));
            }
        });

        // Setup Subscription Spinner
        setupSubSpinner();

        // Setup HW Spinner
        setupHwSpinner();

        // Setup Login Error Spinner
        setupLoginErrorSpinner();

        // Setup Login Error Switch
        loginErrorSwitch.setChecked(false);
        // The switch is forced off just before this listener is attached, so that reset does not
        // run it. The user therefore always starts with the fake error off.
        loginErrorSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Turning the switch on shows the spinner and rebuilds its adapter, which
                        // now passes the checked test. It then stores the currently shown code at
                        // once, so a fake error is active without waiting for a spinner pick.
                        if(isChecked) {
                            loginErrorSpinner.setVisibility(View.VISIBLE);
                            setupLoginErrorSpinner();
                            String selectedItem = loginErrorSpinner.getSelectedItem().toString();
                            AppLog.logDebug(LOG_TAG, "onCheckedChanged selectedItem=" + selectedItem);
                            db.storeValue("fakeLoginError", selectedItem);
                        } else {
                            // Turning the switch off hides the spinner and deletes
                            // "fakeLoginError", so no fake error remains stored.
                            loginErrorSpinner.setVisibility(View.GONE);
                            db.deleteValue("fakeLoginError");
                        }
                    }
                });

        // Setup Subscription Flow Switch
        subFlowSwitch
                .setChecked(SubscriptionManager.isSubFlowHidden(context));
        // The initial state is set from SubscriptionManager before this listener exists, so it is
        // not written back. Later toggles go straight to setSubFlowHidden.
        subFlowSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        SubscriptionManager.setSubFlowHidden(context, isChecked);
                    }
                });


        // Setup Developer Features Switch
        betaFeaturesSwitch
                .setChecked(SubscriptionManager.isBetaEnabled(context));
        // Same ordering as the sub-flow switch: the initial beta state is read before the listener
        // is attached, and each later toggle calls setBetaEnabled.
        betaFeaturesSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        SubscriptionManager.setBetaEnabled(context, isChecked);
                    }
                });


        // Setup Mock Hardware Switch
        mockHwSwitch
                .setChecked(mockHwEnabled);
        // The initial state comes from the static field before this listener exists, so opening
        // the screen does not trigger the restart.
        mockHwSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The static field is updated before performClick. The start-circle
                        // handler then saves the environment, opens circle detection and finishes
                        // this activity.
                        mockHwEnabled = isChecked;
                        // restart from circle detection
                        btnStartCircle.performClick();
                    }
                });


        // Opens ActivityLauncherActivity on top of this screen without finishing it.
        btnActivityLauncher.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent launcherIntent = new Intent(TestOptionsActivity.this, ActivityLauncherActivity.class);
                startActivity(launcherIntent);
            }
        });

        // set the view pb config button
        if(AdminAuthInfo.hasToken(context)) {
            // The config button is shown and gets its listener only when AdminAuthInfo has a
            // token. Otherwise it is hidden and has no listener.
            btnViewConfig.setVisibility(View.VISIBLE);
            btnViewConfig.setOnClickListener(this::openAdminConfig);
        } else {
            btnViewConfig.setVisibility(View.GONE);
        }

        // set the open pb page button
        btnPlatform.setOnClickListener(this::openPbResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Context context = getApplicationContext();
        // show all platforms
        String showAllPlatforms = CircleMediaDatabase.get(context).getValue("showAllPlatforms");
        // Only "true" (ignoring case) counts as on, and a missing key gives false. setChecked
        // calls the onCreate listener only when the state actually changes.
        boolean showAllPlatformsBool = "true".equalsIgnoreCase(showAllPlatforms);
        showAllPlatformsCheckBox.setChecked(showAllPlatformsBool);
        // debug load time
        String debugLoadTimeString = CircleMediaDatabase.get(context).getValue("debugLoadTime");
        boolean debugLoadTime = (debugLoadTimeString != null && "true".equalsIgnoreCase(debugLoadTimeString));
        debugLoadTimeCheckBox.setChecked(debugLoadTime);
        // Server Environment
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item);
        // The adapter is rebuilt on every resume from the current host names, so the list follows
        // any change in AmplifyConfigManager. The saved choice is reselected further down.
        for (String environment : AmplifyConfigManager.getInstance().getHostNames()) {
            arrayAdapter.add(environment);
        }
        envSpinner.setAdapter(arrayAdapter);

        // set subType dropdown
        String subType = CircleMediaDatabase.get(getApplicationContext()).getValue("subType");
        if (Validation.isNotEmpty(subType)) {
            // The adapter is the ArrayAdapter<String> installed by setupSubSpinner, and the stored
            // value is looked up by its text. For example, "recharge" gives position 4.
            ArrayAdapter<String> subTypesArrayAdapter = (ArrayAdapter<String>) subSpinner.getAdapter();
            int position = subTypesArrayAdapter.getPosition(subType);
            subSpinner.setSelection(position, true);
        }

        // set hwType dropdown
        String bundledState = SubscriptionManager.isBundled(getApplicationContext()) ? "bundled" : "unbundled";
        if (Validation.isNotEmpty(bundledState)) {
            ArrayAdapter<String> arrayAdapterHw = (ArrayAdapter<String>) hwSpinner.getAdapter();
            arrayAdapterHw.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            int position = arrayAdapterHw.getPosition(bundledState);
            hwSpinner.setSelection(position, true);
        }

        // Restores the saved environment by name. For example, a name that is second in the host
        // list gives position 1. On a first visit there is no saved value and "prod" is selected
        // instead. ArrayAdapter.getPosition returns -1 for a name that is not in the list.
        String envPref = CircleMediaDatabase.get(getApplicationContext()).getValue("testOptionsEnv");
        if(Validation.isNotEmpty(envPref)) {
            int position = arrayAdapter.getPosition(envPref);
            envSpinner.setSelection(position, true);
        }
        else {
            // first time being here
            int position = arrayAdapter.getPosition("prod");
            // The "prod" selection reaches the env listener from onCreate, which stores it as
            // "testOptionsEnv" like any other pick.
            AppLog.logDebug(LOG_TAG, "First time on test options, setting env to built config: prod");
            envSpinner.setSelection(position, true);
        }
        // Hack to get rid of the annoying keyboard that always pops up
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
