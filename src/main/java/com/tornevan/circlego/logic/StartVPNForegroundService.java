package com.tornevan.circlego.logic;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.tornevan.circle.R;

import logging.Logger;

/**
 * Starts CircleGoVpnService when the app is in the background, where a plain startService is
 * refused. Started with startForegroundService, it goes to the foreground with a notification,
 * starts the VPN service (allowed now) and then leaves the foreground and stops itself.
 */
public class StartVPNForegroundService extends Service {
    private static final String logTag = StartVPNForegroundService.class.getCanonicalName();
    private static final int NOTIFICATION_ID = 0x5650;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(logTag, "onStartCommand");
        Notification notification = new NotificationCompat.Builder(this, "com.telleria.notification.general")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.ob_user_vpnexplanation_title))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        startForeground(NOTIFICATION_ID, notification);

        try {
            Intent vpnIntent = new Intent(this, CircleGoVpnService.class);
            startService(vpnIntent);
        } catch (IllegalStateException e) {
            Logger.e(logTag, "onStartCommand could not start CircleGoVpnService", e);
        }

        stopForeground(true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
