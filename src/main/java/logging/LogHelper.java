/*
 * Helpers around HyperLog: shareLogFile writes the collected device logs out through DeviceHelper,
 * and startExternalLogger initializes HyperLog, sets its level and schedules periodic uploads, but
 * only when isLoggingEnabled allows it.
 */
package logging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.log.LogUploadService;
import com.hypertrack.hyperlog.HyperLog;

import java.io.File;
import java.util.Calendar;

import app.device.DeviceHelper;

/**
 * Logging helper
 */

public class LogHelper {
    private static final String TAG = "n6.a";

    public static void shareLogFile(Context context) {
        AppLog.logDebug(TAG, "getLogsFromFile");

        File logFile = HyperLog.getDeviceLogsInFile(context);
        AppLog.logDebug(TAG, "getLogsFromFile filePath=" + logFile.getPath());
        DeviceHelper.saveLogFile(context, logFile);
    }

    public static void startExternalLogger(Context context) {
        if (!isLoggingEnabled()) return;

        AppLog.logDebug(TAG, "initExternalLogger");
        HyperLog.initialize(context);
        int logLevel = 2;
        HyperLog.setLogLevel(logLevel);
        scheduleLogUpload(context);
    }

    public static void scheduleLogUpload(Context context) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();

        Intent logUploadIntent = new Intent(context, LogUploadService.class);
        // Request code 0 with the same service intent yields the same PendingIntent on each call,
        // so scheduling again replaces the earlier alarm instead of adding one; FLAG_IMMUTABLE is
        // required for apps targeting Android 12 and later.
        PendingIntent pIntent = PendingIntent.getService(context, 0/*requestCode*/,
                logUploadIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            AppLog.logDebug(TAG, "scheduleLogOutput alarmMgr null");
            return;
        }

        AppLog.logDebug(TAG, "scheduleLogOutput now:" + String.valueOf(now));
        int intervalMillis = 60000; // every minute
        // RTC_WAKEUP can wake the device; the first run is due now and repeats are inexact, so the
        // system may batch them and shift each upload away from the one-minute mark.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                now,
                intervalMillis,
                pIntent);
    }

    public static void ensureLogger(Context context) {
        if (!isLoggingEnabled()) return;
    }

    public static boolean isLoggingEnabled() {
        return false;
    }

}
