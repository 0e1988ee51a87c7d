/*
 * Background task that syncs the time limits of the editable CircleProfile through syncTimeLimits.
 * It returns the inherited success flag that the callback sets.
 */
package profile.sync;

import android.content.Context;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

public class SyncTimeLimitsTask extends WeakContextTask {
    private static final String TAG = SyncTimeLimitsTask.class.getCanonicalName();

    public SyncTimeLimitsTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context ctx = getContext();
        // Works on the editable profile instance for this context, not on a profile passed in.
        CircleProfile editProfile = CircleProfile.getEditableInstance(ctx);
        // Any error is logged and then markFailure runs. Any result value counts as success.
        editProfile.syncTimeLimits(ctx, new AsyncCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                AppLog.logDebug(TAG, "SyncTimeLimitsTask failure: " + error);
                markFailure();
            }

            @Override
            public void onSuccess(Boolean result) {
                AppLog.logDebug(TAG, "SyncTimeLimitsTask success: " + result);
                markSuccess();
            }
        });

        // Returns the flag as it stands when syncTimeLimits returns.
        return success;
    }
}
