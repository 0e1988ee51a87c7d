/*
 * Background task that syncs the bedtime settings of the editable CircleProfile through
 * syncBedtime. It returns the inherited success flag that the callback sets.
 */
package profile.sync;

import android.content.Context;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

public class SyncBedtimeTask extends WeakContextTask {
    private static final String TAG = SyncBedtimeTask.class.getCanonicalName();

    public SyncBedtimeTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        Context context = getContext();
        CircleProfile editProfile = CircleProfile.getEditableInstance(context);
        // The callback sets the flag through markSuccess or markFailure.
        editProfile.syncBedtime(context, new AsyncCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                // The log lines use the label syncFlexOffTimeTask, not this class name.
                AppLog.logDebug(TAG, "syncFlexOffTimeTask failure: " + error);
                markFailure();
            }

            @Override
            public void onSuccess(Boolean result) {
                AppLog.logDebug(TAG, "syncFlexOffTimeTask success: " + result);
                markSuccess();
            }
        });
        // Returns the flag as it stands when syncBedtime returns.
        return success;
    }
}
