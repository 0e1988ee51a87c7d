/*
 * Runs the recurring watchdog pass and schedules the next one. handleWatchdogJob checks that the
 * device can and may run (native library, go token, registration), keeps receivers and the VPN
 * service up, and triggers device reporting, dynamic updates and a server check-in. It then
 * reschedules through startWatchdog, which picks a 5 s or 120 s interval. scheduleWatchdog turns
 * that interval into the boot receiver state plus a CheckInWorker job, or cancels all WorkManager
 * work. The static checkInCounter is shared by handleWatchdogJob, its check-in callback and
 * scheduleWatchdog. A successful check-in chains uploadLogs into downloadSettings, and a "not
 * registered" error leads to checkSubscription.
 */
package com.tornevan.circlego.logic;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.WorkManager;

import app.control.AsyncCallback;
import app.database.CircleDatabase2;
import app.device.AuthPrefs;
import app.device.DeviceHelper;
import device.DeviceUserInfo;
import app.storage.SecureStore;

import com.telleria.circlehome.dashboard.DashboardActivity;
import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.localvpn.net.UserRepository;
import com.telleria.circlehome.logic.ReceiverRegistry;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.SelfManageUtils;
import com.telleria.circlehome.workers.CheckInWorker;
import com.telleria.circlehome.workers.KeepAliveWorker;
import com.tornevan.circlego.net.CircleMediator;
import com.tornevan.core.util.Validation;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging.Logger;

public class WatchdogHelper {


    private static final String logTag = "com.tornevan.circlego.logic.i";
    /**
     * Incremented on every handleWatchdogJob pass and reset to 0 by scheduleWatchdog whenever it
     * queues a delayed check-in; the check-in callback reads it later.
     */
    private static int checkInCounter = 0;

    /**
     * Package-visible entry to the private uploadLogs, which always continues into
     * downloadSettings.
     */
    static void uploadLogsNow(Context mContext) {
        uploadLogs(mContext);
    }

    static void downloadSettingsNow(Context mContext) {
        downloadSettings(mContext);
    }

    /**
     * Refreshes tokens and maps the result to registered status. A "true" result calls
     * handleRegisteredStatus with false and leaves the callback unanswered. Any other result calls
     * it with true and reports success. Errors are passed on as an Exception only when a callback
     * is given.
     */
    private static void checkSubscription(Context mContext, AsyncCallback<String> callback) {
        GoServiceHelper.refreshTokens(mContext, new CircleMediator.CircleMediatorCallback() {
            @Override
            public void onResult(String result) {
                Logger.info(logTag, "checkSubscription onResult " + result);
                if("true".equals(result))
                    DeviceHelper.handleRegisteredStatus(mContext, false);
                else {
                    DeviceHelper.handleRegisteredStatus(mContext, true);
                    if(callback != null) {
                        callback.onSuccess("success");
                    }
                }
            }

            @Override
            public void onError(String error) {
                Logger.info(logTag, "checkSubscription onError " + error);
                if(callback != null) {
                    callback.onError(new Exception(error));
                }
            }
        });
    }

    /**
     * Same syncFiles call as uploadLogs but with the final argument true. The outcome is only
     * logged, so a failed download is retried only when the next uploadLogs chain runs.
     */
    private static void downloadSettings(Context mContext) {
        Logger.info(logTag, "downloadSettings");
        UserRepository.syncFiles(mContext, new CircleMediator.CircleMediatorCallback() {
            @Override
            public void onResult(String result) {
                Logger.info(logTag, "downloadSettings onResult " + result);
                if(result.contains("success"))
                    return;
                else {
                    Logger.info(logTag, "downloadSettings onResult failed");
                }
            }

            @Override
            public void onError(String error) {
                Logger.info(logTag, "downloadSettings onError failed");
            }
        }, true);
    }

    /**
     * Starts the VPN service from the background and calls startWatchdog with enable false and
     * startNow true. Both local databases are dropped and recreated last, after the watchdog call
     * has read its state.
     */
    public static void handleNotRegistered(Context mContext) {
        Logger.info(logTag, "handleNotRegistered");
        //stop
        Logger.info(logTag, "handleNotRegistered stop vpn");
        DeviceHelper.startVpnServiceFromBg(mContext);
        //disable checkins
        Logger.info(logTag, "handleNotRegistered disable checkin alarms");
        WatchdogHelper.startWatchdog(mContext, false, true);
        //clear db
        CircleDatabase2.getDatabase(mContext).dropAndRecreateAll();
        CircleMediaDatabase.get(mContext).dropAndRecreateAll();
    }

