package com.telleria.circlehome.logic;

import android.content.Context;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.utils.AppLog;

/**
 * Process-wide handler for uncaught exceptions. The throwable is stored as Base64 of its
 * serialized form under "crashOccurred", where the home screens find it on the next start and
 * offer ConfirmCrashReportActivity; then the previous default handler gets the exception.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getCanonicalName();

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Context context;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.defaultHandler = defaultHandler;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            AppLog.logError(TAG, "uncaughtException in thread " + thread.getName());
            String b64 = CircleHomeApplication.serializeToBase64(throwable);
            if (b64 != null) {
                CircleMediaDatabase.get(context).storeValue("crashOccurred", b64);
            }
        } catch (Throwable t) {
            AppLog.logWarningWithThrowable(TAG, "uncaughtException could not store the crash", t);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
