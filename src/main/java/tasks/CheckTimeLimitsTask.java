package tasks;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.utils.AppLog;

import app.ui.bottomsheet.Task;
import platform.PlatformOptionHandler;

/**
 * Makes sure a platform can get a time limit: a limit only applies to an allowed platform, so a
 * platform that is not "On" (or not on the profile yet) is set to "On" first. The result is true
 * when the platform is allowed.
 */
public class CheckTimeLimitsTask extends Task<Boolean> {
    private static final String TAG = CheckTimeLimitsTask.class.getCanonicalName();

    private final Context context;
    private final PlatformOptionHandler handler;

    public CheckTimeLimitsTask(Context context, PlatformOptionHandler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        if ("On".equalsIgnoreCase(handler.getState())) {
            return true;
        }
        handler.setState(context, "On", new ResultCallback() {
            @Override
            public void onFailure(String error) {
                AppLog.logWarning(TAG, "allowing platform failed: " + error);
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
