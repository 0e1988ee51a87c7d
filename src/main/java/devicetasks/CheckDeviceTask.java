package devicetasks;

import android.content.Context;

import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

import app.tasks.WeakContextTask;

/**
 * Sends the device's display name, as edited on the rename screen, to the server. The result is
 * true when the server accepted it.
 */
public class CheckDeviceTask extends WeakContextTask {
    private static final String TAG = CheckDeviceTask.class.getCanonicalName();

    private final DeviceInfo device;

    public CheckDeviceTask(Context context, DeviceInfo device) {
        super(context);
        this.device = device;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        CircleMediator.updateDisplayName(context, device.getUid(), device.getDisplayName(), new ResultCallback() {
            @Override
            public void onFailure(String error) {
                AppLog.logWarning(TAG, "updateDisplayName failed: " + error);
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
