package tasks;

import android.content.Context;

import com.telleria.circlehome.logic.FragmentSyncTask;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;

/**
 * Sends the time limits of the given profile to the server on a background thread and waits for
 * the answer. success tells subclasses in onPostExecute whether the update went through.
 */
public class ProfileUpdateTask extends FragmentSyncTask {
    private static final String TAG = ProfileUpdateTask.class.getCanonicalName();

    protected final Context context;
    protected final CircleProfile profile;
    protected volatile boolean success;

    public ProfileUpdateTask(Context context, CircleProfile profile) {
        super();
        this.context = context.getApplicationContext();
        this.profile = profile;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        profile.syncTimeLimits(context, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                success = true;
                hasResult = true;
                finished = true;
            }

            @Override
            public void onError(Throwable error) {
                AppLog.logWarning(TAG, "profile update failed: " + error);
                success = false;
                hasResult = false;
                finished = true;
            }
        });
        blockUntilCompletion();
        return null;
    }
}
