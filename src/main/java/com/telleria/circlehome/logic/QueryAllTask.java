/*
 * Background task that runs CircleMediator.queryAllAsync, optionally forcing a refresh, and turns
 * its callbacks into the task's Boolean result. doInBackground blocks in awaitResult until a
 * callback has marked success or failure.
 */
package com.telleria.circlehome.logic;

import android.content.Context;

import app.tasks.WeakContextTask;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

public class QueryAllTask extends WeakContextTask {
    private static final String TAG = QueryAllTask.class.getCanonicalName();

    private boolean forceRefresh;

    public QueryAllTask(Context context, boolean forceRefresh) {
        super(context);
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Context context = getContext();
        AppLog.logDebug(TAG, "queryAllAsync doInBackground");
        CircleMediator.queryAllAsync(context, new ResultCallback() {
            @Override
            public void onSuccess(String message) {
                markSuccess();
                AppLog.logDebug(TAG, "onSuccess");
            }

            @Override
            public void onFailure(String error) {
                AppLog.logDebug(TAG, "onFailure error=" + error);
                setErrorMessage(error);
                markFailure();
                // After recording the error and the failure, the task also cancels itself.
                cancel(true);
            }

            @Override
            public void onProgress(String msg, int progress) {
                setResultCode(progress);
                // A progress report is handled as a failure. The progress value becomes the result
                // code, and the message then goes through onFailure, leaving the task failed and
                // cancelled.
                onFailure(msg);
            }
        }, forceRefresh);
        // Block until one of the callbacks has set the result
        awaitResult();
        // Returns the success flag that the callbacks recorded before awaitResult returned.
        return success;
    }
}
