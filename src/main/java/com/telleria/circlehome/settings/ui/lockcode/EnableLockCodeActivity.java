/*
 * A settings screen with one switch that turns the app's lock pin on or off. Turning it on hands
 * off to SetLockCodeActivity to choose a pin, and a cancelled result from there turns the switch
 * back off and clears the stored pin. Turning it off clears the stored pin at once and records the
 * change with the analytics logger. The enabled field mirrors the switch and decides which way
 * each toggle goes.
 */
package com.telleria.circlehome.settings.ui.lockcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.analytics.AppEventLogger;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import lockcode.LockCodePrefs;

public class EnableLockCodeActivity extends ToolbarActivity {
    private static final int REQCODE_SETUPLOCKCODE = 31;

    private SwitchCompat lockSwitch;

    private boolean enabled;

    private void disableLockCode() {
        lockSwitch.setChecked(false);
        enabled = false;
        final Context c = getApplicationContext();
        LockCodePrefs.LockCodeStore.clearLockCode(c);
        AppEventLogger.INSTANCE.trackLockPinSet(c, false);
    }

    private void enableLockCode() {
        lockSwitch.setChecked(true);
        enabled = true;

        Intent settingsIntent = new Intent();
        settingsIntent.setClass(getApplicationContext(), SetLockCodeActivity.class);
        // The switch shows on before any pin exists; it stays on only if SetLockCodeActivity
        // returns something other than RESULT_CANCELED.
        startActivityForResult(settingsIntent, REQCODE_SETUPLOCKCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not compared, so any cancelled child result reverts both the switch
        // and the stored state.
        if (resultCode == RESULT_CANCELED) {
            disableLockCode();
        }
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setTitleRes(R.string.manage_lockpin).setDoneRes(R.string.help));

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CircleUtils.openUrl(EnableLockCodeActivity.this.getApplicationContext(), "https://help.example/lock-pin");
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final Context c = getApplicationContext();
        enabled = LockCodePrefs.LockCodeStore.isLockCodeEnabled(c);

        lockSwitch = (SwitchCompat) findViewById(R.id.imgEnableLockCodeSwitch);
        // Set before the listener is attached, so restoring the stored state neither launches pin
        // setup nor clears the pin.
        lockSwitch.setChecked(enabled);
        lockSwitch.setContentDescription(getString(R.string.access_lockpin));
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice follows the tracked enabled field rather than isChecked. The
                // setChecked call inside disableLockCode or enableLockCode matches the value the
                // user just chose, so CompoundButton fires no second callback.
                if (enabled) {
                    disableLockCode();
                } else {
                    // Lock code has been turned on
                    enableLockCode();
                }
            }
        });
        lockSwitch.setChecked(enabled);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_enablelockcode;
    }
}
