package app.tasks;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.Profile;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.utils.AppLog;

import app.ui.bottomsheet.Task;

/**
 * Deletes the given profile on the server; on success the profile's local data and cached profile
 * are removed too.
 * The result is true when the server accepted the deletion. It uses the application context, so
 * it holds no activity.
 */
public class DeleteProfileTask extends Task<Boolean> {
    private static final String TAG = DeleteProfileTask.class.getCanonicalName();

    private final CircleProfile profile;

    public DeleteProfileTask(CircleProfile profile) {
        this.profile = profile;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = CircleHomeApplication.appContext;
        if (context == null) {
            return false;
        }
        AppLog.logDebug(TAG, "Deleting profile " + profile);
        // deleteUser waits for the response on this thread; for a profile without a pid it returns
        // without calling back, which leaves success false.
        CircleMediator.deleteUser(context, profile, new ResultCallback() {
            @Override
            public void onFailure(String error) {
                AppLog.logWarning(TAG, "deleteUser failed: " + error);
                markFailure();
            }

            @Override
            public void onSuccess(String response) {
                Profile.handleProfileDeleted(context, profile.getPid());
                CacheMediator.getInstance().removeProfile(context, profile.getPid());
                markSuccess();
            }
        });
        return success;
    }
}
