/*
 * Device-selection step of home setup, built on AssignDevicesActivity. On create, every cached
 * device whose uid appears in the editable profile's device list is marked checked, so the
 * profile's existing devices start out selected. Back only finishes this screen. After the
 * parent's sync, handleSyncResult either shows a toast on failure and stays, or stores the count
 * of non-Go devices in SecureStore and forwards the same intent, extras included, to
 * AutoAssignDevicesActivity.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.ui.devices.AssignDevicesActivity;
import com.tornevan.circle.R;

import app.storage.SecureStore;

public class HomeDevicesActivity extends AssignDevicesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClick);

        neutralButton.setVisibility(View.GONE);

        final CircleProfile profile = CircleProfile.getEditableInstance(this);
        final CacheMediator cache =
                CacheMediator.getInstance();
        for (DeviceInfo deviceInfo : profile.getDeviceList()) {
            // The check mark goes on the object the cache returns for this uid; profile devices
            // with no cached entry are skipped.
            DeviceInfo device = cache.getCachedDevice(deviceInfo.getUid());
            if (device != null) {
                device.setChecked(true);
            }
        }
    }

    @Override public void onBackPressed() {
        finish();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    // stores the number of non-Go devices for debugging
    private void saveDebugDeviceCount(Context context) {
        SecureStore secureStore =
                CircleMediaDatabase.get(context);
        int deviceCount = 0;
        // Counts the superclass devices, not the profile's list. The count is stored as a
        // string.
        for (DeviceInfo device : devices) {
            // For example, three devices with one Go device stores "2".
            if (!device.getIsGo()) {
                ++deviceCount;
            }
        }
        secureStore.storeValue(
                "debugHWOBWiFiDeviceCount",
                String.valueOf(deviceCount));
    }

    @Override
    protected void handleSyncResult(boolean updateUserSuccess) {
        final Context context = getApplicationContext();
        if (!updateUserSuccess) {
            Toast.makeText(context, R.string.toast_couldnotupdateuser,
                    Toast.LENGTH_SHORT).show();
            // Returning before the count is saved or navigation starts leaves the user on this
            // screen after a failed sync.
            return;
        }

        saveDebugDeviceCount(context);

        // Reusing this activity's intent carries its extras on to AutoAssignDevicesActivity.
        final Intent intent = getIntent();
        intent.setClass(context,
                AutoAssignDevicesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
