/*
 * On a screen-off broadcast on a device without a valid Go token, locks the app and starts a
 * forced-update query. The go-token check runs first, for every action received. The query's
 * result is only logged.
 */
package com.telleria.circlehome.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telleria.circlehome.net.ForcedUpdateApi;
import com.telleria.circlehome.ui.LoadingBaseActivity;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;

public class ScreenOffReceiver extends BroadcastReceiver {
    private static final String TAG = ScreenOffReceiver.class.getCanonicalName();

    @Override
    /** Locks down the app when the screen is turned off */
    public void onReceive(final Context context, Intent intent) {
        AppLog.logDebug(TAG, "ScreenOffReceiver onReceive intent action=" + intent.getAction());

        // Do nothing if it's a kid device
        if (CircleUtils.hasValidGoToken(context)) {
            AppLog.logDebug(TAG, "ScreenOffReceiver onReceive kid device, return");
            return;
        }
        
        // Any other action does nothing beyond the log line above.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {

            // Lock the app
            LoadingBaseActivity.lockApp();

            // Check for a forced update
            ForcedUpdateApi.queryForcedUpdate(context, new ResultCallback() {

                // Neither callback changes any state; each only records the outcome of the
                // forced-update query in the log.
                @Override
                public void onSuccess(String msg) {
                    AppLog.logDebug(TAG, "onReceive queryForcedUpdate success: " + msg);
                }

                @Override
                public void onFailure(String error) {
                    AppLog.logWarning(TAG, "onReceive queryForcedUpdate failure: " + error);
                }
            });

        }
    }
}
