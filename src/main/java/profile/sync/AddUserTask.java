/*
 * Background task that passes a given CircleProfile to CircleMediator.addUser. It reports the
 * outcome through the inherited success flag, which the callback sets.
 */
package profile.sync;

import android.content.Context;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

public class AddUserTask extends WeakContextTask {
    private static final String TAG = AddUserTask.class.getCanonicalName();

    /**
     * The profile to add is fixed at construction; the editable instance is not looked up here.
     */
    private CircleProfile profile;

    public AddUserTask(Context context, CircleProfile circleProfile) {
        super(context);
        this.profile = circleProfile;
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        // The callbacks only change the inherited flag, through markSuccess or markFailure. The
        // method returns that flag as it stands when addUser returns.
        CircleMediator.addUser(getContext(), profile, new AsyncCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                markFailure();
            }

            @Override
            public void onSuccess(Boolean result) {
                // The Boolean result is only logged; success is marked whatever its value.
                AppLog.logDebug(TAG, "AddUserTask onSuccess=" + result);
                markSuccess();
            }
        });
        AppLog.logDebug(TAG, "AddUserTask mSuccess=" + success);
        return success;
    }
}
