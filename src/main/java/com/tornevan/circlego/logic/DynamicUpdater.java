/*
 * Keeps bundled data files current. Newer copies are staged in a dynUpdate directory under the
 * app's data dir, and that directory is later copied over the data dir. runDynamicUpdates uses a
 * stored timestamp to decide whether the server may be asked, at most once an hour, and then runs
 * checkUpdate for each UpdateTarget. checkUpdate reads the bundled and installed version files,
 * then either calls the target's UpdateClient or compares versions locally in updateFromAssets.
 * Every path writes only into the staging directory, and nothing reaches the data dir until
 * applyStagedUpdates runs. UpdateClient.resetCheckTimestamp clears the shared timestamp so that a
 * failed download is retried on the next run.
 */
package com.tornevan.circlego.logic;

import android.content.Context;

import app.control.AsyncCallback;
import app.database.CircleDatabase2;
import app.device.DeviceHelper;
import app.storage.SecureStore;
import app.storage.VersionNumber;

import com.tornevan.circlego.net.GoNetClient;
import com.tornevan.core.util.FileUtils;
import com.tornevan.core.util.Validation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import logging.Logger;

public class DynamicUpdater {

    private static final String logTag = "com.tornevan.circlego.logic.h";

    /**
     * Copies the staged tree over the data dir and then deletes the stage directory. It returns
     * true whenever the stage directory had entries, even if copying or deleting threw, because
     * the IOException is only logged. It returns false when nothing was staged, including when
     * listFiles returns null.
     */
    public static boolean applyStagedUpdates(Context context) {
        File stageDir = getStagingDir(context);
        // getStagingDir has already created the directory, so with nothing staged this is normally
        // an empty array and the method returns false.
        File[] fileList = stageDir.listFiles();
        if(fileList != null && fileList.length > 0) {
            File dataDir = new File(context.getApplicationInfo().dataDir);
            try {
                Logger.info(logTag, "applyUpdates copying stage dir");
                // The copy runs before the delete, so if copyDirectory throws, the delete is
                // skipped and the staged files stay for the next call.
                FileUtils.copyDirectory(stageDir, dataDir);
                Logger.info(logTag, "applyUpdates done copying stage dir");

                Logger.info(logTag, "applyUpdates deleting stage dir");
                FileUtils.deleteDirectory(stageDir);
                Logger.info(logTag, "applyUpdates done deleting stage dir");
            } catch (IOException e) {
                Logger.error(logTag, "", e);
            }
            return true;
        } else {
            Logger.info(logTag, "applyUpdates no updates");
            return false;
        }
    }

    /**
     * Returns the dynUpdate directory and creates it on demand. mkdirs also returns false when the
     * directory already exists, so this log line appears on every call after the first and is not
     * an error by itself.
     */
    private static File getStagingDir(Context context) {
        String updateDir = getDynamicUpdateDir(context);

        File stageDir = new File(updateDir);
        boolean res = stageDir.mkdirs();
        if (!res) {
            Logger.info(logTag, "updateFromAssets mkdirs returned false");
        }
        return stageDir;
    }

    /**
     * The stored check time defaults to 0, so the first run always asks the server. After that,
     * the server is asked only when at least 60 minutes have passed. For example, a stored
     * 1,000,000 ms and now 4,600,000 ms give a delta of 3,600,000, which equals the limit and so
     * triggers a check.
     */
    public static void runDynamicUpdates(Context mContext) {
        Logger.info(logTag, "doDynamicUpdates");
        SecureStore store = CircleDatabase2.getDatabase(mContext);
        long defaultCheckTimeMs = 0;
        long dynUpdateCheckMs = 60 * 60 * 1000; //60 mins

        long updateCheckTimeMs = store.getLong("dynUpdateCheckTimeMs", defaultCheckTimeMs);
        long nowMs = System.currentTimeMillis();
        long checkTimeDelta = nowMs - updateCheckTimeMs;
        Logger.info(logTag, "doDynamicUpdates server check delta " + checkTimeDelta);
        Logger.info(logTag, "doDynamicUpdates server check limit " + dynUpdateCheckMs);

        boolean checkServer = false;
        if (checkTimeDelta >= dynUpdateCheckMs) {
            Logger.info(logTag, "doDynamicUpdates checking server for updates");
            checkServer = true;
            // The timestamp is written before any download starts, so a failing download is not
            // retried for an hour unless resetCheckTimestamp deletes the key.
            store.storeValue("dynUpdateCheckTimeMs", String.valueOf(nowMs));
        }


        String verFileName1 = "platforms.ver";
        // The version file is listed among the staged files, so once applied, the data dir copy
        // reports the new version to the next checkUpdate.
        UpdateTarget platformsTarget = new UpdateTarget(
                verFileName1,
                new PlatformsUpdateClient(),
                new String[] {
                        verFileName1,
                        "platforms.xml",
                        "circle-customized.txt"
                });
        checkUpdate(mContext, checkServer, platformsTarget);

        String verFileName2 = "whitelist.ver";
        // Whitelists use AssetsUpdateClient, so even when checkServer is true they are refreshed
        // only from the bundled assets.
        UpdateTarget whitelistTarget = new UpdateTarget(
                verFileName2,
                new AssetsUpdateClient(),
                new String[] {
                        "whitelist-domains.txt",
                        "whitelist-ips.txt",
                        verFileName2
                });
        checkUpdate(mContext, checkServer, whitelistTarget);
    }

