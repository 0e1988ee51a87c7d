/*
 * Background task that syncs the individual devices of the editable CircleProfile through
 * syncIndividualDevices. It returns the inherited success flag that the callback sets.
 */
package profile.sync;

import android.content.Context;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

public class SyncIndividualDevicesTask extends WeakContextTask {

    private static final String TAG = SyncIndividualDevicesTask.class.getCanonicalName();

    public SyncIndividualDevicesTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        // getContext is called twice: once to find the editable profile and once for the sync
        // call.
        CircleProfile.getEditableInstance(getContext()).syncIndividualDevices(getContext(), new AsyncCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                // The log lines use the label SyncProfileDevicesTask, not this class name.
                AppLog.logDebug(TAG, "SyncProfileDevicesTask failure: " + error);
                markFailure();
            }

            @Override
            public void onSuccess(Boolean result) {
                AppLog.logDebug(TAG, "SyncProfileDevicesTask success: " + result);
                markSuccess();
            }
        });
        // Returns the flag as it stands when syncIndividualDevices returns.
        return success;
    }
}
