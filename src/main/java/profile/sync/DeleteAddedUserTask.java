/*
 * Background task that deletes the editable CircleProfile through CircleMediator.deleteUser. After
 * a successful delete, it passes the profile's pid to Profile.handleProfileDeleted and marks
 * success.
 */
package profile.sync;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.Profile;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.utils.AppLog;

import app.ui.bottomsheet.Task;

import java.lang.ref.WeakReference;

public class DeleteAddedUserTask extends Task<Boolean> {
    private static final String TAG = DeleteAddedUserTask.class.getCanonicalName();

    /**
     * Held weakly so the task does not keep the context alive. WeakReference.get returns null once
     * the context has been collected.
     */
    private WeakReference<Context> contextRef;

    public DeleteAddedUserTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected Boolean doInBackground(Void[] voids) {
        AppLog.logDebug(TAG, "Deleting added user, user canceled add process");
        final Context context = contextRef.get();
        // The same profile object is used both for the delete call and for reading the pid on
        // success.
        final CircleProfile profile = CircleProfile.getEditableInstance(context);
        CircleMediator.deleteUser(context, profile, new ResultCallback() {
            @Override
            public void onFailure(String error) {
                markFailure();
            }

            @Override
            public void onSuccess(String response) {
                // Runs before markSuccess and only in the success path. The failure path calls
                // markFailure and nothing else.
                Profile.handleProfileDeleted(context, profile.getPid());
                markSuccess();
            }
        });
        return success;
    }
}
