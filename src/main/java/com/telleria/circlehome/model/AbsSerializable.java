package com.telleria.circlehome.model;

import android.content.Context;

import com.telleria.circlehome.utils.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An object that keeps itself in one file of the app's data directory (dataDir/getFileName())
 * through Java serialization, so it survives a process restart.
 */
public abstract class AbsSerializable implements Serializable {

    private static final String TAG = AbsSerializable.class.getCanonicalName();

    private static final long serialVersionUID = TAG.hashCode();

    private static final Object FILE_LOCK = new Object();

    /**
     * The file name under the app's data directory.
     */
    protected abstract String getFileName();

    /**
     * Writes this object to its file. The data goes to a temporary file first, which then
     * replaces the old one, so a failed write leaves the previous copy in place. Failures are
     * only logged.
     */
    public void saveInstanceToFile(Context context) {
        if (context == null) {
            AppLog.logWarning(TAG, "saveInstanceToFile no context, not saving");
            return;
        }
        final File file = getFile(context, getFileName());
        final File tmp = new File(file.getPath() + ".tmp");
        synchronized (FILE_LOCK) {
            try (ObjectOutputStream out = new ObjectOutputStream(
                    new BufferedOutputStream(new FileOutputStream(tmp)))) {
                out.writeObject(this);
            } catch (Exception e) {
                AppLog.logWarningWithThrowable(TAG, "saveInstanceToFile failed for " + file, e);
                tmp.delete();
                return;
            }
            if (!tmp.renameTo(file)) {
                AppLog.logWarning(TAG, "saveInstanceToFile could not replace " + file);
                tmp.delete();
            }
        }
    }

    /**
     * Reads back an object saved by saveInstanceToFile, or returns null when the file is missing
     * or cannot be read (for example after a class change).
     */
    public static AbsSerializable restoreInstanceFromFile(Context context, String fileName) {
        final File file = getFile(context, fileName);
        synchronized (FILE_LOCK) {
            if (!file.exists()) {
                AppLog.logDebug(TAG, "restoreInstanceFromFile no file " + file);
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(
                    new BufferedInputStream(new FileInputStream(file)))) {
                return (AbsSerializable) in.readObject();
            } catch (Exception e) {
                AppLog.logWarningWithThrowable(TAG, "restoreInstanceFromFile failed for " + file, e);
                return null;
            }
        }
    }

    private static File getFile(Context context, String fileName) {
        return new File(context.getApplicationInfo().dataDir, fileName);
    }
}
