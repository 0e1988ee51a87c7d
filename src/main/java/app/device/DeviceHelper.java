package app.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.database.CircleDatabase2;

import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.tornevan.circlego.logic.CircleGoVpnService;
import com.tornevan.circlego.logic.GoServiceHelper;
import com.tornevan.circlego.logic.StartVPNForegroundService;
import com.tornevan.circlego.logic.WatchdogHelper;
import com.tornevan.circlego.net.CircleMediator;
import com.tornevan.core.util.Validation;

import app.jwt.TokenParser;
import app.storage.SecureStore;
import app.tasks.WeakContextTask;
import logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;


public class DeviceHelper {
    private static final String logTag = "ke.h";

    private static HashSet<String> alwaysEnabledModels;

    public static String getPreference(Context context, String prefName) {
        return CircleDatabase2.getDatabase(context).getValue(prefName);
    }

    public static void handleRegisteredStatus(Context context, boolean b) {
        Logger.i(logTag, "handleRegisteredStatus registered?=" + b);

        if(!b) {
            setNotRegistered(context, "true");
            WatchdogHelper.handleNotRegistered(context);
        }
        else {
            setNotRegistered(context, "false");
        }
    }

    private static boolean hasStoragePermission(Context context) {
        boolean retval = false;
        retval = context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;

        return retval;
    }

    public static boolean hasGoToken(Context context) {
        boolean retval = Validation.isNotEmpty(AuthPrefs.getGoToken(context));
        Logger.i(logTag, "hasGoToken retval=" + retval);
        return retval;
    }

    public static void initializeDataDir(Context context) {
        initializeDataDirFiles(context, true);
    }

    /** copyDataFiles false : skip copying settings.bin **/
    public static void initializeDataDirFiles(Context context, boolean copyDataFiles) {
        Logger.i(logTag, "initializeDataDirForCircleGo making dirs");

        String ddir = context.getApplicationInfo().dataDir;

        File f = new File(ddir + "/category_data");
        boolean created = f.mkdirs();
        if(!created) {
            Logger.w(logTag, "Could not create dir: " + f.getAbsolutePath());
        }
        else {
            Logger.i(logTag, "Created dir: " + f.getAbsolutePath());
        }

        f = new File(ddir + "/tracking");
        created = f.mkdirs();
        if(!created) {
            Logger.w(logTag, "Could not create dir: " + f.getAbsolutePath());
        }
        else {
            Logger.i(logTag, "Created dir: " + f.getAbsolutePath());
        }

        f = new File(ddir + "/tracking/go");
        created = f.mkdirs();
        if(!created) {
            Logger.w(logTag, "Could not create dir: " + f.getAbsolutePath());
        }
        else {
            Logger.i(logTag, "Created dir: " + f.getAbsolutePath());
        }

        Logger.i(logTag, "initializeDataDirForCircleGo copying data files");
        List<String> datafiles = getDataFileNames();
        for(String datafile : datafiles) {
            if(!copyDataFiles && datafile.equalsIgnoreCase("settings.bin")) {
                Logger.i(logTag, "Skipping copying settings.bin");
                continue;
            }

            copyAssetToStorage(context, datafile, ddir + "/" + datafile, true);
        }

        Logger.i(logTag, "initializeDataDirForCircleGo copying category data files");
        List<String> catdatafiles = Arrays.asList("category_data/circle.db",
                "category_data/platform_categories.txt",
                "category_data/platform_descriptions.txt",
                "category_data/platforms.db"
        );

        for(String datafile : catdatafiles) {
            copyAssetToStorage(context, datafile, ddir + "/" + datafile, true);
        }
    }

    public static boolean isInteractive(Context context) {
        String personality = Build.MODEL;
        if(alwaysEnabledModels != null && alwaysEnabledModels.contains(personality)) {
            // models listed here are always treated as interactive
            Logger.i(logTag, "isInteractive: keep vpn always enabled on this device");
            return true;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null && pm.isInteractive()) {
            return true;
        }
        return false;
    }

    public static boolean isNotRegistered(Context context) {
        boolean retval = "true".equals(getPreference(context, "notRegistered"));
        Logger.i(logTag, "isNotRegistered retval=" + retval);
        return retval;
    }

