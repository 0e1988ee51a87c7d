package devicetasks;

import android.content.Context;

import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

import app.tasks.WeakContextTask;

/**
 * Removes the device from the account on the server. The result is true when the server
 * accepted the removal.
 */
public class DeviceRemover extends WeakContextTask {
    private static final String TAG = DeviceRemover.class.getCanonicalName();

    private final DeviceInfo device;

    public DeviceRemover(Context context, DeviceInfo device) {
        super(context);
        this.device = device;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        CircleMediator.deleteDevice(context, device.getUid(), new ResultCallback() {
            @Override
            public void onFailure(String error) {
                AppLog.logWarning(TAG, "deleteDevice failed: " + error);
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
