/*
 * Background task that deletes the user's account through CircleMediator and, on success, resets
 * local user data; the outcome is recorded through markSuccess or markFailure on the
 * WeakContextTask base.
 */
package app.torsabex;

import android.content.Context;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;

public class CircleRegistrationTask extends WeakContextTask {

    private static final String TAG = CircleRegistrationTask.class.getCanonicalName();

    public CircleRegistrationTask(Context c) {
        super(c);
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        Context c = getContext();
        // Success or failure is signalled by markSuccess or markFailure from this callback.
        CircleMediator.deleteAccount(c, new AsyncCallback<Void>() {

            @Override
            public void onError(Throwable e) {
                AppLog.logDebug(TAG, "onFailure");
                CircleRegistrationTask.this.markFailure();
            }

            @Override
            public void onSuccess(Void resp) {
                AppLog.logDebug(TAG, "onSuccess");
                // Local data is cleared before markSuccess, so the cleanup has finished by the
                // time success is reported.
                CircleUtils.resetUserData(c);
                CircleRegistrationTask.this.markSuccess();
            }
        });
        // Returns the inherited success field as it stands now; it reflects the callback only if
        // deleteAccount invoked it before returning.
        return success;
    }

}
