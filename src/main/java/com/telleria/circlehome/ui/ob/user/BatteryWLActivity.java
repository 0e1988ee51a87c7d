/*
 * Onboarding screen asking for the app to be exempted from battery optimization. On continue it
 * opens the system request for this package. When no activity handles that request, it falls back
 * to the instructions screen. The static batteryPromptShown flag is cleared in each onCreate, and
 * it makes the first tap do nothing when the app is already exempt.
 */
package com.telleria.circlehome.ui.ob.user;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import device.BatteryOptimizationHelper;

import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

public class BatteryWLActivity extends BatteryOptimizationBaseActivity {

    private static final String TAG = BatteryWLActivity.class.getName();

    private static boolean batteryPromptShown = false;

    @Override
    public void onContinueAction() {
        final Context appContext = getApplicationContext();
        Intent intent = new Intent();
        // Example: the app is already exempt and the flag is false, so the first tap only sets the
        // flag and returns. A second tap, or any tap while the app is still optimized, goes on to
        // the system request.
        if (!batteryPromptShown && !BatteryOptimizationHelper.isBatteryOptimized(this, CircleUtils.getAppPackageName())) {
            // remember that this was handled once, so the next attempt goes on to the settings
            batteryPromptShown = true;
            return;
        }

        // try to launch battery optimization settings. Otherwise fall back to the
        // instructions version
        try {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI names which app the system request is about.
            intent.setData(Uri.parse("package:" + CircleUtils.getAppPackageName()));
            startActivity(intent);
            AppLog.logDebug(TAG, "using Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        } catch (ActivityNotFoundException e) {
            // fall back to info approach
            intent = getIntent();
            // The fallback reuses the intent that started this screen, keeping its extras and
            // changing only the target class.
            intent.setClass(appContext, BatteryWLInstrActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initViews() {

        super.initViews();
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setTitleRes(R.string.ob_user_header));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        titleView3.setText(R.string.ob_user_batterywl_title);
        CharSequence msg = getText(R.string.ob_user_batterywl_msg);
        messageView.setText(msg);
        imageMain.setImageResource(R.drawable.image_kidob_batteryopt);
        batteryPromptShown = false;
    }
}