    public static boolean isOnboardingComplete(Context context) {
        if(context == null) {
            return false;
        }

        boolean retval = false;
        String complete = CircleDatabase2.getDatabase(context).getValue("onboardingComplete");
        retval = complete != null && !complete.isEmpty();
        retval &= "true".equalsIgnoreCase(complete);

        Logger.i(logTag, "isOnboardingComplete retval=" + complete);
        return retval;
    }

    public static boolean isUninstallAuthorized(Context context) {
        if(context == null) {
            return false;
        }

        boolean retval = false;
        String uninstallAuthorized = CircleDatabase2.getDatabase(context).getValue("kidAppUninstallAuthorized");
        if(Validation.isNotEmpty(uninstallAuthorized) && "true".equalsIgnoreCase(uninstallAuthorized)) {
            retval = true;
        }

        Logger.i(logTag, "isUninstallAuthorized retval=" + retval);

        return retval;
    }

    public static String listDataDirFiles(Context context) {
        StringBuilder sb = new StringBuilder();

        final File filesdir = getDataDir(context);
        File[] files = filesdir.listFiles();
        String info = null;
        Logger.i(logTag, "listDataDirFiles listing all files in " + filesdir.getAbsolutePath());
        for(File datafile : files) {
            info = "file: " + datafile.getAbsolutePath() +
                    " modified: " + new java.util.Date(datafile.lastModified()) +
                    " length: " + datafile.length();
            sb.append(info);
            sb.append("\n");

            Logger.i(logTag, "listDataDirFiles " + info);
        }

        final File catdatadir = new File(filesdir, "category_data");
        files = catdatadir.listFiles();
        Logger.i(logTag, "listDataDirFiles listing all files in " + catdatadir.getAbsolutePath());
        if(files == null || files.length == 0) {
            Logger.i(logTag, "Null array/no files");
        }
        else {
            for(File catfile : files) {
                info = "file: " + catfile.getAbsolutePath() +
                        " modified: " + new java.util.Date(catfile.lastModified()) +
                        " length: " + catfile.length();

                sb.append(info);
                sb.append("\n");

                Logger.i(logTag, "listDataDirFiles " + info);
            }
        }


        final File trackingdir = new File(filesdir, "tracking");
        files = trackingdir.listFiles();
        Logger.i(logTag, "listDataDirFiles listing all files in " + trackingdir.getAbsolutePath());
        if(files == null || files.length == 0) {
            Logger.i(logTag, "Null array/no files");
        }
        else {
            for(File trackingfile : files) {
                info = "file: " + trackingfile.getAbsolutePath() +
                        " modified: " + new java.util.Date(trackingfile.lastModified()) +
                        " length: " + trackingfile.length();

                sb.append(info);
                sb.append("\n");
                Logger.i(logTag, "listDataDirFiles " + info);
            }
        }

        final File godir = new File(trackingdir, "go");
        files = godir.listFiles();
        Logger.i(logTag, "listDataDirFiles listing all files in " + godir.getAbsolutePath());
        if(files == null || files.length == 0) {
            Logger.i(logTag, "Null array/no files");
        }
        else {
            for(File tfile : files) {
                info = "file: " + tfile.getAbsolutePath() +
                        " modified: " + new java.util.Date(tfile.lastModified()) +
                        " length: " + tfile.length();

                sb.append(info);
                sb.append("\n");

                Logger.i(logTag, "listDataDirFiles " + info);
            }
        }

        return sb.toString();
    }

    public static boolean isMockUnauthorized(Context context) {
        boolean retval = Validation.isNotEmpty(getPreference(context, "mockUnauthorize"));
        Logger.i(logTag, "mockUnauthorized retval=" + retval);
        return retval;
    }

    public static void saveLogFile(Context context, File logFile) {
        Logger.i(logTag, "saveLogFile");

        if(!hasStoragePermission(context)) {
            Logger.e(logTag, "saveLogFile permission not granted!");
            return;
        }

        String destinationDir = "/sdcard/DEVICE_LOGS/";
        File f = new File(destinationDir);
        boolean createdDir = f.mkdirs();
        Logger.i(logTag, "saveLogFile dirCreated=" + createdDir);
        copyFileToStorage(logFile.getAbsolutePath(), destinationDir + getTimestamp(), true);
    }
    private static void setNotRegistered(Context context, String s) {
        CircleDatabase2.getDatabase(context).storeValue("notRegistered", s);
    }

