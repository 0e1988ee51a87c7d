package registration;

import android.content.Context;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circlego.net.CircleMediator;

import app.ui.bottomsheet.Task;

import java.lang.ref.WeakReference;

/**
 * Fetches this phone's Go credentials (tokens, circle id, VC host) from the auth host; the
 * mediator stores them. The result is true when the server returned them, which it only does
 * once the parent has authorized the device.
 */
public class GoCredsTask extends Task<Boolean> {
    private static final String TAG = GoCredsTask.class.getCanonicalName();

    private final WeakReference<Context> contextRef;

    public GoCredsTask(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        CircleMediator.getGoCreds(context, new CircleMediator.CircleMediatorCallback() {
            @Override
            public void onResult(String result) {
                AppLog.logDebug(TAG, "getGoCreds done");
                markSuccess();
            }

            @Override
            public void onError(String error) {
                AppLog.logWarning(TAG, "getGoCreds failed: " + error);
                markFailure();
            }
        });
        // block until one of the callbacks reports back
        awaitResult();
        return success;
    }
}
