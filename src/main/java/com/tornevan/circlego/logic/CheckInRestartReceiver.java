/*
 * Restarts background work when the app receives a broadcast. The reconnect action only restarts
 * the VPN service from the background. A package-replaced broadcast on a device that holds a token
 * re-registers push, clears debug settings, sets the log level to 5, then runs the upgrade path;
 * that path starts the watchdog from the token-upgrade callback and returns early. A
 * package-replaced broadcast without a token registers push receivers and then falls through, like
 * any other action, to start the watchdog directly, so each path starts it once.
 */
package com.tornevan.circlego.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telleria.circlehome.dashboard.DashboardActivity;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.CircleHomeApplication;

import app.control.AsyncCallback;

import token.AppTokenManager;

import app.device.DeviceHelper;

import logging.Logger;

public class CheckInRestartReceiver extends BroadcastReceiver
{
    private static final String logTag = CheckInRestartReceiver.class.getCanonicalName();

    /**
     * Saves the current test environment under "testOptionsEnv" before the data-dir files are
     * reinitialized, then upgrades the app token asynchronously.
     */
    private void upgradeAfterPackageUpdate(final Context context)
    {
        String prevEnvironment = AmplifyConfigManager.getInstance().getTestEnvironment(context);
        CircleMediaDatabase.get(context).storeValue("testOptionsEnv", prevEnvironment);
        Logger.d(logTag, "Upgrading Kid token, env: " + prevEnvironment);
        Logger.d(logTag, "Package updated, initializing data dir");
        DeviceHelper.initializeDataDirFiles(context, false);
        AppTokenManager.getInstance().upgradeAppToken(context, new AsyncCallback<String>() {
            // Both callbacks start the watchdog with the same arguments, so check-ins resume
            // whether the token upgrade succeeds or fails.
            @Override public void onError(final Throwable t) {
                Logger.w(logTag, "upgradeAppTokenMechanism onFailure: " + t.getMessage());
                WatchdogHelper.startWatchdog(context, true, true);
            }

            @Override public void onSuccess(final String s)
            {
                Logger.d(logTag, "upgradeAppTokenMechanism: onSuccess: " + s);
                WatchdogHelper.startWatchdog(context, true, true);
            }
        });
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();
        Logger.d(logTag, "onReceive action=" + action);
        // The comparison ignores case, and a null action matches neither constant, so it falls
        // through to the final watchdog start.
        if ("com.tornevan.circlego.ACTION_RECONNECTVPN".equalsIgnoreCase(action))
        {
            DeviceHelper.startVpnServiceFromBg(context);
        } else {
            if (Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(action))
            {
                if (DeviceHelper.hasGoToken(context))
                {
                    DashboardActivity.registerForKidPushWithCheck(context, true);
                    Logger.w(logTag, "enabling warning logs");
                    DeviceHelper.clearDebugSettings(context);
                    Logger.setLogLevel(5);
                    // The return skips the watchdog start below, because the upgrade path starts
                    // it from its callback once the token upgrade finishes.
                    upgradeAfterPackageUpdate(context);
                    return;
                } else {
                    // With no token there is nothing to upgrade, so only push receivers are
                    // registered before the common watchdog start.
                    CircleHomeApplication.registerPushReceivers(context, true);
                }
            }
            Logger.d(logTag, "Starting CheckInService now");
            WatchdogHelper.startWatchdog(context, true, true);
        }
    }
}
