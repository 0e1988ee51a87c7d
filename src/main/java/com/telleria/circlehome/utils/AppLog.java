/*
 * Routes each log call to one of two local backends and then to Crashlytics. Every method first
 * checks LogHelper.isLoggingEnabled(). When it is true the message goes to HyperLog at the
 * matching level; otherwise it goes to the Logger method of the same level. Each method then
 * appends "tag: msg" to the Crashlytics log, and the variants that take a Throwable also record it
 * as an exception there. Only an IllegalStateException from the Crashlytics step is swallowed;
 * anything thrown by either local backend reaches the caller.
 */
package com.telleria.circlehome.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hypertrack.hyperlog.HyperLog;

import logging.LogHelper;
import logging.Logger;

public class AppLog {

    /**
     * Debug level. The Crashlytics line is the same "tag: msg" text for every level, so debug,
     * info, verbose, trace and warning entries carry no level marker there.
     */
    public static void logDebug(String tag, String msg) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.d(tag, msg);
        } else {
            Logger.debug(tag, msg);
        }
        // Crashlytics is reached only after the local entry has been written, so a failure in this
        // block cannot lose the local log line.
        try {
            FirebaseCrashlytics.getInstance().log(tag + ": " + msg);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }

    /**
     * Same routing as logDebug, but the Throwable goes to the local backend too. In Crashlytics
     * the text line is written before the exception is recorded.
     */
    public static void logDebugWithThrowable(String tag, String msg, Throwable tr) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.d(tag, msg, tr);
        } else {
            Logger.debugWithThrowable(tag, msg, tr);
        }
        try {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.log(tag + ": " + msg);
            firebaseCrashlytics.recordException(tr);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }

    public static void logInfo(String tag, String msg) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.i(tag, msg);
        } else {
            Logger.info(tag, msg);
        }
        try {
            FirebaseCrashlytics.getInstance().log(tag + ": " + msg);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }

    /**
     * Info counterpart of logDebugWithThrowable: the Throwable is passed to the info call of
     * whichever backend is active and is then recorded in Crashlytics.
     */
    public static void logInfoWithThrowable(String tag, String msg, Throwable tr) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.i(tag, msg, tr);
        } else {
            Logger.infoWithThrowable(tag, msg, tr);
        }
        try {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.log(tag + ": " + msg);
            firebaseCrashlytics.recordException(tr);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }

    public static void logVerbose(String tag, String msg) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.v(tag, msg);
        } else {
            Logger.verbose(tag, msg);
        }
        try {
            FirebaseCrashlytics.getInstance().log(tag + ": " + msg);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }

    /**
     * With logging enabled, trace messages go to HyperLog.d, so there they are indistinguishable
     * from logDebug output; only the Logger path has a separate trace call.
     */
    public static void logTrace(String tag, String msg) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.d(tag, msg);
        } else {
            Logger.trace(tag, msg);
        }
        try {
            FirebaseCrashlytics.getInstance().log(tag + ": " + msg);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }

    /**
     * Unlike logErrorWithThrowable, nothing is recorded as an exception; in Crashlytics the error
     * is only a log line.
     */
    public static void logError(String tag, String msg) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.e(tag, msg);
        } else {
            Logger.error(tag, msg);
        }
        try {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.log(tag + ": " + msg);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.e(tag, msg, tr);
        } else {
            Logger.errorWithThrowable(tag, msg, tr);
        }
        try {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.log(tag + ": " + msg);
            firebaseCrashlytics.recordException(tr);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }

    public static void logWarning(String tag, String msg) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.w(tag, msg);
        } else {
            Logger.warning(tag, msg);
        }
        try {
            FirebaseCrashlytics.getInstance().log(tag + ": " + msg);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }

    /**
     * Warning counterpart of the other Throwable variants: local warning call, then a Crashlytics
     * line plus the recorded exception.
     */
    public static void logWarningWithThrowable(String tag, String msg, Throwable tr) {
        if(LogHelper.isLoggingEnabled()) {
            HyperLog.w(tag, msg, tr);
        } else {
            Logger.warningWithThrowable(tag, msg, tr);

        }
        try {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.log(tag + ": " + msg);
            firebaseCrashlytics.recordException(tr);
        }
        catch(IllegalStateException e) {
            // Crashlytics logging is best effort; ignore failures
        }
    }
}
