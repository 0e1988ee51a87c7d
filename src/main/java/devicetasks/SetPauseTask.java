package devicetasks;

import android.content.Context;

import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

import app.tasks.WeakContextTask;

/**
 * Pauses the device (pause=true) or sets it back to filtering (pause=false). The result is true
 * when the server accepted the change.
 */
public class SetPauseTask extends WeakContextTask {
    private static final String TAG = SetPauseTask.class.getCanonicalName();

    private final DeviceInfo device;
    private final boolean pause;

    public SetPauseTask(Context context, DeviceInfo device, boolean pause) {
        super(context);
        this.device = device;
        this.pause = pause;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        CircleMediator.pauseDevice(context, device, pause, new ResultCallback() {
            @Override
            public void onFailure(String error) {
                AppLog.logWarning(TAG, "pauseDevice failed: " + error);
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
