package devicetasks;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

import app.tasks.WeakContextTask;

/**
 * Moves the device with the given id to the profile with the given pid. The result is true
 * when the server accepted the move.
 */
public class SetDeviceProfileTask extends WeakContextTask {
    private static final String TAG = SetDeviceProfileTask.class.getCanonicalName();

    private final String pid;
    private final String deviceId;

    public SetDeviceProfileTask(Context context, String pid, String deviceId) {
        super(context);
        this.pid = pid;
        this.deviceId = deviceId;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        CircleMediator.assignDevice(context, deviceId, pid, new ResultCallback() {
            @Override
            public void onFailure(String error) {
                AppLog.logWarning(TAG, "assignDevice failed: " + error);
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
