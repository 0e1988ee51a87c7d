package com.tornevan.circlego.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger;

/**
 * Boot receiver of the Go (on-device VPN) side. It is enabled by WatchdogHelper.scheduleWatchdog
 * and CircleGoVpnService.scheduleVpnStart and disabled when the watchdog is turned off. After a
 * boot it starts the watchdog at once; the watchdog job brings the VPN service back up.
 */
public class CircleGoBootReceiver extends BroadcastReceiver {
    private static final String logTag = CircleGoBootReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(logTag, "onReceive action=" + intent.getAction());
        WatchdogHelper.startWatchdog(context, true, true);
    }
}
