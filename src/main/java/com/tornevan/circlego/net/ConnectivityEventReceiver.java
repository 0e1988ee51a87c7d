package com.tornevan.circlego.net;

import android.content.Context;
import android.content.Intent;

import com.tornevan.circlego.logic.WatchdogHelper;

import app.network.NetworkUtils;
import logging.Logger;

/**
 * Connectivity changes on the kid device: once a network is connected again, the watchdog runs
 * at once, as on screen-on, so the VPN and check-in recover without waiting for the next run.
 */
public class ConnectivityEventReceiver {
    private static final String TAG = ConnectivityEventReceiver.class.getCanonicalName();

    public static void handleEvent(Context context, Intent intent) {
        boolean connected = NetworkUtils.isNetworkConnected(context);
        Logger.logDebug(TAG, "handleEvent " + intent.getAction() + " connected=" + connected);
        if (connected) {
            WatchdogHelper.scheduleWatchdog(context, true, 240L, true);
        }
    }
}
