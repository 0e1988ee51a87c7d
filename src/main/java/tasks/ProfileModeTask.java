package tasks;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

import app.tasks.WeakContextTask;

/**
 * Sends a profile's new mode to the server: paused (pause=true) or filtering (pause=false). The
 * caller sets the local mode first; when the server refuses the change, the mode the profile had
 * before (priorMode) is put back. The result is true when the server accepted the change.
 */
public class ProfileModeTask extends WeakContextTask {
    private static final String TAG = ProfileModeTask.class.getCanonicalName();

    private final CircleProfile profile;
    private final boolean pause;
    private final String priorMode;

    public ProfileModeTask(Context context, CircleProfile profile, boolean pause, String priorMode) {
        super(context.getApplicationContext());
        this.profile = profile;
        this.pause = pause;
        this.priorMode = priorMode;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        // pauseUser waits for the response on this thread, so the callback has run when it returns.
        CircleMediator.pauseUser(context, profile, pause, new ResultCallback() {
            @Override
            public void onFailure(String error) {
                AppLog.logWarning(TAG, "pauseUser failed: " + error);
                markFailure();
            }

            @Override
            public void onSuccess(String response) {
                markSuccess();
            }
        });
        if (!success) {
            profile.setMode(priorMode, context);
        }
        return success;
    }
}
