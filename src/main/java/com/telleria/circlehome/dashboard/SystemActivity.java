/*
 * Diagnostic screen that shows the stored circle and device ids, the app version, four data-file
 * version strings, and a listing of the data directory that a long press copies to the clipboard.
 * Each onCreate also records a non-fatal exception in Crashlytics. A button opens the local
 * service's user-info page on port 4444 in a viewer app. The layout and toolbar setup come through
 * the ToolbarActivity hooks getLayoutResId and initViews.
 */
package com.telleria.circlehome.dashboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tornevan.circle.R;

import app.database.CircleDatabase2;
import app.device.DeviceHelper;
import logging.Logger;
import app.network.NetworkUtils;
import app.storage.SecureStore;

public class SystemActivity extends ToolbarActivity {

    private static final String TAG = SystemActivity.class.getName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_support;
    }

    private void showDeviceInfo() {
        TextView txtCircleId = findViewById(R.id.txtCircleIdValue);
        TextView txtDeviceId = findViewById(R.id.txtDeviceIdValue);
        TextView txtLastCheckIn = findViewById(R.id.txtLastCheckInValue);

        // Each value is read by its string key from the secure store and shown unchanged.
        SecureStore db = CircleDatabase2.getDatabase(getApplicationContext());

        String circleId = db.getValue("circleID");
        String deviceId = db.getValue("deviceId");
        String lastCheckIn = db.getValue("lastCheckInTime");
        txtCircleId.setText(circleId);
        txtDeviceId.setText(deviceId);
        txtLastCheckIn.setText(lastCheckIn);
    }

    private void showVersionInfo() {
        Context appContext = getApplicationContext();

        TextView txtAppVersion = findViewById(R.id.txtAppVersion);
        TextView txtPDBVersion = findViewById(R.id.txtPDBVerValue);
        TextView txtCDBVersion = findViewById(R.id.txtCDBVerValue);
        TextView txtCircleServersVersion = findViewById(R.id.txtCircleServersVerValue);
        TextView txtWhitelistVersion = findViewById(R.id.txtWhitelistVerValue);

        // The text starts with the app title; with versionName 3.1 and versionCode 42 it becomes
        // the title followed by 3.1 (42).
        String version = getResources().getString(R.string.system_apptitle);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version += " " + packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "Error getting app version from manifest ", e);
        }

        txtAppVersion.setText(version);
        // Four version files in the app data directory are read, and each is shown as returned in
        // its own text view.
        String pdbVersion = DeviceHelper.readStringFromFile(DeviceHelper.getDataDir(appContext) + "/platforms.ver");

        txtPDBVersion.setText(pdbVersion);
        String cdbVersion = DeviceHelper.readStringFromFile(DeviceHelper.getDataDir(appContext) + "/DATABASE_VERSION");

        txtCDBVersion.setText(cdbVersion);
        String circleServersVersion = DeviceHelper.readStringFromFile(DeviceHelper.getDataDir(appContext) + "/circleservers.ver");

        txtCircleServersVersion.setText(circleServersVersion);
        String whitelistVersion = DeviceHelper.readStringFromFile(DeviceHelper.getDataDir(appContext) + "/whitelist.ver");

        txtWhitelistVersion.setText(whitelistVersion);
    }

    private void setupFileInfo() {
        final Context appContext = getApplicationContext();

        TextView txtFileInfo = findViewById(R.id.txtFileInfo);
        // The listing is taken once here, so a later long press copies this snapshot rather than a
        // fresh listing.
        final String fileInfo = DeviceHelper.listDataDirFiles(appContext);
        txtFileInfo.setText(fileInfo);

        // copy the file list to the clipboard on long click
        txtFileInfo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Without a clipboard service nothing is copied and no toast is shown.
                if (clipboard == null) {
                    Logger.warn(TAG, "Cannot copy files, null clipboard mgr");
                    return false;
                }
                ClipData clip = ClipData.newPlainText("gofiles", fileInfo);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(
                                appContext,
                                SystemActivity.this.getString(R.string.copiedtoclipboard),
                                Toast.LENGTH_SHORT)
                        .show();
                // Returning false leaves the long click unconsumed, so other long-click handling
                // can still run.
                return false;
            }
        });
    }

    @Override
    protected void initViews() {
        // Title, icon color and background go through the ToolbarActivity config builder, and
        // backButton is inherited from that class.
        applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.system)
                .setTitleColor(R.color.white)
                .setBackIconColor(R.color.white)
                .setBackground(R.drawable.toolbar_background_kid_dashboard)
        );
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");

        final ImageView imgMainLogo = findViewById(R.id.imgMain);


        showDeviceInfo();
        showVersionInfo();

        hideDebugContainer();

        // report a non-fatal event to Crashlytics
        Logger.debug(TAG, "System screen logs triggered");
        // Runs on every creation of this screen, so each visit, including recreation after
        // rotation, records one non-fatal report.
        FirebaseCrashlytics.getInstance().recordException(new Exception("SYSTEM SCREEN LOG EVENT"));

        // open the user info endpoint of the local service
        final View btnGetUserInfo = findViewById(R.id.btnGetUserInfo);
        btnGetUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context appContext = getApplicationContext();

                String host = "localhost";
                if (CircleUtils.isChromeOsArcDevice(appContext)) {
                    host = NetworkUtils.getWifiIpAddress(appContext);
                }

                String portNumber = "4444";
                String url = "http://" + host + ":" + portNumber + "/api/USERINFO";
                Logger.debug(TAG, "onClick btnGetUserInfo");
                // An ACTION_VIEW intent hands the URL to whichever app handles http links.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        setupFileInfo();
    }

    public void hideDebugContainer() {
        // GONE takes the container out of the layout entirely rather than only hiding it.
        findViewById(R.id.debugSystemContainer).setVisibility(View.GONE);
    }
}