    public static void startVpnServiceFromBg(Context context) {
        boolean isOnScreen = DeviceHelper.isInteractive(context);
        Logger.i(logTag, "startVPNServiceFromBg isInteractive=" + isOnScreen);
        try {
            Intent i = new Intent();
            i.setClass(context, CircleGoVpnService.class);
            context.startService(i);
        }
        catch(IllegalStateException e) {
            Logger.i(logTag, "startVPNServiceFromBg: app in background, using foreground service");
            Intent serviceIntent = new Intent(context, StartVPNForegroundService.class);
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }

    public static void reportException(Exception e) {
        CircleUtils.reportCrash(e);
    }

    public static void checkForDevOptions(Context context) {
        final int adb = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0);
        Logger.d(logTag, "checkForDevOptions adb=" + adb);

        if (adb == 0) {
            return;
        }

        final long now = System.currentTimeMillis();
        final CircleDatabase2 store = CircleDatabase2.getDatabase(context);
        final long lastNotificationTime = store.getLong("devOptionsNotificationTimeMs", 0L);
        final long msPerDay = 24 * 60 * 60 * 1000;
        if (now - lastNotificationTime < msPerDay) {
            Logger.d(logTag, "checkForDevOptions: Ignoring devopt push, too soon.");
            return;
        }

        GoServiceHelper.notifyDevOptionsEnabled(context, new CircleMediator.CircleMediatorCallback() {
            @Override
            public void onResult(String s) {
                Logger.i(logTag, "checkForDevOptions: notifyDevOptionsEnabled " + s);
                store.storeValue("devOptionsNotificationTimeMs", String.valueOf(now));
            }

            @Override
            public void onError(String s) {
                Logger.e(logTag, "checkForDevOptions: notifyDevOptionsEnabled " + s);
            }
        });
    }

    public static String jsonToCleanString(JSONObject jsonObject) {
        String body = jsonObject.toString();
        body = body.replace("\\/", "/");
        body = body.replace("=", "");
        body = body.replace("\\u0000","");
        return body;
    }

