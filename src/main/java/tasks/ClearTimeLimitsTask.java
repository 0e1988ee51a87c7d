package tasks;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.ui.bottomsheet.Task;
import platform.PlatformOptionHandler;

import java.util.List;

/**
 * Clears a platform's time limits and then sets the platform's new state. The caller has already
 * taken the limits (clearedLimits) out of the editable profile; this sends the remaining limits
 * to the server and, when that fails, puts the cleared ones back. The state is only changed once
 * the limits are cleared. The result is true when both steps succeeded.
 */
public class ClearTimeLimitsTask extends Task<Boolean> {
    private static final String TAG = ClearTimeLimitsTask.class.getCanonicalName();

    private final Context context;
    private final PlatformOptionHandler handler;
    private final String state;
    private final List<TimeLimitInfo> clearedLimits;

    public ClearTimeLimitsTask(Context context, PlatformOptionHandler handler, String state,
                               List<TimeLimitInfo> clearedLimits) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.state = state;
        this.clearedLimits = clearedLimits;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final CircleProfile profile = CircleProfile.getEditableInstance(context);
        final boolean[] limitsCleared = new boolean[1];
        // The time limits request waits for the response on this thread.
        profile.syncTimeLimits(context, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                limitsCleared[0] = true;
            }

            @Override
            public void onError(Throwable error) {
                AppLog.logWarning(TAG, "clearing time limits failed: " + error);
            }
        });
        if (!limitsCleared[0]) {
            if (clearedLimits != null && profile.getTimeLimitsList() != null) {
                profile.getTimeLimitsList().addAll(clearedLimits);
            }
            return false;
        }

        handler.setState(context, state, new ResultCallback() {
            @Override
            public void onFailure(String error) {
                AppLog.logWarning(TAG, "set platform state failed: " + error);
                markFailure();
            }

            @Override
            public void onSuccess(String response) {
                markSuccess();
            }
        });
        // block until one of the callbacks reports back
        awaitResult();
        return success;
    }
}
