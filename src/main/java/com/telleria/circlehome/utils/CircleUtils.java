/*
 * Static helpers for the app: reading and formatting device IDs, dates and timestamps, checking
 * string flags in the key-value store, sending local broadcasts, opening URLs, copying bundled
 * assets to app storage, and clearing saved session data on sign-out or reset. Most methods read
 * or write shared singletons (CircleMediaDatabase, CircleDatabase2, CacheMediator,
 * AmplifyConfigManager), so their effects outlast the call. Flags written here as the string
 * "true" are read back through isPrefFlagSet. clearAllSessionData and resetUserData run their
 * steps in a fixed order: push registrations first, then stored values, then caches, then
 * AppIntegrations state.
 */
package com.telleria.circlehome.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.logic.SubscriptionManager;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tornevan.circle.R;
import com.tornevan.circlego.logic.LocationForegroundService;
import com.tornevan.core.util.Validation;

import app.control.QueueTaskRunner;
import app.control.ResultCallback;
import app.database.CircleDatabase2;
import io.intercom.android.sdk.Intercom;
import lockcode.LockCodePrefs;
import profile.sync.DeleteAddedUserTask;
import app.storage.SecureStore;
import app.ui.bottomsheet.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleUtils {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static final String logTag = "com.telleria.circlehome.utils.z";

    /**
     * Returns the device alias, or the device uid when the alias fails Validation.isValid.
     */
    public static String getDeviceDisplayName(DeviceInfo deviceInfo) {
        String retval = deviceInfo.getAlias();
        if (!Validation.isValid(retval))
            retval = deviceInfo.getUid();
        return retval;
    }

    /**
     * Reads the client id from the AmplifyConfigManager singleton, so the value follows whichever
     * environment setEnvironment last loaded.
     */
    public static String getActiveAccountId() {
        AmplifyConfigManager amplifyConfigManager = AmplifyConfigManager
                .getInstance();
        return amplifyConfigManager.getClientId();
    }

    /**
     * Formats in the device's default time zone with a 12-hour clock, so a time of 14:05:09 comes
     * out as "h:mm:ss" 2:05:09 followed by the PM marker.
     */
    public static String formatDateTime(long timeInMilliseconds) {
        String retval = DateFormat.format("MM/dd/yyyy h:mm:ss a",
                new Date(timeInMilliseconds)).toString();
        return retval;
    }

    /**
     * Starts LocationForegroundService with the parent device id as an extra. ContextCompat picks
     * startForegroundService on newer platforms and plain startService on older ones.
     */
    public static void startLocationService(Context context,
                                            String parentDevId) {
        AppLog.logDebug(logTag, "handleLocationRequest parentDevId: "
                + parentDevId);
        Intent serviceIntent = new Intent(context,
                LocationForegroundService.class);

        serviceIntent.putExtra(
                "com.tornevan.circlego.parent_deviceid", parentDevId);

        ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * True when AdminAuthInfo holds a token that passes Validation.isValid. The debug line logs
     * only the method name, not the token.
     */
    public static boolean hasAdminToken(Context context) {
        boolean retval = false;
        String authToken = AdminAuthInfo.getToken(context);
        boolean authTokenExists = Validation.isValid(authToken);
        AppLog.logDebug(logTag, "hasAdminToken authTokenExists");
        retval = authTokenExists;
        return retval;
    }

    /**
     * Builds the per-account store keys that storeTokens writes under, for example account "42"
     * gives "token-ACCESS-42".
     */
    private static String accessTokenKey(String id) {
        return "token-ACCESS-" + id;
    }

    public static String ipTokenKey(String id) {
        return "token-IP-" + id;
    }

    private static String refreshTokenKey(String id) {
        return "token-REFRESH-" + id;
    }

    private static String tokenKey(String id) {
        return "token-" + id;
    }

    /**
     * Shortcut for setEnvironment with "prod"; it reloads the shared Amplify config, so
     * getActiveAccountId may change after the call.
     */
    public static void switchToProdEnvironment(Context context) {
        setEnvironment("prod", context);
    }

    public static void setEnvironment(String env, Context context) {
        AmplifyConfigManager amplifyConfigManager = AmplifyConfigManager
                .getInstance();
        amplifyConfigManager.initConfig(env, context);
    }

    /**
     * Delete the cached categories file from the app data folder
     */
    public static void invalidateCachedCategories(Context context) {
        AppLog.logDebug(logTag, "invalidateCachedCategories");
        // Same path that loadCachedCategories reads, so after this call loadCachedCategories
        // returns null until the file is written again.
        String filePath = context.getApplicationInfo().dataDir
                + "/circle_categories_cache.txt";
        try {
            File filToDelete = new File(filePath);
            // delete returns false when the file does not exist; that result is logged and is not
            // an error.
            boolean deleted = filToDelete.delete();
            AppLog.logDebug(logTag, "invalidateCachedCategories deleted file? "
                    + deleted);
        } catch (Exception e) {
            AppLog.logWarningWithThrowable(logTag,
                    "invalidateCachedCategories", e);
            reportCrash(e);
        }
    }

    /**
     * Set by setPostObAddProfileFlow and cleared by endAddProfileFlow.
     */
    public static boolean isPostObAddProfilePending(Context context) {
        return isPrefFlagSet(context, "postObAddProfileFlow");
    }

    public static boolean isChromeOsArcDevice(Context context) {
        return context.getPackageManager().hasSystemFeature(
                "org.chromium.arc.device_management");
    }

    /**
     * True only when the stored value equals "true" in any case. A missing key or any other value,
     * such as "1" or "yes", reads as false.
     */
    public static boolean isPrefFlagSet(Context context, String flagKey) {
        CircleMediaDatabase dbHandler = CircleMediaDatabase
                .get(context);
        String flagValue = dbHandler.getValue(flagKey);
        boolean retval = "true".equalsIgnoreCase(flagValue);
        return retval;
    }

    /**
     * Case-insensitive match on the two literal status strings; null gives false.
     */
    public static boolean isUnmanagedStatus(String statusStr) {
        boolean retval = "Off".equalsIgnoreCase(statusStr)
                || "Unmanaged".equalsIgnoreCase(statusStr);
        return retval;
    }

    public static boolean isOnboardingComplete(Context context) {
        return isPrefFlagSet(context, "onboardingComplete");
    }

    /**
     * Compute if the user has multiple profiles
     *
     * @return true if more than two profiles are cached
     */
    public static boolean hasMultipleProfiles() {
        CacheMediator cacheMediator = CacheMediator.getInstance();
        int profileCount = cacheMediator.getCachedProfileCount();
        // The threshold is strictly greater than two, so a count of exactly two gives false.
        boolean hasMultipleProfiles = profileCount > 2;
        return hasMultipleProfiles;
    }

    /**
     * True only when a go token is stored and no admin token is present. Once an admin token
     * exists this returns false even if the go token is still there.
     */
    public static boolean hasValidGoToken(Context context) {
        CircleDatabase2 dbHandler = CircleDatabase2.getDatabase(context);
        String goTokenOb = dbHandler.getValue("gotoken");
        boolean goTokenExists = Validation.isValid(goTokenOb);
        String authTokenOb = AdminAuthInfo.getToken(context);
        boolean authTokenExists = (goTokenExists && !Validation
                .isValid(authTokenOb));
        return authTokenExists;
    }

    public static boolean isListeningForPush(Context context) {
        // Delegates to FeatureHelper with the push-listen action; the result is whatever
        // FeatureHelper reports.
        return FeatureHelper.startFeature(context, "com.telleria.circlehome.ACTION_LISTEN_PUSH");
    }

    /**
     * Read a json object from the assets folder
     */
    public static JSONObject loadJsonFromAsset(String filePath,
                                               Context appContext) {
        // Starts as an empty object so that a JSON parse failure, including the empty string that
        // loadStringFromAsset returns on error, gives {} and not null.
        JSONObject jsonObj = new JSONObject();
        String jsonStr = loadStringFromAsset(filePath, appContext);
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Helper to load a string resource from the asset store
     */
    public static String loadStringFromAsset(String filePath,
                                             Context appContext) {
        String contents = "";
        // A null context is reported to Crashlytics and gives an empty string, not an exception.
        if (appContext == null) {
            AppLog.logWarning(logTag, "loadStringFromAsset null context");
            FirebaseCrashlytics.getInstance()
                    .recordException(new Exception("loadStringFromAsset null context"));
            return contents;
        }
        try {
            AssetManager mngr = appContext.getAssets();
            InputStream in = mngr.open(filePath);
            // The buffer is sized from available() and filled with a single read, then decoded as
            // UTF-8.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            contents = new String(buffer, "UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset is logged and recorded, and the method returns the
            // empty string it started with.
            AppLog.logWarningWithThrowable(logTag,
                    String.format("Failed to open %s", filePath), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return contents;
    }

    /**
     * Helper to log all files in the Circle Home data directory
     */
    public static void listDataDirFiles(Context context) {
        // list out all the files in the data folder
        String dataDir = context.getApplicationInfo().dataDir;
        // Logs three places in turn: the data directory root, then its category_data and tracking
        // subfolders. The subfolders are checked for a null or empty listing.
        File rootDir = new File(dataDir);
        File[] filList = rootDir.listFiles();
        AppLog.logError(logTag,
                "listDataDirFiles listing all files in "
                        + rootDir.getAbsolutePath());
        for (File filTmp : filList) {
            AppLog.logError(logTag,
                    "listDataDirFiles file: " + filTmp.getAbsolutePath()
                            + " modified: " + new Date(filTmp.lastModified())
                            + " length: " + filTmp.length());
        }
        File categoryDataDir = new File(rootDir, "category_data");
        File[] categoryDataFilList = categoryDataDir.listFiles();
        AppLog.logError(logTag,
                "listDataDirFiles listing all files in "
                        + categoryDataDir.getAbsolutePath());
        // listFiles returns null when the folder does not exist, so both cases log the same
        // message.
        if (categoryDataFilList == null || categoryDataFilList.length == 0) {
            AppLog.logError(logTag, "Null array/no files");
        } else {
            for (File filTmp : categoryDataFilList) {
                AppLog.logError(logTag,
                        "listDataDirFiles file: " + filTmp.getAbsolutePath()
                                + " modified: " + new Date(filTmp.lastModified())
                                + " length: " + filTmp.length());
            }
        }

        File trackingDataDir = new File(rootDir, "tracking");
        File[] trackingDataFileList = trackingDataDir.listFiles();
        AppLog.logError(logTag,
                "listDataDirFiles listing all files in "
                        + trackingDataDir.getAbsolutePath());
        if (trackingDataFileList == null || trackingDataFileList.length == 0) {
            AppLog.logError(logTag, "Null array/no files");
        } else {
            for (File filTmp : trackingDataFileList) {
                AppLog.logError(logTag,
                        "listDataDirFiles file: " + filTmp.getAbsolutePath()
                                + " modified: " + new Date(filTmp.lastModified())
                                + " length: " + filTmp.length());
            }
        }
    }

    public static void notifyCacheUpdated(Context context) {
        // Sends the cache-updated broadcast with a fresh intent that carries no extras.
        broadcastCacheUpdated(context, null);
    }

    public static void broadcastCacheUpdated(Context context, Intent intent) {
        LocalBroadcastManager bm = LocalBroadcastManager
                .getInstance(context);
        // A caller-supplied intent keeps its extras, but its action is overwritten on that same
        // object before sending.
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction("com.telleria.circlehome.ACTION_NOTIFYCACHEUPDATED");
        bm.sendBroadcast(intent);
    }

    /**
     * Sends the intent with whatever action the caller set. LocalBroadcastManager returns false
     * when no registered receiver matched.
     */
    public static boolean notifyDeviceUpdated(Context context, Intent intent) {
        AppLog.logDebug(logTag, "notifyDeviceUpdated");
        LocalBroadcastManager bm = LocalBroadcastManager
                .getInstance(context);
        return bm.sendBroadcast(intent);
    }

    /***
     *
     * @param buffer   a queuetaskrunner to use as the buffer (can be null)
     * @param t        the tasks
     */
    public static void attachPresenters(AppCompatActivity activity,
                                        QueueTaskRunner buffer, Task... t) {
        // With no runner supplied, a new QueueTaskRunner is used just for this call. The tasks are
        // queued in argument order and then run against the activity.
        if (buffer == null)
            buffer = new QueueTaskRunner();
        for (Task a : t) {
            buffer.addTask(a);
        }
        buffer.executeForActivity(activity);
    }

    public static boolean notifyLocationUpdated(Context ctx, Intent data) {
        AppLog.logDebug(logTag, "notifyLocationUpdated");
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(ctx);
        // The result tells whether any in-process receiver matched the intent's action.
        boolean retval = bm.sendBroadcast(data);
        AppLog.logDebug(logTag, "Notifying MapsActivity with data success: "
                + retval);
        return retval;
    }

    /**
     * Runs one task on a fresh runner.
     */
    public static void attachPresenter(AppCompatActivity activity, Task task) {
        attachPresenters(activity, null,task);
    }

    /***
     *
     * @param url external url
     */
    public static void openUrl(Context context, String url) {
        // Validation.isValid screens out bad input before parsing; a rejected url is logged and
        // ignored.
        if (!Validation.isValid(url)) {
            AppLog.logDebug(logTag, "openUrl: Attempted to open a bad url");
            return;
        }
        AppLog.logTrace(logTag, "openUrl: " + url);
        Uri uri = Uri.parse(url);
        try {
            // Tries a Custom Tab with fade animations and no title first. Any exception from
            // building or launching it falls through to a plain ACTION_VIEW intent.
            CustomTabsIntent customTabDestination = new CustomTabsIntent.Builder()
                    .setStartAnimations(context, R.anim.fadein, R.anim.fadeout)
                    .setShowTitle(false)
                    .build();

            // this ensures the custom tab is launched in a separate task instead of the activity
            customTabDestination.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabDestination.launchUrl(context, uri);
        } catch (Exception e) {
            AppLog.logDebug(logTag, "openUrl can't open custom tabs, e: " + e);
            try {
                // NEW_TASK lets this start from a non-activity context. SINGLE_TOP reuses the
                // target activity if it is already on top.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // Reached only when no app can handle ACTION_VIEW for the uri; the user sees a
                // long toast instead of a crash.
                Toast.makeText(context, R.string.browser_error_msg,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks only for the rear camera feature string, so a device with only a front camera reports
     * false.
     */
    public static boolean hasCameraFeature(Context context) {
        String feature = "android.hardware.camera";
        return context.getPackageManager().hasSystemFeature(feature);
    }

    /**
     * Logs fixed literal values; nothing here is read from the running build.
     */
    public static void logBuildConfiguration() {
        AppLog.logDebug(logTag, "BuildConfiguration... "
                + "BUILD_TYPE=" + "release"
                + ", APPLICATION_ID=" + "com.tornevan.circle"
                + ", DEBUG=" + false
                + ", FLAVOR=" + "googlePlay"
                + ", ENV=" + "prod"
                + ", FW_ASSETVERSION=" + "3.10.0.2"
                + ", FW_ASSETNAME=" + "firmware-hwv2-blue.bin.3.10.0.2"
                + ", ENABLE_ENVSWITCHER=" + false
                + ", ENABLE_TESTOPTIONS=" + false
                + ", ENABLE_CRASHLYTICS=" + true);
    }

    /**
     * Order matters: push registrations are dropped first, then the stored values, and the
     * profile-keyed entries are removed before the profile cache is invalidated.
     */
    public static void clearAllSessionData(Context context) {

        // Invalidate push token
        clearPushRegistrations(context);

        // Two stores are touched: CircleDatabase2 is dropped and recreated whole, while
        // CircleMediaDatabase loses only the named keys below.
        CircleMediaDatabase dbHandler = CircleMediaDatabase
                .get(context);
        CircleDatabase2 db = CircleDatabase2.getDatabase(context);

        // General credential data
        db.dropAndRecreateAll();
        // Deleting a key makes isPrefFlagSet read false for it, for example onboardingComplete.
        dbHandler.deleteValue("token");
        dbHandler.deleteValue("localSecret");
        dbHandler.deleteValue("auraToken");
        dbHandler.deleteValue("onboardingComplete");
        dbHandler.deleteValue("dbAuthState");
        dbHandler.deleteValue("hideHomeHWBanner");
        dbHandler.deleteValue("hwDebugEnabled");

        // Sub management
        dbHandler.deleteValue("accountStatus");
        dbHandler.deleteValue("chargifyAccount");

        // Self manage
        dbHandler.deleteValue("selfManageDeviceId");
        dbHandler.deleteValue("hasSelfManagedDevicePid");
        dbHandler.deleteValue("hasWarnedDoubleSubs");

        // Screen Tip Flags
        dbHandler.deleteValue("showFilterTip");
        dbHandler.deleteValue("showTimeLimitsTip");
        dbHandler.deleteValue("showHistoryTip");
        dbHandler.deleteValue("showUsageTip");
        dbHandler.deleteValue("showProfileDeviceTip");

        // Both helpers build per-profile keys from CacheMediator's cached profiles, so they must
        // run before invalidateAllCaches below while those profiles are still available.
        clearEmptyStateKeys(dbHandler);
        clearSelfManageProfileKeys(dbHandler);

        // Clears the stored lock code so the next user does not inherit it.
        LockCodePrefs.LockCodeStore.clear(context);

        SubscriptionManager.clearSubscriptionData(context);

        // clear the cache
        CacheMediator
                .getInstance()
                .invalidateAllCaches(context);

        // Resets AppIntegrations state last, after the stored values and caches it may read are
        // gone.
        refreshLocalState(context);
    }

    /**
     * Writes the literal "true" so isPostObAddProfilePending returns true until endAddProfileFlow
     * deletes the key.
     */
    public static void setPostObAddProfileFlow(Context context) {
        CircleMediaDatabase dbHandler = CircleMediaDatabase
                .get(context);
        dbHandler.storeValue("postObAddProfileFlow", "true");
    }

    private static void clearPushRegistrations(Context context) {
        // Broadcasts unregister requests for both push channels, then forgets when each last
        // registered and resets the Intercom client.
        SecureStore dbHandler = CircleMediaDatabase
                .get(context);

        // Invalidate push token
        FeatureHelper.sendBroadcast(context, "com.telleria.circlehome.ACTION_UNREGISTER_PUSHY_PUSH");
        // Invalidate firebase token
        FeatureHelper.sendBroadcast(context, "com.telleria.circlehome.ACTION_UNREGISTER_FB_PUSH");

        dbHandler.deleteValue("lastPushRegistrationTimeFirebase");
        dbHandler.deleteValue("lastPushRegistrationTimePushy");

        dbHandler.deleteValue("fakeLoginError");
        Intercom.client().reset();
    }

    /**
     * Stores "true" or "false" through String.valueOf, the same form isPrefFlagSet(context,
     * "hwFlow") reads back.
     */
    public static void setIsHardwareFlow(Context context, boolean isHwFlow) {
        AppLog.logDebug(logTag, "setIsHardwareFlow: isHardwareFlow: " + isHwFlow);
        CircleMediaDatabase dbHandler = CircleMediaDatabase.get(context);
        dbHandler.storeValue("hwFlow", String.valueOf(isHwFlow));
    }

    /**
     * A broader reset than clearAllSessionData: the whole CircleMediaDatabase-backed store is
     * recreated instead of having single keys deleted.
     */
    public static void resetUserData(Context context) {
        // Invalidate push registrations
        clearPushRegistrations(context);

        // SecureStore is the type returned by CircleMediaDatabase.get here.
        SecureStore db = CircleMediaDatabase.get(context);

        // Clear all credentials
        db.dropAndRecreateAll();
        // Runs right after the drop so the recreated store goes through the migration check.
        db.checkMigration(context);

        // The caches are dropped after the store so nothing is reloaded from the old data.
        CacheMediator
                .getInstance()
                .invalidateAllCaches(context);

        refreshLocalState(context);
    }

    public static void openPrivacyPolicy(Context context) {
        openUrl(context, "https://parentalapp.example/legal/privacy/?app=true");
    }

    public static void refreshLocalState(Context context) {
        AppIntegrations.resetState(context);
    }

    /**
     * tokens must hold at least three entries in the order access, refresh, auth. Each is stored
     * under a key built from accountCid, for example "token-REFRESH-" plus accountCid.
     */
    public static void storeTokens(Context context, String accountCid, String[] tokens) {
        String accessToken = tokens[0];
        String refreshToken = tokens[1];
        String authToken = tokens[2];
        SecureStore db = CircleMediaDatabase.get(context);
        db.storeValue(accessTokenKey(accountCid),
                accessToken);
        db.storeValue(refreshTokenKey(accountCid),
                refreshToken);
        db.storeValue(tokenKey(accountCid), authToken);
    }

    /*
     * Returns true if already connected to the given ssid. Otherwise looks for a
     * saved wifi network whose SSID contains the given ssid and connects to it.
     *
     * Returns false if no matching saved network is found
     */
    public static boolean connectToWifiNetwork(Context context, String ssid) {
        // A null ssid gives false. An empty ssid is not equal to the current SSID but is contained
        // in every saved SSID, so the first saved network is enabled.
        if (ssid == null) {
            return false;
        }
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        String currentSsid = wi.getSSID();
        // The current network is compared by exact string equality, with no trimming or quote
        // handling.
        if (currentSsid != null && currentSsid.equals(ssid)) {
            AppLog.logDebug(logTag, "connectToWifiNetwork device should be connected to" + ssid);
            AppLog.logDebug(logTag, "connectToWifiNetwork wifiInfo: " + wi.toString());
            return true;
        }
        // getConfiguredNetworks can return null, which is treated the same as finding no saved
        // networks.
        List<WifiConfiguration> configuredNetworkList = wm.getConfiguredNetworks();
        if (configuredNetworkList != null) {
            for (WifiConfiguration wc : configuredNetworkList) {
                AppLog.logDebug(logTag, "connectToWifiNetwork Saved SSID:" + wc.SSID);
                // Saved networks match by substring, so the first saved entry in list order whose
                // SSID contains ssid, quoted or longer, is chosen.
                if (wc.SSID.contains(ssid)) {
                    AppLog.logDebug(logTag, "connectToWifiNetwork connecting to " + ssid);
                    // Passing true disables the other saved networks so the device prefers this
                    // one, then reconnect asks the radio to join. The method returns true once
                    // these calls are made, without waiting for the connection.
                    wm.enableNetwork(wc.networkId, true);
                    wm.reconnect();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies an asset byte for byte into outPath. Errors are logged and swallowed, so callers
     * cannot tell failure from success except by checking the file.
     */
    public static void copyAssetToPath(Context context, String sourcePath,
                                       String outPath, boolean override) {
        AppLog.logError(logTag, String.format("copyAssetToPath %s, %s, %b",
                sourcePath, outPath, override));
        AssetManager am = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = am.open(sourcePath);
            // The parent directories of outPath are not created, so a missing folder ends in an
            // IOException that is only logged.
            File outFile = new File(outPath);
            // delete old file in app files folder
            if (override && outFile.exists()) {

                // Deletion happens only when override is true; otherwise the existing file is kept
                // and then truncated when it is opened for writing.
                boolean deleted = outFile.delete();
                if (deleted) {
                    AppLog.logError(logTag, "copyAssetToPath Deleted old file");
                } else {
                    AppLog.logError(logTag, "copyAssetToPath Error deleting old file");
                }
            }
            // createNewFile returns false when the file already exists; this is logged and not
            // treated as an error.
            boolean createSuccess = outFile.createNewFile();
            AppLog.logError(logTag, "copyAssetToPath createNewFile? "
                    + createSuccess);
            // Opening truncates the file, so copying onto an existing file replaces its old
            // contents with the asset.
            out = new FileOutputStream(outPath, false);
            // Copies in 1 KB chunks and writes only the bytes each read returned, so the last
            // partial chunk is not padded.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            // write the output file (You have now copied the file)
            out.flush();
            out.close();
            out = null;
            AppLog.logError(logTag, "copyAssetToPath success");
        } catch (Exception e) {
            AppLog.logWarningWithThrowable(logTag, "copyAssetToPath error", e);
        }
    }

    /**
     * Matches a '<', then any run of double-quoted strings, single-quoted strings, or characters
     * other than quotes and '>', then a '>'. "a <b> c" and "<a title='x>y'>" give true; "a < b"
     * gives false.
     */
    public static boolean containsHtmlTag(String value) {
        String iframeRegex = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
        Pattern p = Pattern.compile(iframeRegex);
        Matcher m = p.matcher(value);
        return m.find();
    }

    /**
     * Replaces the firmware copy in private storage with the bundled asset.
     */
    public static void copyEmbeddedFirmware(Context context) {
        AppLog.logDebug(logTag, "copyEmbeddedFWToAppDataFile invalidating fw version cache");
        // The version-map cache is dropped first so nothing keeps using version data for the
        // binary being replaced.
        CacheMediator.getInstance().invalidateFwVersionMapCache();

        int buffSize = 1024;
        AssetManager am = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        String fwDstDir = context.getFilesDir().getAbsolutePath();
        // The destination name is fixed, so each call overwrites the previous copy regardless of
        // the asset's own name.
        String dstPath = fwDstDir + "/firmware-hw.bin";
        try {
            in = am.open("firmware-hwv2-blue.bin.3.10.0.2");
            // Any existing copy is deleted first; a failed delete is logged, and the stream opened
            // below truncates the file anyway.
            File outFile = new File(dstPath);
            // delete old file in app files folder
            if (outFile.exists()) {
                boolean deleted = outFile.delete();
                if (deleted) {
                    AppLog.logDebug(logTag, "Deleted old firmware binary in app data");
                } else {
                    AppLog.logDebug(logTag, "Error deleting old firmware binary in app data");
                }
            }
            // Opened without append, so the file always holds exactly the asset bytes when the
            // copy finishes.
            out = new FileOutputStream(dstPath);
            byte[] buffer = new byte[buffSize];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            // write the output file (You have now copied the file)
            out.flush();
            out.close();
            out = null;
            AppLog.logDebug(logTag, "Successfully copied firmware binary from assets to private app data folder");
        } catch (Exception e) {
            AppLog.logWarningWithThrowable(logTag, "Error copying firmware binary from assets to private app data folder", e);
            reportCrash(e);
        }
    }

    /**
     * Logs the exception and records it to Crashlytics as a non-fatal; it does not rethrow, so
     * callers continue after reporting.
     */
    public static void reportCrash(Exception e) {
        AppLog.logErrorWithThrowable(logTag, "triggerCrashReport: Crash report sent",
                e);
        AppLog.logWarning(logTag, "triggerCrashReport: Crash report sent");
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * An intent with no extras gives "null bundle" even when it has an action or data. Otherwise
     * the result lists the action, the data, then each extra as key=value followed by a space.
     */
    public static String describeIntent(Intent intent) {
        if (intent == null) {
            return "null intent";
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return "null bundle";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("action=").append(intent.getAction());
        sb.append(" data=").append(intent.getData());
        sb.append(" extras=");
        if (extras.keySet() == null) {
            return sb.append("null").toString();
        }
        for (String key : extras.keySet()) {
            sb.append(key).append("=").append(extras.get(key)).append(" ");
        }
        return sb.toString();
    }

    /**
     * Removes every colon and upper-cases, for example "aa:bb:cc" becomes "AABBCC". A null input
     * throws.
     */
    public static String normalizeMacAddress(String macAddress) {
        return macAddress.replaceAll(":", "").toUpperCase();
    }

    /**
     * Removes one key per cached profile, named from a fixed prefix plus the profile id.
     */
    private static void clearSelfManageProfileKeys(CircleMediaDatabase dbHandler) {
        for (CircleProfile profile : CacheMediator
                .getInstance()
                .getCachedProfiles()) {
            dbHandler.deleteValue("selfManageProfiles" + profile.getPid());
        }
    }

    /**
     * Public so it can be called separately, but it has the same precondition: the profile cache
     * must still be filled.
     */
    public static void clearEmptyStateKeys(CircleMediaDatabase dbHandler) {
        for (CircleProfile profile : CacheMediator
                .getInstance()
                .getCachedProfiles()) {
            dbHandler.deleteValue("ShouldShowEmptyState" + profile.getPid());
        }
    }

    /**
     * Queues a DeleteAddedUserTask that reports its Boolean result to callback. runner may be
     * null, in which case attachPresenters uses a fresh one.
     */
    public static void attachPresenterWithCallback(
            Context context, AppCompatActivity activity, ResultCallback<Boolean> callback, QueueTaskRunner runner) {
        Task<Boolean> teardownTask = new DeleteAddedUserTask(context);
        teardownTask.setCallback(callback);
        CircleUtils.attachPresenters(activity, runner, teardownTask);
    }

    /**
     * Deleting the key makes isPostObAddProfilePending return false.
     */
    public static void endAddProfileFlow(Context context) {
        AppLog.logDebug(logTag, "endAddProfileFlow");
        CircleMediaDatabase dbHandler = CircleMediaDatabase
                .get(context);
        dbHandler.deleteValue("postObAddProfileFlow");
    }

    /**
     * Always formats in UTC whatever the device zone, so the zone text at the end is the UTC
     * designator.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String retval = sdf.format(date);
        AppLog.logDebug(logTag, "formatDate " + date + ", formatted string: " + retval);
        return retval;
    }

    /**
     * Ensure the uid is base16 (mac address) formatted with : to separate bytes
     * unless the uid already contains :
     */
    public static String formatDeviceId(String uid) {
        // Null, empty, or already colon-separated input is returned unchanged with only a warning.
        String retval = uid;
        if (uid == null || uid.isEmpty()) {
            AppLog.logWarning(logTag, "formatDeviceId null/empty uid");
        } else if (uid.contains(":")) {
            AppLog.logWarning(logTag, "formatDeviceId uid contains : character");
        } else {
            // Expects at least 12 characters. Pairs of characters are joined with ':' and any
            // characters after the twelfth are dropped, so "AABBCCDDEEFF" becomes
            // "aa:bb:cc:dd:ee:ff".
            char[] uidArr = uid.toCharArray();
            retval = "";
            retval += uidArr[0];
            retval += uidArr[1];
            retval += ":";
            retval += uidArr[2];
            retval += uidArr[3];
            retval += ":";
            retval += uidArr[4];
            retval += uidArr[5];
            retval += ":";
            retval += uidArr[6];
            retval += uidArr[7];
            retval += ":";
            retval += uidArr[8];
            retval += uidArr[9];
            retval += ":";
            retval += uidArr[10];
            retval += uidArr[11];
            retval = retval.toLowerCase(Locale.ENGLISH);
            AppLog.logDebug(logTag, "formatDeviceId uid=" + uid + ", retval="
                    + retval);
        }
        return retval;
    }

    public static String getAppVersion(Context context) {
        String retval = "";
        try {
            // Reads the version name of this app's own package; a lookup failure is reported and
            // gives "".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            retval = pInfo.versionName;
            AppLog.logDebug(logTag, "getAppVersion returning: " + retval);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logWarning(logTag, "getAppVersion version name not found");
            reportCrash(e);
            AppLog.logWarning(logTag, "getAppVersion returning empty app version string");
        }
        return retval;
    }

    /**
     * Null gives null, and an empty list gives a zero-length array.
     */
    public static String[] toStringArray(List<String> in) {
        if (in == null) {
            return null;
        }
        String[] retval = new String[in.size()];
        in.toArray(retval);
        return retval;
    }

    /**
     * Reads the file that invalidateCachedCategories deletes and wraps its JSON array as
     * {"categories": [...], "result": "success"}.
     */
    public static JSONObject loadCachedCategories(Context context) {
        String filePath = context.getApplicationInfo().dataDir
                + "/circle_categories_cache.txt";
        String categoriesString = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so categoriesString
            // stays null and the method returns null.
            File filToWrite = new File(filePath);
            FileInputStream inStream = new FileInputStream(filToWrite);
            // The buffer is sized from available() and filled with one read, then decoded with the
            // platform default charset.
            byte[] buffer = new byte[inStream.available()];
            inStream.read(buffer);
            inStream.close();
            categoriesString = new String(buffer);
        } catch (IOException e) {
            AppLog.logDebug(logTag, "IOException Error reading cached categories file");
        }
        if (categoriesString == null) {
            AppLog.logDebug(logTag, "Error reading cached categories file");
            return null;
        } else {
            // convert the string to a JSONObject and return it
            JSONObject retval = null;
            try {
                // The object is created before the array is parsed, so text that is not a JSON
                // array gives an empty JSONObject, not null.
                retval = new JSONObject();
                JSONArray catArray = new JSONArray(categoriesString);
                retval.put("categories", catArray);
                retval.put("result", "success");
            } catch (JSONException e) {
                AppLog.logDebug(logTag, "Error creating json object from categories string");
            }
            return retval;
        }
    }

    /**
     * Formats in the device's default time zone, using the locale from AppIntegrations for month
     * names and the AM/PM marker.
     */
    public static String formatLocalDate(Context context, long milisUtcTime) {
        Date date = new Date(milisUtcTime);
        Locale language = AppIntegrations.getLocale(context);
        SimpleDateFormat date_format = new SimpleDateFormat(
                "dd MMM yyyy '\u2022' h:mm a", language);
        return date_format.format(date);
    }

    /**
     * Returns the CUUID of the first cached hardware entry, or "" when the hardware cache is
     * empty.
     */
    public static String getHwCuuid() {
        String cuuid = "";
        List<HWInfo> hwCache = CacheMediator.getInstance().getHWCache();
        int hwCount = hwCache.size();
        AppLog.logDebug(logTag, "getHWCuuid hwCount=" + hwCount);
        if (hwCache.size() > 0) {
            cuuid = hwCache.get(0).getCUUID();
            AppLog.logDebug(logTag, "getHWCuuid=" + cuuid);
        }
        return cuuid;
    }

    /**
     * Uses Date.getHours, which reads the hour in the device's default time zone, so 00:00 through
     * 11:59 counts as morning.
     */
    public static boolean isMorning(Date dateTime) {
        return dateTime.getHours() < 12;
    }

    public static Intent buildLocationIntent(String[] msgTokens) {
        // Expects exactly five tokens, with index 0 ignored, then uid, latitude, longitude and
        // time. Any other count gives an empty intent with no action.
        if (msgTokens == null || msgTokens.length != 5) {
            AppLog.logDebug(logTag, "getLocationIntent malformed tokens");
            return new Intent();
        }
        String uid = msgTokens[1];
        String lat = msgTokens[2];
        String lng = msgTokens[3];
        String time = msgTokens[4];
        // Starts as the raw string; it is replaced below by a Long whether the parse succeeds or
        // falls back.
        Serializable timeObj = time;
        Intent intent = new Intent();
        try {
            intent.setAction("com.telleria.circlehome.ACTION_NOTIFYLOCATIONUPDATED");
            // A latitude or longitude that does not parse jumps to the outer catch. The returned
            // intent then has its action but is missing the later extras, including the device id.
            intent.putExtra("com.telleria.circlehome.EXTRA_LATITUDE",
                    Double.valueOf(lat));
            intent.putExtra("com.telleria.circlehome.EXTRA_LONGITUDE",
                    Double.valueOf(lng));
            Long millis = System.currentTimeMillis();
            // Integer text such as "1234" is stored as Long 1234.
            try {
                // android timestamp posix
                timeObj = Long.valueOf(time);
            } catch (NumberFormatException e) {
                // Decimal text such as "12.7" fails the Long parse and is truncated through Double
                // to 12. Text that is not numeric keeps millis at the current time.
                try {
                    // iOS timestamp
                    millis = Double.valueOf(time).longValue();
                    AppLog.logWarning(logTag, "iOS timestamp detected");
                } catch (NumberFormatException e1) {
                    AppLog.logWarning(logTag, "Could not parse timestamp, using default system time");
                    reportCrash(e1);
                }
                // Both fallback paths store a Long, so the timestamp extra is a Long on every path
                // that reaches putExtra.
                timeObj = millis;
            }
            AppLog.logDebug(logTag, "formatted timestamp: " + timeObj);
            intent.putExtra("com.telleria.circlehome.EXTRA_TIMESTAMP",
                    timeObj);
            intent.putExtra("com.telleria.circlehome.EXTRA_DEVICEID", uid);
        } catch (NumberFormatException e) {
            AppLog.logWarning(logTag, "Malformed location data payload " + e.getMessage());
            reportCrash(e);
        }
        return intent;
    }

    public static String getAppPackageName() {
        return "com.tornevan.circle";
    }

    /**
     * A null AccessibilityManager counts as disabled.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }

    /**
     * Like the other flag helpers, true only when the stored value is "true" in any case.
     */
    public static boolean isCircuitBreakerEnabled(Context context) {
        return isPrefFlagSet(context, "circuitBreakerEnabled");
    }

    public static boolean shouldOfferUpgrade(Context context) {
        return isPrefFlagSet(context, "offerHwUpgrade");
    }

    public static boolean isNonHardwareDevice(Context context) {
        return isPrefFlagSet(context, "nonHardwareDevice");
    }

    /**
     * Does nothing; it exists only as a callable no-op.
     */
    public static void onNoOpInit(Context context) {
        // NO OP
    }

    /**
     * Float division, so (7, 2) gives 3.5. A zero divisor returns the dividend itself, so (7, 0)
     * gives 7.0 and not infinity.
     */
    public static float safeDivide(int dividend, int divisor) {
        if (divisor != 0)
            return dividend / (float) divisor;
        else
            return (float) dividend;
    }
}