    /**
     * Compares the bundled version (amVer) with the installed version (cVer) and passes both to
     * the target's client, or to the local asset comparison when no server check is due. An
     * installed version that fails Validation.isValid becomes "0" before the comparison.
     */
    private static void checkUpdate(Context context, boolean isCheckServer, UpdateTarget platformsTarget) {
        Logger.info(logTag, "doUpdate " + platformsTarget.getClientName());

        String amVer = readVersionFromAssets(context, platformsTarget.getVersionFile());

        //read cVer - installed version
        String dataDir = DeviceHelper.getDataDir(context).getAbsolutePath();
        // The installed version is read from the data dir, which is where applyStagedUpdates
        // places the staged version file.
        String dvFile = dataDir + "/" + platformsTarget.getVersionFile();
        String cVer = DeviceHelper.readStringFromFile(dvFile).trim();
        if(!Validation.isValid(cVer)) {
            Logger.warn(logTag, "can't read cVer from file");
            cVer = "0";
        }

        Logger.info(logTag, String.format(Locale.ENGLISH, "doUpdate {%s, %s}", amVer, cVer));
        if(isCheckServer) {
            Logger.info(logTag, "checking server version");
            platformsTarget.getClient().checkAndUpdate(context, cVer, amVer,
                    platformsTarget
            );
        } else {
            Logger.info(logTag, "checking assets version");
            updateFromAssets(context, cVer, amVer, platformsTarget
            );
        }
    }

    private static String getDynamicUpdateDir(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        String updateDir = dataDir + "/dynUpdate/";
        return updateDir;
    }

    /**
     * Reads and trims the version file from the APK assets. Any IOException while opening or
     * reading yields "0", so an asset comparison against it never stages anything unless
     * VersionNumber orders cVer below "0".
     */
    private static String readVersionFromAssets(Context context, String versionFileName) {
        String amVer = "0";
        try {
            InputStream is = context.getAssets().open(versionFileName);
            amVer = DeviceHelper.readStreamToString(is);
            is.close();
            amVer = amVer.trim();
        } catch (IOException e) {
            Logger.error(logTag, "readVersionFromAssets error getting amVer", e);
            amVer = "0";
        }
        Logger.info(logTag, "readVersionFromAssets amVer=" + amVer + ", file=" + versionFileName);
        Logger.warn(logTag, "readVersionFromAssets amVer=" + amVer);
        return amVer;
    }

    /**
     * Stages every file of the target only when the bundled version compares strictly greater than
     * the installed one by VersionNumber.compareTo; equal or older bundled versions leave the
     * staging dir untouched. The files go to the staging dir, not the data dir, so they take
     * effect only after applyStagedUpdates.
     */
    private static void updateFromAssets(Context context, String cVer, String amVer, UpdateTarget update) {
        Logger.info(logTag, "updateFromAssets " + cVer + ", " + amVer);
        VersionNumber cVerNum = new VersionNumber(cVer);
        VersionNumber amVerNum = new VersionNumber(amVer);

        File stageDir = getStagingDir(context);
        boolean res = stageDir.mkdirs();
        if (!res) {
            Logger.info(logTag, "updateFromAssets mkdirs returned false");
        }

        if (amVerNum.compareTo(cVerNum) > 0) {
            Logger.info(logTag, "updateFromAssets updating files");
            for(String fileName : update.getFiles()) {
                DeviceHelper.copyAssetToStorage(context, fileName, stageDir.getAbsolutePath() + "/" + fileName, true);
            }
        } else {
            Logger.info(logTag, "updateFromAssets files are up to date");
        }
    }

    /**
     * Describes one updatable bundle: the version file name read from both assets and the data
     * dir, the client used when a server check is due, and the asset file names to stage.
     */
    public static class UpdateTarget {
        private String versionFile;
        private UpdateClient client;
        private String[] files;

