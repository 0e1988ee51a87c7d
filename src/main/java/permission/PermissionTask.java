package permission;

import android.app.Activity;
import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

import app.ui.bottomsheet.Task;

import java.lang.ref.WeakReference;

/**
 * Reloads the account's device list from the server into the device cache. The activity is held
 * weakly; the result is true when the list was loaded.
 */
public class PermissionTask extends Task<Boolean> {
    private static final String TAG = PermissionTask.class.getCanonicalName();

    private final WeakReference<Activity> activityRef;

    public PermissionTask(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        final Context context = activity.getApplicationContext();
        CircleMediator.loadDevices(context, new ResultCallback() {
            @Override
            public void onFailure(String error) {
                AppLog.logWarning(TAG, "loadDevices failed: " + error);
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
