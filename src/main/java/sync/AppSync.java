package sync;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telleria.circlehome.logic.QueryAllTask;
import com.telleria.circlehome.utils.AppLog;

import app.control.ResultCallback;

/**
 * Background refresh of the whole account cache, started when the home screen opens. A
 * successful query is announced with ACTION_ASYNCUPDATE_READY, which the application's
 * StartupReceiver passes on to the open screens.
 */
public class AppSync {
    private static final String TAG = AppSync.class.getCanonicalName();

    public static void start(Context context, boolean forceRefresh) {
        AppLog.logDebug(TAG, "start forceRefresh=" + forceRefresh);
        final Context appContext = context.getApplicationContext();
        QueryAllTask task = new QueryAllTask(appContext, forceRefresh);
        task.setCallback((ResultCallback<Boolean>) success -> onSyncDone(appContext, success));
        task.execute();
    }

    private static void onSyncDone(Context context, Boolean success) {
        AppLog.logDebug(TAG, "sync done success=" + success);
        if (success != null && success) {
            Intent intent = new Intent();
            intent.setAction("com.telleria.circlehome.ACTION_ASYNCUPDATE_READY");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
