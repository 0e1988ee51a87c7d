package registration;

import android.content.Context;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circlego.net.CircleMediator;

import app.tasks.WeakContextTask;

/**
 * Fetches this phone's Go credentials (tokens, circle id, VC host) from the auth host; the
 * mediator stores them. The result is true when the server returned them, which it only does
 * once the parent has authorized the device.
 */
public class GoCredsTask extends WeakContextTask {
    private static final String TAG = GoCredsTask.class.getCanonicalName();


    public GoCredsTask(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        final Context context = getContext();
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
