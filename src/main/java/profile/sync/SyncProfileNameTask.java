/*
 * Background task that syncs the name of the editable CircleProfile through syncName. It returns
 * the inherited success flag that the callback sets.
 */
package profile.sync;

import android.content.Context;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

public class SyncProfileNameTask extends WeakContextTask {
    private static final String TAG = SyncProfileNameTask.class.getCanonicalName();

    public SyncProfileNameTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = getContext();
        // Works on the editable profile instance for this context, not on a profile passed in.
        CircleProfile editProfile = CircleProfile.getEditableInstance(context);
        // Any error is logged and then markFailure runs. Any result value counts as success.
        editProfile.syncName(context, new AsyncCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                AppLog.logDebug(TAG, "SyncProfileNameTask failure: " + error);
                markFailure();
            }

            @Override
            public void onSuccess(Boolean result) {
                AppLog.logDebug(TAG, "SyncProfileNameTask success: " + result);
                markSuccess();
            }
        });

        // Returns the flag as it stands when syncName returns.
        return success;
    }
}
