package com.telleria.circlehome.utils.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hypertrack.hyperlog.HyperLog;
import com.telleria.circlehome.localvpn.net.UserRepository;
import com.tornevan.circlego.net.CircleMediator;

import java.io.File;

import app.device.DeviceHelper;
import logging.Logger;

/**
 * Started by the repeating alarm that LogHelper.scheduleLogUpload sets. Each start moves the lines
 * HyperLog gathered since the last run into the logs dir (as a ".log" file, so LogArchiver takes
 * it into the archive), then uploads the archive through UserRepository, as the watchdog does.
 * Uploaded files are deleted on success; the service stops once the upload has answered.
 */
public class LogUploadService extends Service {
    private static final String TAG = LogUploadService.class.getCanonicalName();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Logger.d(TAG, "onStartCommand");
        final Context context = getApplicationContext();
        collectDeviceLogs(context);

        UserRepository.syncFiles(context, new CircleMediator.CircleMediatorCallback() {
            @Override
            public void onResult(String result) {
                Logger.d(TAG, "upload onResult " + result);
                if ("success".equals(result)) {
                    DeviceHelper.deleteLogFiles(context);
                }
                stopSelf(startId);
            }

            @Override
            public void onError(String error) {
                Logger.d(TAG, "upload onError " + error);
                stopSelf(startId);
            }
        }, false);
        return START_NOT_STICKY;
    }

    private static void collectDeviceLogs(Context context) {
        File logFile = HyperLog.getDeviceLogsInFile(context);
        if (logFile == null) {
            return;
        }
        if (logFile.length() == 0) {
            logFile.delete();
            return;
        }
        File target = new File(DeviceHelper.getCircleLogsDir(context),
                "device_" + System.currentTimeMillis() + ".log");
        if (!logFile.renameTo(target)) {
            Logger.w(TAG, "collectDeviceLogs could not move " + logFile + " to " + target);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
