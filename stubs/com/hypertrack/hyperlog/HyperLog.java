// Stand-in for the HyperLog library (not served here): hands each line to android.util.Log and,
// once initialized, keeps this run's lines in memory for getDeviceLogsInFile.
package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HyperLog {
    private static final String TAG = "HyperLog";
    private static int logLevel = Log.WARN;
    private static boolean initialized;
    private static final List<String> lines = new ArrayList<>();

    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String message) {
        if (Log.VERBOSE >= logLevel) {
            Log.v(tag, message);
            keep("VERBOSE", tag, message, null);
        }
    }

    public static void d(String tag, String message) {
        d(tag, message, null);
    }

    public static void d(String tag, String message, Throwable tr) {
        if (Log.DEBUG >= logLevel) {
            Log.d(tag, message, tr);
            keep("DEBUG", tag, message, tr);
        }
    }

    public static void i(String tag, String message) {
        i(tag, message, null);
    }

    public static void i(String tag, String message, Throwable tr) {
        if (Log.INFO >= logLevel) {
            Log.i(tag, message, tr);
            keep("INFO", tag, message, tr);
        }
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void w(String tag, String message, Throwable tr) {
        if (Log.WARN >= logLevel) {
            Log.w(tag, message, tr);
            keep("WARN", tag, message, tr);
        }
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String tag, String message, Throwable tr) {
        if (Log.ERROR >= logLevel) {
            Log.e(tag, message, tr);
            keep("ERROR", tag, message, tr);
        }
    }

    private static synchronized void keep(String level, String tag, String message, Throwable tr) {
        if (!initialized) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        lines.add(time + " " + level + "/" + tag + ": " + message
                + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
    }

    /**
     * Writes the lines kept in this run to a new file in the app's files folder, then forgets
     * them. Returns null when the file cannot be written.
     */
    public static synchronized File getDeviceLogsInFile(Context context) {
        File dir = new File(context.getFilesDir(), "LogFiles");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "getDeviceLogsInFile: cannot create " + dir);
            return null;
        }
        String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".txt";
        File file = new File(dir, name);
        try (Writer writer = new FileWriter(file)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "getDeviceLogsInFile: cannot write " + file, e);
            return null;
        }
        lines.clear();
        return file;
    }
}
