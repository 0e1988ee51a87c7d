package logging;

import android.util.Log;

/**
 * Static logging front end over android.util.Log.
 *
 * The app calls the same levels under several names (debug/d/log/logDebug, warn/w/warning/
 * logWarning, ...); each group below writes at one android.util.Log priority. Lines below the
 * level given to setLogLevel/setLevel (an android.util.Log priority, e.g. 5 = WARN) are dropped.
 * The Throwable forms append the stack trace to the message, as android.util.Log does.
 */
public final class Logger {

    private static volatile int minLevel = Log.VERBOSE;

    private Logger() {
    }

    /** Drops every line whose priority is below level (Log.VERBOSE .. Log.ASSERT). */
    public static void setLogLevel(int level) {
        minLevel = level;
    }

    public static void setLevel(int level) {
        setLogLevel(level);
    }

    private static void write(int priority, String tag, String msg, Throwable tr) {
        if (priority < minLevel) {
            return;
        }
        String text = String.valueOf(msg);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text);
    }

    // VERBOSE

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        write(Log.VERBOSE, tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        verbose(tag, msg);
    }

    /** Finer than debug: written at VERBOSE. */
    public static void trace(String tag, String msg) {
        verbose(tag, msg);
    }

    // DEBUG

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    /** Short name kept by some callers; same as debug. */
    public static void a(String tag, String msg) {
        debug(tag, msg);
    }

    // INFO

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void infoWithThrowable(String tag, String msg, Throwable tr) {
        write(Log.INFO, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    // WARN

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        warn(tag, msg, tr);
    }

    public static void warning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void warningWithThrowable(String tag, String msg, Throwable tr) {
        warn(tag, msg, tr);
    }

    public static void logWarningWithThrowable(String tag, String msg, Throwable tr) {
        warn(tag, msg, tr);
    }

    public static void warnWithException(String tag, String msg, Throwable tr) {
        warn(tag, msg, tr);
    }

    // ERROR

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }
}