    /**
     * Returns true only for the exact string "not registered", after starting checkSubscription
     * with the given callback; the check-in error path then skips its own rescheduling. Any other
     * string returns false with no side effects.
     */
    public static boolean handleNotRegisteredError(Context context, String errorString, AsyncCallback<String> callback) {
        if ("not registered".equals(errorString))
        {
            Logger.warn(logTag, "checkinGoDevice onError unauthorized, " + errorString);
            WatchdogHelper.checkSubscription(context, callback);
            return true;
        }
        return false;
    }

    /**
     * One watchdog pass that returns a Service start mode. It returns START_NOT_STICKY without
     * rescheduling when the native library is unsupported, there is no valid go token, or the
     * device is not registered. Every other path returns START_STICKY and reschedules through
     * startWatchdog, either directly or from the check-in callback, except after a "not
     * registered" check-in error.
     */
    public static int handleWatchdogJob(Context context) {
        checkInCounter++;
        Logger.info(logTag, "handleWatchdogJob sCheckInCounter=" + checkInCounter);

        boolean nativeLibrarySupported = CircleGoJNI.sNativeLibrarySupported;
        if(!nativeLibrarySupported) {
            Logger.info(logTag, "handleWatchdogJob ignoring - no native support on device");
            return Service.START_NOT_STICKY;
        }

        SecureStore secureStore = CircleDatabase2.getDatabase(context);
        boolean hasGoToken = Validation.isValid(AuthPrefs.getGoToken(context));
        if (!hasGoToken) {
            Logger.info(logTag, "No goToken, stopping.");
            return Service.START_NOT_STICKY;
        }

        boolean notRegistered = DeviceHelper.isNotRegistered(context);
        if(notRegistered) {
            Logger.info(logTag, "handleWatchdogJob unauthorized, stopping.");
            return Service.START_NOT_STICKY;
        }

        // Keep-alive and receiver registration come before the screen check, so they are renewed
        // even on passes where the screen is off.
        KeepAliveWorker.scheduleRecurringKeepAlive(context);

        ReceiverRegistry.registerUSBReceiver(context, true);
        ReceiverRegistry.registerScreenEventReceiver(context, true);
        ReceiverRegistry.registerConnectivityEventReceiver(context, true);
        ReceiverRegistry.registerTimeZoneEventReceiver(context);
        ReceiverRegistry.registerCheckInRestartReceiver(context);

        boolean inactive = !DeviceHelper.isInteractive(context);

        // With the screen off, the pass only starts the VPN service and reschedules; reporting,
        // updates and check-in wait for an interactive pass. startWatchdog then sees interactive
        // false and picks 120000 ms.
        if(inactive)
        {
            Logger.info(logTag, "handleWatchdogJob not interactive");
            DeviceHelper.startVpnServiceFromBg(context);
            WatchdogHelper.startWatchdog(context, true, false);
            return Service.START_STICKY;
        }
        // Captured once and reused in the check below, so a service started here still counts as
        // not running for this pass and the check-in is skipped. The start is attempted only when
        // isPrepared is true.
        boolean vpnNotRunning = !CircleGoVpnService.isServiceRunning(context);

        if(vpnNotRunning) {
            Logger.info(logTag, "handleWatchdogJob vpn not running, starting service");
            if(CircleGoVpnService.isPrepared(context)) {
                DeviceHelper.startVpnServiceFromBg(context);
            }
        }
        //Check if the virtual device is reported successfully to the subscription server
        String reported = secureStore.getValue("reportSuccessful");
        if ("true".equalsIgnoreCase(reported)) {
            Logger.info(logTag, "Already reported. Skipping call to report virtual device");
        } else {
            Long currentTime = System.currentTimeMillis();
            Long lastReportingTime = 0L;
            String lastReportingTimeStr = secureStore.getValue("lastReportingTime");
            boolean shouldReport;
            // Reporting is retried at most once per five minutes until reportSuccessful reads
            // "true". For example, a last attempt at 1,000,000 ms and now 1,250,000 ms give
            // 250,000, which is not above 300,000, so no call is made. When lastReportingTime
            // fails Validation.isValid, the report is made at once.
            if (Validation.isValid(lastReportingTimeStr)) {
                lastReportingTime = Long.parseLong(lastReportingTimeStr);
                boolean isAfterReportingInterval = (currentTime - lastReportingTime) > (5 * 60 * 1000);
                shouldReport = isAfterReportingInterval;
            } else {
                shouldReport = true;
            }
            Logger.info(logTag, "CheckInService shouldReport? " + shouldReport);
            if (shouldReport) {
                Logger.info(logTag, "CheckInService calling reportVirtualDevice");
                // This method never writes reportSuccessful or lastReportingTime, and the callback
                // only logs.
                AsyncCallback<String> reportVirtualDeviceCallback = new AsyncCallback<String>() {
                    @Override
                    public void onError(Throwable t) {
                        Logger.info(logTag, "reportVirtualDevice error: " + t);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Logger.info(logTag, "reportVirtualDevice successful");
                    }
                };
                CompatibilityTransport.reportVirtualDevice(context, reportVirtualDeviceCallback);
            }
        }


        DeviceHelper.checkForDevOptions(context);

        Logger.info(logTag, "handleWatchdogJob checkUserInfoServer");
        DeviceUserInfo.checkUserInfoServer(context);


        // Check-in needs the VPN, so the pass stops here and reschedules, which also skips dynamic
        // updates and the push registration below.
        if(vpnNotRunning) {
            Logger.warn(logTag, "handleWatchdogJob skipping check in, vpn not running");
            WatchdogHelper.startWatchdog(context, true, false);
            return Service.START_STICKY;
        }

        Logger.info(logTag, "handleWatchdogJob try dynamic update");
        // Runs on every interactive pass with the VPN up; runDynamicUpdates itself limits server
        // contact to once an hour.
        DynamicUpdater.runDynamicUpdates(context);

        GoServiceHelper.checkinGoDevice(context, new CircleMediator.CircleMediatorCallback() {
            @Override
            public void onResult(String result) {
                // Any int modulo 1 is 0, so doSync is true on every successful check-in.
                boolean doSync = checkInCounter % 1 == 0;
                Logger.info(logTag, String.format(Locale.ENGLISH, "checkinGoDevice onResult result=%s, sCheckInCounter=%d, doSync=%b", result, WatchdogHelper.checkInCounter, doSync));

                if(doSync) {
                    // Settings count as old when the server answers "old_settings" or when
                    // userinfo.bin is missing from the data dir. uploadLogsNow runs whatever these
                    // checks find, and the settings download happens through its callback chain.
                    boolean oldSettings = "old_settings".equalsIgnoreCase(result);
                    Logger.info(logTag, "checkinGoDevice onResult downloadSettings=" + oldSettings);

                    File userInfoFile = new File(DeviceHelper.getDataDir(context) + "/userinfo.bin");

                    boolean noUserInfo = !userInfoFile.exists();
                    if(noUserInfo) {
                        Logger.warn(logTag, "checkinGoDevice userinfo file missing.");
                        oldSettings = true;
                    }
                    if (!oldSettings) {
                        long lastUpdateTime = CircleDatabase2.getDatabase(context).getLong("lastSettingsUpdate", 0);
                        long currentTime = System.currentTimeMillis();

                        boolean timeToUpdate = (currentTime - lastUpdateTime) >= (30 * 60 * 1000);

                        if (timeToUpdate) {
                            Logger.info(logTag, "Forcing settings update");
                        }
                    }
                    uploadLogsNow(context);
                }

                // Rescheduling happens right after uploadLogsNow returns, without waiting for its
                // callbacks.
                WatchdogHelper.startWatchdog(context, true, false);
            }

            @Override
            public void onError(String errorString) {
                Logger.info(logTag, "checkinGoDevice error=" + errorString);
                // A "not registered" error hands control to checkSubscription with no callback and
                // does not reschedule here; any other error reschedules normally.
                if (!WatchdogHelper.handleNotRegisteredError(context, errorString, null))
                {
                    WatchdogHelper.startWatchdog(context, true, false);
                }
            }
        });

        DashboardActivity.registerForKidPush(context);

        Logger.info(logTag, "handleWatchdogJob return sticky");
        return Service.START_STICKY;
    }

