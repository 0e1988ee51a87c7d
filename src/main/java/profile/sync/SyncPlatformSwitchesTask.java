/*
 * Background task that syncs the platform switches of the editable CircleProfile through
 * syncPlatformSwitches. It returns the inherited success flag that the callback sets.
 */
package profile.sync;

import android.content.Context;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

public class SyncPlatformSwitchesTask extends WeakContextTask {
    private static final String TAG = SyncPlatformSwitchesTask.class.getCanonicalName();

    public SyncPlatformSwitchesTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        Context context = getContext();
        // Works on the editable profile instance for this context, not on a profile passed in.
        CircleProfile editProfile = CircleProfile.getEditableInstance(context);
        // Any error is logged and then markFailure runs. Any result value counts as success.
        editProfile.syncPlatformSwitches(context, new AsyncCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                AppLog.logDebug(TAG, "SyncPlatformSwitchesTask failure: " + error);
                markFailure();
            }

            @Override
            public void onSuccess(Boolean result) {
                AppLog.logDebug(TAG, "SyncPlatformSwitchesTask success: " + result);
                markSuccess();
            }
        });
        // Returns the flag as it stands when syncPlatformSwitches returns.
        return success;
    }
}
