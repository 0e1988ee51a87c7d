package com.tornevan.circlego.logic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.tornevan.circle.R;

import app.compat.PermissionUtils;
import logging.Logger;

/**
 * Answers a parent's location request on the kid device (push "location_request", see
 * CircleUtils.startLocationService). Started as a foreground service, it takes one location fix
 * from the platform LocationManager for the parent device named in the intent, sends it to the
 * gomi host for that parent (GoServiceHelper.reportLocation), then stops. Without permission,
 * provider or fix it sends the parent the error code instead.
 */
public class LocationForegroundService extends Service {
    private static final String logTag = LocationForegroundService.class.getCanonicalName();
    private static final int NOTIFICATION_ID = 0x4C43;
    /** A fix is waited for at most this long before the service gives up. */
    private static final long FIX_TIMEOUT_MS = 30000;

    private LocationManager locationManager;
    private LocationListener pendingListener;
    private final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new NotificationCompat.Builder(this, "com.telleria.notification.general")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        startForeground(NOTIFICATION_ID, notification);

        String parentDevId = intent != null
                ? intent.getStringExtra("com.tornevan.circlego.parent_deviceid") : null;
        Logger.d(logTag, "onStartCommand parentDevId=" + parentDevId);

        if (!PermissionUtils.hasLocationGranted(this)) {
            Logger.w(logTag, "onStartCommand no location permission");
            reportError(parentDevId, 1);
            finish(startId);
            return START_NOT_STICKY;
        }
        requestSingleFix(parentDevId, startId);
        return START_NOT_STICKY;
    }

    @SuppressLint("MissingPermission") // checked in onStartCommand
    private void requestSingleFix(final String parentDevId, final int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Logger.w(logTag, "requestSingleFix LocationManager null");
            finish(startId);
            return;
        }
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!locationManager.isProviderEnabled(provider)) {
            Logger.w(logTag, "requestSingleFix no location provider enabled");
            reportError(parentDevId, 0);
            finish(startId);
            return;
        }

        pendingListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger.d(logTag, "location for parent " + parentDevId + ": "
                        + location.getLatitude() + "," + location.getLongitude()
                        + " time=" + location.getTime());
                GoServiceHelper.reportLocation(getApplicationContext(), parentDevId,
                        location.getLatitude(), location.getLongitude(), location.getTime());
                finish(startId);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        locationManager.requestSingleUpdate(provider, pendingListener, Looper.getMainLooper());
        handler.postDelayed(() -> {
            Logger.w(logTag, "requestSingleFix no fix within " + FIX_TIMEOUT_MS + " ms");
            reportError(parentDevId, 4);
            finish(startId);
        }, FIX_TIMEOUT_MS);
    }

    /**
     * Answers the parent with an error code in place of a fix: latitude and longitude both the
     * code, which the parent's map screen reads (0 location services off, 1 no permission, 4 no
     * answer).
     */
    private void reportError(String parentDevId, int code) {
        GoServiceHelper.reportLocation(getApplicationContext(), parentDevId, code, code, System.currentTimeMillis());
    }

    private void finish(int startId) {
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null && pendingListener != null) {
            locationManager.removeUpdates(pendingListener);
            pendingListener = null;
        }
        stopForeground(true);
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