        UpdateTarget(String versionFile, UpdateClient client, String[] files) {
            this.versionFile = versionFile;
            this.client = client;
            this.files = files;
        }

        public String[] getFiles() {
            return files;
        }

        UpdateClient getClient() {
            return client;
        }

        /**
         * Used for the log line in checkUpdate; a null client yields "Unknown".
         */
        public String getClientName() {
            if(client == null) {
                return "Unknown";
            } else {
                Class<? extends UpdateClient> aClass = client.getClass();
                String simpleName = aClass.getSimpleName();
                return simpleName;
            }
        }

        String getVersionFile() {
            return versionFile;
        }
    }

    /**
     * Update strategy for a target when a server check is due. Implementations receive both
     * versions so they can fall back to the asset comparison.
     */
    public static abstract class UpdateClient {
        public abstract void checkAndUpdate(Context context, String cVer, String amVer,
                                            UpdateTarget target);

        // clears the last check time so the next run asks the server again
        void resetCheckTimestamp(Context context, Throwable throwable) {
            Logger.error(logTag, "UpdateClient.resetCheckTimestamp", throwable);
            DeviceHelper.reportException(new Exception(throwable));
            SecureStore store = CircleDatabase2.getDatabase(context);
            // Deleting the key makes getLong in runDynamicUpdates return its default of 0, so the
            // next delta exceeds an hour and the server is asked again.
            store.deleteValue("dynUpdateCheckTimeMs");
        }
    }

    /**
     * For lists that have no download of their own: the copy bundled in the assets is staged
     * whenever it is newer than the installed one.
     */
    public static class AssetsUpdateClient extends UpdateClient {
        @Override
        public void checkAndUpdate(Context context, String cVer, String amVer, UpdateTarget target) {
            DynamicUpdater.updateFromAssets(context, cVer, amVer, target);
        }
    }

    /**
     * Base for clients that receive a zip archive. The subclass names the archive, and
     * UpdateExtractor unpacks it into the staging directory, using a temporary file of that name
     * in the data dir.
     */
    public static abstract class StagedUpdateClient extends UpdateClient {

        protected abstract String getArchiveName();

        /**
         * Turns an IOException from extraction into a return value so an async callback can route
         * it to its own error path. Returns null on success; other exception types are not caught
         * here.
         */
        Exception extractUpdateSafely(Context context, byte[] updateBytes) {
            Exception error = null;
            try {
                extractToStagingDir(context, updateBytes);
            } catch (IOException ioe) {
                error = ioe;
            }
            return error;
        }

        void extractToStagingDir(Context context, byte[] updateBytes) throws IOException {
            Logger.info(logTag, "extractUpdateToStagingDir");
            String targetPath = getStagingDir(context).getAbsolutePath();

            String zipName = getArchiveName();
            String tempPath = DeviceHelper.getDataDir(context).getAbsolutePath() + '/' + zipName;
            UpdateExtractor unzip = new UpdateExtractor();
            unzip.extractToStagingDir(updateBytes, targetPath, zipName, tempPath);
        }
    }

    /**
     * Downloads the platforms archive for the installed version cVer. On error it clears the check
     * timestamp and falls back to staging from assets. A non-empty response is extracted into the
     * staging dir, and an extraction failure goes through onError, so it gets the same fallback.
     * An empty response means no update and stages nothing.
     */
    public static class PlatformsUpdateClient extends StagedUpdateClient {

        @Override
        public void checkAndUpdate(Context context, String cVer, String amVer, UpdateTarget target) {
            GoNetClient.downloadArchive(context, cVer, new AsyncCallback<byte[]>() {
                @Override
                public void onError(Throwable throwable) {
                    Logger.error(logTag + ".PlatformsUpdateClient", "getPlatformsDb onFailure", throwable);
                    resetCheckTimestamp(context, throwable);
                    DynamicUpdater.updateFromAssets(context, cVer, amVer, target);
                }

                @Override
                public void onSuccess(byte[] binaryData) {
                    int updateSize = binaryData.length;
                    if(updateSize > 0) {
                        Exception error = extractUpdateSafely(context, binaryData);
                        if(error != null) {
                            onError(error);
                        } else {
                            Logger.info(logTag + ".PlatformsUpdateClient", "getPlatformsDb updates are staged");
                        }
                    } else {
                        Logger.info(logTag + ".PlatformsUpdateClient", "getPlatformsDb no update: " + updateSize);
                    }
                }

            });
        }

        @Override
        protected String getArchiveName() {
            return "platforms.zip";
        }
    }
}
