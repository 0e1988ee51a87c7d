/*
 * Enables or disables the two pause images on the device settings screen. If the owner of the
 * editable DeviceInfo is not an unmanaged profile, both images call the activity's togglePause.
 * Otherwise their click listeners are cleared. In both cases UiHelper.setupPauseButtons runs
 * afterwards. The activity must be a DeviceSettingsActivity, because the cast happens at tap time,
 * and its layout must contain both image ids.
 */
package com.telleria.circlehome.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.ui.devices.settings.DeviceSettingsActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

public class DevicePauseControls extends ActivityAware {

    private static final String TAG = "com.telleria.circlehome.ui.v3";

    @Override
    public void setActivity(final Activity activity) {
        // The application context outlives the activity and is what the DeviceInfo lookup is
        // given.
        final Context context = activity.getApplicationContext();

        ImageView modeOnIV = (ImageView) activity.findViewById(R.id.imgDevicePauseOn);
        ImageView modeOffIV = (ImageView) activity.findViewById(R.id.imgDevicePauseOff);

        DeviceInfo di = DeviceInfo.getEditableInstance(context);
        if (!CacheMediator.getInstance().getDeviceOwner(di).isUnmanagedProfile()) {
            AppLog.logDebug(TAG, "initUIOptions enable pause");
            // Both images share the same action; togglePause decides the resulting state.
            modeOffIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DeviceSettingsActivity) activity).togglePause();
                }
            });
            modeOnIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DeviceSettingsActivity) activity).togglePause();
                }
            });
        } else {
            AppLog.logDebug(TAG, "initUIOptions unmanaged, disable pause");
            // Clearing the listeners removes any set by an earlier call, so the images stop
            // reacting once the profile is unmanaged.
            modeOffIV.setOnClickListener(null);
            modeOnIV.setOnClickListener(null);
        }
        // Runs after the listeners are assigned in either branch.
        UiHelper.setupPauseButtons(modeOnIV, modeOffIV, DeviceSettingsActivity.class);
    }
}
