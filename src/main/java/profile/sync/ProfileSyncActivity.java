/*
 * Base screen that runs a batch of profile sync tasks through SyncManager and holds back
 * navigation while they run. Subclasses supply the tasks through createSyncTasks. startProfileSync
 * hands them to runSync with a callback that calls finishSync on success or onSyncFailed on
 * failure. While the manager reports that it is running, both the back key and the cancel-changes
 * confirmation go to SyncManager.handleBackPressed instead of the default behaviour.
 */
package profile.sync;

import android.content.Context;

import com.telleria.circlehome.logic.SyncManager;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.ui.bottomsheet.Task;

import java.util.List;

public abstract class ProfileSyncActivity extends ToolbarActivity {

    private static final String TAG = "t4.a";

    /**
     * A single instance per activity. Its isRunning state decides how back and cancel are handled.
     */
    protected SyncManager syncHelper = new SyncManager();

    @Override
    public void startConfirmCancelChanges(int id, int messaageId) {
        // During a sync the confirmation dialog is never shown.
        if (syncHelper.isRunning()) {
            AppLog.logDebug(TAG, "already saving, do not show confirmation");
            syncHelper.handleBackPressed();
            return;
        }

        super.startConfirmCancelChanges(id, messaageId);
    }

    @Override
    public void onBackPressed() {
        if (syncHelper.isRunning()) {
            syncHelper.handleBackPressed();
            return;
        }

        super.onBackPressed();
    }

    public void startProfileSync() {
        // The tasks receive the application context, not the activity.
        final Context appContext = getApplicationContext();
        final long start = System.currentTimeMillis();
        syncHelper.runSync(this, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                finishSync();
                // Milliseconds from just before runSync until success. The value is only logged.
                long delta = System.currentTimeMillis() - start;
                AppLog.logDebug(TAG, "handleProfileSync onSuccess delta=" + delta);
            }

            @Override
            public void onError(Throwable e) {
                AppLog.logDebug(TAG, "handleProfileSync onFailure");
                if (e != null) {
                    AppLog.logDebug(TAG, "handleProfileSync onFailure "
                            + e.getMessage());
                }

                onSyncFailed();
            }
        }, createSyncTasks(appContext));
    }

    /**
     * The default shows an error and leaves the screen open; subclasses may override it.
     */
    protected void onSyncFailed() {
        UiHelper.showSyncError(getApplicationContext());
    }

    protected abstract List<Task<Boolean>> createSyncTasks(Context appContext);

    /**
     * The default closes the screen; subclasses may override it.
     */
    protected void finishSync() {
        finish();
    }
}