    /**
     * Queues a check-in with zero delay, bypassing the interval logic in scheduleWatchdog.
     */
    public static void startCheckInWork(Context context) {
        Logger.info(logTag, "startCheckInWork");
        CheckInWorker.scheduleCheckIn(context, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Same as startWatchdog with startNow false, but logs when there is no go token; startWatchdog
     * repeats the token check itself.
     */
    public static void setWatchdogEnabled(Context context, boolean enable) {
        boolean hasGoToken = DeviceHelper.hasGoToken(context);
        if (hasGoToken) {
            Logger.info(logTag, "startWatchdog enable?=" + enable);
            WatchdogHelper.startWatchdog(context, enable, false);
        } else {
            Logger.info(logTag, "startWatchdog no go token");
        }
    }

    /**
     * Turns an interval into scheduling. Nothing happens without a go token or when uninstall is
     * authorized. An interval of exactly 5000 ms counts as enabled even when enable is false, so
     * the boot receiver is enabled and a check-in is queued. With enable false and any other
     * interval, the boot receiver is disabled and all WorkManager work, not only check-ins, is
     * cancelled.
     */
    public static void scheduleWatchdog(Context context, boolean enable, long interval, boolean startNow) {
        boolean hasGoToken = DeviceHelper.hasGoToken(context);
        if (!hasGoToken) {
            Logger.info(logTag, "startWatchdog no go token");
            return;
        }
        boolean unAuthorized = DeviceHelper.isUninstallAuthorized(context);
        if (unAuthorized) {
            Logger.info(logTag, "startWatchdog uninstall authorized");
            return;
        }

        Logger.info(logTag, "startWatchdog enable=" + enable + ", interval=" + interval + ", startNow=" + startNow);

        ComponentName bootRec = new ComponentName(context, CircleGoBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        // Holds the ENABLED or DISABLED state, chosen by the same condition as the branch below,
        // so the boot receiver state always matches whether work is scheduled.
        int disabled = enable || interval == 5000L ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        pm.setComponentEnabledSetting(
                bootRec,
                disabled, PackageManager.DONT_KILL_APP);

        WorkManager workManager = WorkManager.getInstance(context);
        if (enable || interval == 5000L) {
            // startNow queues an immediate check-in and leaves checkInCounter alone; a delayed
            // schedule resets the counter to 0.
            if(startNow) {
                Logger.info(logTag, "startWatchdog startService now");
                startCheckInWork(context);
            } else {
                checkInCounter = 0;

                CheckInWorker.scheduleCheckIn(context, interval, TimeUnit.MILLISECONDS);

                Logger.info(logTag, "startWatchdog triggerTime" + (System.currentTimeMillis() + interval));
            }
        } else {
            workManager.cancelAllWork();
        }
    }


    /**
     * Derives the interval from the current service and screen state and passes it on. For
     * example, screen on, VPN service not running and no self-manage id give 5000 ms, while screen
     * off always gives 120000 ms. The interval also decides in scheduleWatchdog whether a call
     * with enable false still schedules work.
     */
    public static void startWatchdog(Context context, boolean enable, boolean startNow) {
        boolean hasGoToken = DeviceHelper.hasGoToken(context);
        if (!hasGoToken) {
            Logger.info(logTag, "startWatchdog no go token");
            return;
        }

        boolean serviceRunning = CircleGoVpnService.isServiceRunning(context);
        boolean interactive = DeviceHelper.isInteractive(context);
        Logger.info(logTag, String.format(Locale.ENGLISH, "startWatchdog enable=%b, startNow=%b, isInteractive=%b", enable, startNow, interactive));

        // poll quickly only while the screen is on, the VPN is not up yet and the device is not self-managed
        long interval = ((!serviceRunning || !CircleGoVpnService.isPrepared(context))
                && interactive
                && !SelfManageUtils.hasSelfManageDeviceId(context))
                ? 5000L
                : 120000L;

        WatchdogHelper.scheduleWatchdog(context, enable, interval, startNow);
    }

    /**
     * Syncs files with the final argument false and deletes local log files only on an exact
     * "success" result. It then calls downloadSettings in both the result and the error callback,
     * so the two syncs always run one after the other.
     */
    private static void uploadLogs(Context mContext) {
        Logger.info(logTag, "WatchdogHelper uploadLogs");

        UserRepository.syncFiles(mContext, new CircleMediator.CircleMediatorCallback() {
            @Override
            public void onResult(String result) {
                Logger.info(logTag, "uploadLogs onResult " + result);
                if("success".equals(result)) {
                    DeviceHelper.deleteLogFiles(mContext);
                }
                WatchdogHelper.downloadSettingsNow(mContext);
            }

            @Override
            public void onError(String error) {
                Logger.info(logTag, "uploadLogs onError " + error);
                WatchdogHelper.downloadSettingsNow(mContext);
            }
        }, false);

    }

}
