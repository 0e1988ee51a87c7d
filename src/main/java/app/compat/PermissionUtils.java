package app.compat;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.telleria.circlehome.LocationSetting;
import com.telleria.circlehome.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import location.LocationSettingsResult;

/**
 * Runtime permission checks and requests, location above all.
 */
public final class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getName();

    /** Request code of requestForegroundLocation; the activities test for 55. */
    private static final int REQUEST_FOREGROUND_LOCATION = 55;
    /** Request code of requestBackgroundLocation; the activities test for 56. */
    private static final int REQUEST_BACKGROUND_LOCATION = 56;
    /** Request code of the location settings screen; the activities test for 71. */
    private static final int REQUEST_LOCATION_SETTINGS = 71;

    /**
     * Receives the result of checkLocationSettings.
     */
    public interface LocationSettingsCallback {
        void onResult(LocationSettingsResult result);
    }

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when fine or coarse location is granted, i.e. location while the app is in use.
     */
    public static boolean hasLocationGranted(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * True when the app has location all the time: foreground location, and from Android 10 on
     * background location as well.
     */
    public static boolean hasLocationPermission(Context context) {
        if (!hasLocationGranted(context)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return true;
    }

    public static LocationSetting getLocationSetting(Context context) {
        if (hasLocationPermission(context)) {
            return LocationSetting.ALWAYS_ALLOW;
        }
        if (hasLocationGranted(context)) {
            return LocationSetting.PARTIALLY_ALLOW;
        }
        return LocationSetting.DENY;
    }

    /**
     * Asks for location while in use (request code 55). On Android 10 background location is
     * asked in the same dialog, which then offers "Allow all the time".
     */
    public static void requestForegroundLocation(Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        AppLog.logDebug(TAG, "requestForegroundLocation " + permissions);
        activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_FOREGROUND_LOCATION);
    }

    /**
     * Asks for background location on its own (request code 56), as Android 11 and later require.
     * They grant it only to an app that holds location while in use, so where that is not held
     * this asks for it first (same request code); the caller asks again once it is granted.
     */
    public static void requestBackgroundLocation(Activity activity) {
        AppLog.logDebug(TAG, "requestBackgroundLocation");
        activity.requestPermissions(hasLocationGranted(activity)
                        ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_BACKGROUND_LOCATION);
    }

    /**
     * With location services on, the callback gets SATISFIED at once. Otherwise the system
     * location settings are opened for result with request code 71, and the activity goes on in
     * onActivityResult; the callback then gets UNAVAILABLE only if no settings screen exists.
     */
    public static void checkLocationSettings(Activity activity, LocationSettingsCallback callback) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager)) {
            AppLog.logDebug(TAG, "checkLocationSettings location enabled");
            callback.onResult(LocationSettingsResult.SATISFIED);
            return;
        }
        AppLog.logDebug(TAG, "checkLocationSettings location disabled, opening settings");
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    REQUEST_LOCATION_SETTINGS);
        } catch (ActivityNotFoundException e) {
            AppLog.logWarningWithThrowable(TAG, "checkLocationSettings no settings screen", e);
            callback.onResult(LocationSettingsResult.UNAVAILABLE);
        }
    }

    /**
     * Splits a permission result into the granted and the denied permissions and passes each
     * non-empty list to the callback.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }
}
