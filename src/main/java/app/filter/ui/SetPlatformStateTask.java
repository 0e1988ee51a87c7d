package app.filter.ui;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.utils.AppLog;

import app.ui.bottomsheet.Task;
import platform.PlatformOptionHandler;

/**
 * Sets a platform's state ("On", "Off" or "Unmanaged") for the profile through its handler. The
 * result is true when the server accepted the change.
 */
public class SetPlatformStateTask extends Task<Boolean> {
    private static final String TAG = SetPlatformStateTask.class.getCanonicalName();

    private final Context context;
    private final PlatformOptionHandler handler;
    private final String state;

    public SetPlatformStateTask(Context context, PlatformOptionHandler handler, String state) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.state = state;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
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
