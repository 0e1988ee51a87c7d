package registration;

import android.content.Context;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circlego.net.CircleMediator;

import app.tasks.WeakContextTask;

/**
 * Registers this phone at the auth host as a virtual (kid) device, so the parent can then scan
 * its QR code and authorize it. The result is true when the server accepted the registration.
 */
public class RegisterVCDeviceTask extends WeakContextTask {
    private static final String TAG = RegisterVCDeviceTask.class.getCanonicalName();


    public RegisterVCDeviceTask(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        CircleMediator.registerVirtualDevice(context, new CircleMediator.CircleMediatorCallback() {
            @Override
            public void onResult(String result) {
                AppLog.logDebug(TAG, "registerVirtualDevice done");
                markSuccess();
            }

            @Override
            public void onError(String error) {
                AppLog.logWarning(TAG, "registerVirtualDevice failed: " + error);
                markFailure();
            }
        });
        // block until one of the callbacks reports back
        awaitResult();
        return success;
    }
}