    public static String readStreamToString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        Boolean firstLine = true;
        String line;
        while((line = reader.readLine()) != null) {
            if (firstLine){
                stringBuilder.append(line);
                firstLine = false;
            } else {
                stringBuilder.append("\n").append(line);
            }
        }
        reader.close();
        return stringBuilder.toString();

    }
    public static void copyAssetToStorage(Context context, final String assetName, final String destPath, final boolean overwrite) {
        new WeakContextTask(context) {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    InputStream in = getContext().getAssets().open(assetName);
                    File outputFile = new File(destPath);
                    if (overwrite && outputFile.exists()) {
                        boolean succeeded = outputFile.delete();
                        if (succeeded) {
                            Logger.i(logTag, "Deleted old file");
                        } else {
                            Logger.i(logTag, "Error deleting old file");
                        }
                    }
                    OutputStream out = new FileOutputStream(destPath, !overwrite);

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.flush();
                    out.close();

                    Logger.i(logTag, String.format("Successfully copied asset %s to %s", assetName, destPath));

                    return true;
                } catch (Exception e) {
                    Logger.e(logTag, "Error copying asset file to storage", e);
                }

                return false;
            }
        }.execute();
    }

    public static void copyFileToStorage(String sourcePath, String destinationPath, boolean overwrite) {
        try {
            InputStream in = new FileInputStream(sourcePath);
            File outputFile = new File(destinationPath);
            if(overwrite && outputFile.exists()) {
                boolean succeeded = outputFile.delete();
                if(succeeded) {
                    Logger.i(logTag, "Deleted old file");
                }
                else {
                    Logger.i(logTag, "Error deleting old file");
                }
            }
            OutputStream out = new FileOutputStream(destinationPath, !overwrite);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

            Logger.i(logTag, "Successfully copied asset file to storage");

        } catch (Exception e) {
            Logger.e(logTag, "Error copying asset file to storage", e);
        }
    }

    public static void saveDebugLogs(Context context, String prefix) {
        boolean hasPerm = hasStoragePermission(context);
        File f = getCircleLogsFile(context);
        String origLogFile = f.getAbsolutePath();

        Logger.i(logTag, "debugLogs hasPermission=" + hasPerm);

        if(hasPerm) {
            String destinationDir = "/sdcard/KID_USAGE_LOGS/";
            f = new File(destinationDir);
            boolean createdDir = f.mkdirs();
            Logger.i(logTag, "debugLogs dirCreated=" + createdDir);
            copyFileToStorage(origLogFile, destinationDir + prefix + "debug_log_timestamps_" + getTimestamp() + ".zip", true);
        }

    }

    public static void clearDebugSettings(Context context) {
        String[] debugSettings = {"debugLogs", "enablePcap", "enableDebugLogs", "mockUnauthorize"};
        SecureStore store = CircleDatabase2.getDatabase(context);
        for(String setting : debugSettings) {
            store.deleteValue(setting);
        }
    }

    public static void deleteLogFiles(Context context) {
        Logger.i(logTag, "deleteLogFiles");
        File dir = getCircleLogsDir(context);
        File[] files = dir.listFiles();
        boolean deleteResult;
        for(File f : files) {
            if(f.isDirectory()) {
                Logger.i(logTag, "deleteLogFiles skipping directory " + f.getAbsolutePath());
                continue;
            }
            deleteResult = f.delete();
            Logger.i(logTag, "deleteLogFiles delete " + f.getAbsolutePath() + ", deleteResult=" + deleteResult);
        }
    }

    public static Bitmap createQrCode(Context context, int size) throws WriterException {
        String installId = getInstallId(context);
        String deviceName = getDeviceName(context);
        SecureStore secureStore = CircleDatabase2.getDatabase(context);

        String deviceId = secureStore.getValue("deviceid");
        secureStore.storeValue("deviceName", deviceName);

        String qrtxt = String.format("{\"a\":\"%s\",\"d\":\"%s\",\"dn\":\"%s\"}",
                installId, deviceId, deviceName);

        if (qrtxt == null) {
            return null;
        }

        Bitmap bitmap;
        float densityMultiplier = context.getResources().getDisplayMetrics().density;
        Map<EncodeHintType,Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        int sizeUsed = (int) (size * densityMultiplier);

        com.google.zxing.common.BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(qrtxt, BarcodeFormat.QR_CODE, sizeUsed, sizeUsed, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            Logger.w(logTag, "", iae);
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;

    }

    /**
     * get java.io.File object for READ-WRITE logs file
     *
     */
    public static File getCircleLogsFile(Context context) {
        File dir = getCircleLogsDir(context);
        File logsFile = new File(dir, "circlelogs.zip");
        return logsFile;
    }

    /**
     * Logs dir (dataDir/tracking), created if missing.
     * @return File - java.io.File object representing logs dir
     */
    public static File getCircleLogsDir(Context context) {
        String datadir = context.getApplicationInfo().dataDir;
        File dir = new File(datadir + "/tracking");
        boolean dirMade;
        if(!dir.exists()) {
            dirMade = dir.mkdirs();
            if(!dirMade) Logger.e(logTag, "getCircleLogsDir failed to mkdirs");
        }

        return dir;
    }

    /**
     * Main data dir for Circle app - files, settings, etc.
     * @return File - java.io.File object representing data dir
     */
    public static File getDataDir(Context context) {
        String datadir = context.getApplicationInfo().dataDir;
        File dir = new File(datadir);

        return dir;
    }

    public static String getCurrentSsid(Context context) {
        String s = "";
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wm == null) {
            return "";
        }
        WifiInfo wifiInfo = wm.getConnectionInfo();

        s = wifiInfo.getSSID();
        if(s == null || s.isEmpty() || s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) {
            Logger.i(logTag, "getCurrentSSID don't know current ssid, continuing");
            s = "";
        }
        else {
            // WifiInfo.getSSID() surrounds the return value with double-quotes, strip those here
            s = s.substring(1, s.length()-1);
        }
        return s;
    }

    public static String getDashboardUrl(final Context context) {
        String host = getHost(context, "mycircle");
        String url = "https://" + host + "/app/?host=android";
        Logger.i(logTag, "getDashboardUrl=" + url);
        return url;
    }

    public static String getDeviceName(Context context) {
        String name = Settings.System.getString(context.getContentResolver(), "device_name");
        if(name == null || name.trim().isEmpty()) {
            name = (Build.MANUFACTURER + " " + Build.MODEL);
        }
        Logger.i(logTag, "getDeviceName " + name);
        return name;
    }

    private static String getTimestamp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_yyyy_H_mm", Locale.getDefault());
        return sdf.format(cal.getTime());
    }

    public static String getHost(Context context, String device) {
        String hostname = getShardHost(context, device);
        if (! Validation.isNotEmpty(hostname)) {
            hostname = AmplifyConfigManager.getInstance().getHostInContext(device, context);
        }
        Logger.i(logTag, "getHost returned: " + hostname + " for key: " + device);
        return hostname;
    }

    public static String getInstallId(Context context) {
        // if installId not already saved, save into db
        SecureStore db = CircleDatabase2.getDatabase(context);
        String savedInstallId = db.getValue("installId");
        if(savedInstallId != null) {
            return savedInstallId;
        }
        String curtime = String.valueOf(System.currentTimeMillis());
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String random = String.valueOf((new Random()).nextInt());
        String packagename = context.getApplicationInfo().packageName;
        String phone = null;
        String serialno = Build.SERIAL;
        try {
            phone = tm.getDeviceId();
        } catch (SecurityException e) {
            Logger.i(logTag, "no install-time permission granted to read phone number");
            phone = "NoPermission";
        }
        String hashMe = random + ".android_id." + serialno + "." + phone + "." + packagename + "." + curtime;
        Logger.i(logTag, "getInstallId hashMe=" + hashMe);
        String installId = CircleIdentity.hashToHex(hashMe);

        // store in secure store db so later calls return the same id
        CircleDatabase2.getDatabase(context).storeValue("installId", installId);
        Logger.i(logTag, "getInstallId installId=" + installId);
        return installId;
    }

    public static String getKidAppCircleId(Context context) {
        String circleId;
        String kidAppToken = AuthPrefs.getGoToken(context);
        if (kidAppToken == null || kidAppToken.isEmpty()) {
            Logger.e(logTag, "getKidAppCircleId kidAppToken null/empty");
            return null;
        }

        // the circle id is carried in the go token
        TokenParser tp = new TokenParser();
        circleId = tp.parseJwt(kidAppToken).getCircleId();
        Logger.i(logTag, "getKidAppCircleId circleId=" + circleId);
        return circleId;
    }

    public static String formatMacAddress(String deviceId) {
        // TODO - enforce length first if we care
        String mac = deviceId.replaceAll(".{2}(?=.)", "$0:");
        Logger.i(logTag, "getMacAddrFromDevId returned: " + mac);
        return mac;
    }

    public static int getDeviceIndex(String device) {
        return AmplifyConfigManager.getInstance().getPort(device);

    }

    private static String getShardHost(Context context, String deviceType) {
        String retval;
        SecureStore db = CircleDatabase2.getDatabase(context);
        if ("gomi".equalsIgnoreCase(deviceType)) {
            Logger.i(logTag, "isShardHost true gomi");
            retval = db.getValue("vccHost");
        } else if ("vc".equalsIgnoreCase(deviceType)) {
            Logger.i(logTag, "isShardHost true vc");
            retval = db.getValue("vccHost");
        } else {
            return null;
        }

        return retval;
    }

    public static String readStringFromFile(String filename) {
        String data = "";
        File f = new File(filename);

        InputStream is = null;
        try {
            is = new FileInputStream(f);
            data = readStreamToString(is);
            is.close();
        } catch (IOException e) {
            Logger.i(logTag, "Could not read string from file " + filename);
        }

        return data;
    }



    private static List<String> getDataFileNames() {
        List<String> files = new ArrayList<>(Arrays.asList("circle-customized.txt", "circle-queue.bin",
                "circleservers", "circleservers.ver", "DATABASE_VERSION", "dbmd5", "dnsout.platforms",
                "dnsout.primary", "dumpsm", "platforms.ver", "platforms.xml",
                "urls.tmp", "settings.bin", "circledomains", "whitelist-domains.txt",
                "dnsout.bcquery", "dnsout.bccache"
        ));

        List<String> dohFile = new ArrayList<>(Arrays.asList( "doh_blacklist"));

        files.addAll(dohFile);
        return files;
    }

}
