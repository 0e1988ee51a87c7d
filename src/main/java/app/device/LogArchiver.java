/*
 * Builds a zip archive of recent log files from one logs directory. createLogsArchive gathers the
 * zip path, the logs directory and the stored device ID, then hands them to writeLogsArchive. That
 * method deletes any old archive, lists the directory, stops early when no file name matches a
 * suffix, opens a file-to-zip stream chain and calls addZipEntriesWithSuffix once per suffix. Each
 * suffix yields at most one zip entry, named from the lowercased device ID plus the suffix,
 * holding the contents of every matching file in turn. Matching files older than a day are deleted
 * rather than archived.
 */
package app.device;

import android.content.Context;
import android.text.format.DateUtils;

import app.database.CircleDatabase2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import logging.Logger;

public class LogArchiver {
    // Suffixes of the log files that go into the archive
    public static final String[] LOG_SUFFIXES = {
            ".log",
            ".dnslog",
            ".blocked",
            ".json",
    };
    private static final String logTag = "ke.g";

    /**
     * Concatenates all fresh files ending in the suffix into a single entry, in the order of the
     * files array; e.g. device ID "ABC" with a.log and b.log gives one entry "abc.log" containing
     * a.log's bytes then b.log's.
     */
    private static void addZipEntriesWithSuffix(String albumName, String suffix, File[] files, ZipOutputStream out) throws IOException {
        final long now = System.currentTimeMillis();

        // One buffer of 8,000,000 bytes per call, reused for every file read in the loop.
        byte data[] = new byte[8000000];
        if(albumName != null) {
            // A fixed locale keeps the entry name's case mapping the same on every device
            // regardless of its language setting.
            albumName = albumName.toLowerCase(Locale.ENGLISH);
        }
        Logger.debug(logTag, "addZipEntriesWithSuffix Compressing files with suffix " + suffix);
        ZipEntry entry = null;
        for (int i = 0; i < files.length; i++) {
            String fullPath = files[i].getAbsolutePath();

            if (files[i].isDirectory()) {
                Logger.debug(logTag, "addZipEntriesWithSuffix Found dir, skipping compression " + fullPath);
                continue;
            }

            // The test runs on the full path, so a file counts for this suffix only if its path
            // ends with it.
            if (fullPath.endsWith(suffix)) {
                long ageInMs = now - files[i].lastModified();

                // DAY_IN_MILLIS is 86,400,000; a file last modified 25 hours ago has an age of
                // 90,000,000 ms and is deleted, while one exactly 24 hours old is kept.
                if (ageInMs > DateUtils.DAY_IN_MILLIS) {
                    Logger.warn(logTag, "addZipEntriesWithSuffix file more than 24 hours old, deleting: " + files[i].getAbsolutePath());

                    boolean success = files[i].delete();
                    if (!success) {
                        Logger.warn(logTag, "addZipEntriesWithSuffix delete failed");
                    }
                    continue;
                }

                // The entry is opened lazily on the first fresh file, so later files append to it
                // and a suffix with no fresh files adds no entry at all.
                if (entry == null) {
                    entry = new ZipEntry(albumName + suffix);
                    entry.setMethod(ZipEntry.DEFLATED);
                    out.putNextEntry(entry);
                }

                Logger.debug(logTag, "addZipEntriesWithSuffix Adding file " + files[i].getAbsolutePath() + " age in ms=" + ageInMs);
                FileInputStream fi = new FileInputStream(files[i]);
                InputStream inputStream = new BufferedInputStream(fi, data.length);
                // read returns -1 at end of stream, so the loop copies the file chunk by chunk
                // until then.
                int count = inputStream.read(data, 0, data.length);
                while (count != -1) {
                    out.write(data, 0, count);
                    count = inputStream.read(data, 0, data.length);
                }
                inputStream.close();
                Logger.debug(logTag, "addZipEntriesWithSuffix Done adding file " + files[i]);
            }
        }
        Logger.debug(logTag, "addZipEntriesWithSuffix Done compressing files with suffix " + suffix);
    }

    /**
     * Reads the same "deviceId" key that AuthPrefs uses, and passes the fixed suffix list; the
     * result is whatever writeLogsArchive returns.
     */
    public static boolean createLogsArchive(Context c) {
        File zipFile = DeviceHelper.getCircleLogsFile(c);
        String logsDirPath = DeviceHelper.getCircleLogsDir(c).getAbsolutePath();
        String devId = CircleDatabase2.getDatabase(c).getValue("deviceId");

        boolean success = writeLogsArchive(zipFile, logsDirPath, LOG_SUFFIXES, devId);
        return success;
    }

