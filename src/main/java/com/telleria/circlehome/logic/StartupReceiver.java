package com.telleria.circlehome.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;

/**
 * Registered by the application (local broadcasts only) for ACTION_ASYNCUPDATE_READY, which is
 * sent when a background query has refreshed the cache. Passes that on as a cache-updated
 * notification, so open screens re-read the cache.
 */
public class StartupReceiver extends BroadcastReceiver {
    private static final String TAG = StartupReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logDebug(TAG, "onReceive action=" + intent.getAction());
        if ("com.telleria.circlehome.ACTION_ASYNCUPDATE_READY".equals(intent.getAction())) {
            CircleUtils.notifyCacheUpdated(context);
        }
    }
}
