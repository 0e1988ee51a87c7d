/*
 * Base screen for hardware setup steps. It turns off background refresh, replaces the snackbar
 * update with a full ComponentRegistry reset, and offers a confirm dialog for skipping setup that
 * opens ConfirmAddProfileActivity.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.analytics.AppEventLogger;
import app.control.ComponentRegistry;

import com.telleria.circlehome.HardwareSetupCrossroadsOption;
import com.telleria.circlehome.ui.ConfirmAddProfileActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.tornevan.circle.R;

import logging.Logger;

public abstract class HardwareSetupActivity extends ToolbarActivity {
    private static final String TAG = "com.telleria.circlehome.hw.ui.c";

    @Override
    protected boolean shouldDisableBgRefresh() {
        return true;
    }

    @Override
    protected void updateSnackbar() {
        Logger.warn(TAG, "updateCBSnackbar disabled, resetting all");
        ComponentRegistry.resetAll();
    }

    /**
     * On yes, records the skip choice in analytics only when tracking was requested, then opens
     * ConfirmAddProfileActivity from this activity.
     */
    private void onSkipConfirmed(boolean mTrackSkip, Context context, DialogInterface dialog, int id) {
        if (mTrackSkip) {
            AppEventLogger.INSTANCE.trackHardwareSetupCrossroadsOption(context, HardwareSetupCrossroadsOption.SKIP);
        }
        Intent assignDevIntent = new Intent(context, ConfirmAddProfileActivity.class);
        startActivity(assignDevIntent);
    }

    private static void dismissSkipDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Skips without analytics tracking; callers that want the skip recorded use
     * showSkipConfirmDialog(true).
     */
    public void skipSetup() {
        this.showSkipConfirmDialog(false);
    }

    /**
     * The application context is captured for the analytics call and the intent, while
     * startActivity runs on this activity.
     */
    public void showSkipConfirmDialog(boolean mTrackSkip) {
        Context context = getApplicationContext();
        this.showConfirmDialog(R.string.areyousure, // Title
                R.string.hw_msg_skip, // Message
                R.string.yes, R.string.no, // Buttons
                (dialog, id) -> onSkipConfirmed(mTrackSkip, context, dialog, id),
                (dialog, id) -> dismissSkipDialog(dialog, id));
    }


}