    public static boolean writeLogsArchive(File zipFile, String logsDirPath, String[] logSuffixes, String devId) {
        // A false result here only means the old archive was absent or could not be removed; it is
        // logged and work continues.
        boolean success = zipFile.delete();
        Logger.debug(logTag, "createLogsArchive zipFile deleted? " + success);

        // listFiles gives null when the path is not a readable directory, which the checks below
        // handle.
        File[] logsDirFiles = new File(logsDirPath).listFiles();

        BufferedOutputStream bo = null;
        FileOutputStream fos = null;
        ZipOutputStream out = null;

        Logger.debug(logTag, "createLogsArchive Compressing files...");
        try {
            Logger.debug(logTag, "createLogsArchive logsDirPath=" + logsDirPath);
            printFiles(logsDirFiles);

            // These three early returns all happen before any output stream is opened, so no new
            // zip file is created in those cases.
            if (logsDirFiles == null) {
                Logger.debug(logTag, "createLogsArchive logsDirFiles null");
                return false;
            }

            if (logsDirFiles.length == 0) {
                Logger.debug(logTag, "createLogsArchive logsDirFiles empty");
                return false;
            }

            if (!hasLogFiles(logsDirFiles, logSuffixes)) {
                Logger.debug(logTag, "createLogsArchive no log files exist in logsDir");
                return false;
            }

            fos = new FileOutputStream(zipFile.getAbsolutePath());
            bo = new BufferedOutputStream(fos);
            out = new ZipOutputStream(bo);

            Logger.debug(logTag, "createLogsArchive before zipping them");
            collectFiles(logsDirFiles);

            // Entries appear in the archive in the order of logSuffixes.
            for (String suffix : logSuffixes) {
                addZipEntriesWithSuffix(devId, suffix, logsDirFiles, out);
            }

            Logger.debug(logTag, "createLogsArchive Done compressing files.");
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException extends IOException, so it must be caught first; this path
            // returns false after the finally block closes the streams.
            Logger.logException(logTag, "", fnfe);
            return false;
        } catch (IOException e) {
            Logger.logException(logTag, "", e);
        } finally {
            // Close from the outermost stream inward
            try {
                // Closing the ZipOutputStream finishes the archive's trailing directory and also
                // closes the wrapped streams beneath it.
                if(out != null) {
                    out.close();
                }
            }
            catch (ZipException e) {
                Logger.error(logTag, "createLogsArchive", e);
            } catch(IOException e) {
                Logger.error(logTag, "createLogsArchive", e);
            }

            try {
                if(bo != null) {
                    bo.close();
                }
            }
            catch (IOException e) {
                Logger.error(logTag, "createLogsArchive", e);
            }

            try {
                if(fos != null) {
                    fos.close();
                }
            }
            catch (IOException e) {
                Logger.error(logTag, "createLogsArchive", e);
            }
        }
        Logger.debug(logTag, "createLogsArchive return true");
        return true;
    }

    /**
     * Returns true on the first file name ending with any suffix; file age is not checked, so a
     * directory of only stale logs still proceeds and those files are deleted during zipping.
     */
    private static boolean hasLogFiles(File[] logsDirFiles, String[] logFileSuffixes) {
        for (File log : logsDirFiles) {
            for (String suffix : logFileSuffixes) {
                String filename = log.getName();
                if (filename.endsWith(suffix)) {
                    Logger.verbose(logTag, "doLogFilesExist found filename=" + filename + ", suffix=" + suffix);
                    return true;
                }
            }
        }
        Logger.verbose(logTag, "doLogFilesExist false");
        return false;
    }

    /**
     * Runs before the null check in writeLogsArchive, so it must tolerate a null array itself.
     */
    private static void printFiles(File[] files) {
        if (files == null) {
            Logger.debug(logTag, "printFiles files null!");
            return;
        }

        Logger.debug(logTag, "printFiles files.length=" + files.length);
        for (File f : files) {
            Logger.debug(logTag, String.format(Locale.US, "createLogsArchive iterate files, f.name=%s, f.length=%d", f.getName(), f.length()));
        }
    }

    // Intentionally empty
    public static void collectFiles(File[] files) {
    }
}
