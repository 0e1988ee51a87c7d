package tasks;

import android.content.Context;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.ui.bottomsheet.Task;

/**
 * Turns time limits on for the editable profile and sends the toggle to the server. When the
 * server refuses, the profile's toggle is turned off again. The result is true on success.
 */
public class EnableTimeLimitsTask extends Task<Boolean> {
    private static final String TAG = EnableTimeLimitsTask.class.getCanonicalName();

    private final Context context;

    public EnableTimeLimitsTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final CircleProfile profile = CircleProfile.getEditableInstance(context);
        profile.setTimeLimitsEnabled(true);
        // The toggle request waits for the response on this thread.
        profile.syncTimeLimitsToggle(context, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                markSuccess();
            }

            @Override
            public void onError(Throwable error) {
                AppLog.logWarning(TAG, "enable time limits failed: " + error);
                markFailure();
            }
        });
        if (!success) {
            profile.setTimeLimitsEnabled(false);
        }
        return success;
    }
}
