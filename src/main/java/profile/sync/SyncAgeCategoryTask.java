/*
 * Background task that syncs the age category of the editable CircleProfile through
 * syncAgeCategory. It returns the inherited success flag that the callback sets.
 */
package profile.sync;

import android.content.Context;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

public class SyncAgeCategoryTask extends WeakContextTask {
    private static final String TAG = SyncAgeCategoryTask.class.getCanonicalName();

    public SyncAgeCategoryTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        Context context = getContext();
        // Works on the editable profile instance for this context, not on a profile passed in.
        CircleProfile editProfile = CircleProfile.getEditableInstance(context);

        editProfile.syncAgeCategory(context, new AsyncCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                AppLog.logDebug(TAG, "syncAgeCategory failure: " + error);
                markFailure();
            }

            @Override
            public void onSuccess(Boolean result) {
                AppLog.logDebug(TAG, "syncAgeCategory success: " + result);
                markSuccess();
            }
        });

        // Returns the flag as it stands when syncAgeCategory returns. Only markSuccess or
        // markFailure in the callback change it.
        return success;
    }
}
