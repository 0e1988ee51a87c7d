package sync.task;

import android.content.Context;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

/**
 * Starts the flex off-time rewards sync and returns whatever the success flag holds at that
 * moment. The callback reports the outcome only through markSuccess or markFailure.
 */
public class SyncFlexOffTimesTask extends WeakContextTask {

	private static final String TAG = SyncFlexOffTimesTask.class.getCanonicalName();

	public SyncFlexOffTimesTask(final Context context) {
		super(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		final CircleProfile eip =
				CircleProfile.getEditableInstance(getContext());

		eip.syncFlexOffTimesRewards(getContext(), new AsyncCallback<Boolean>() {

			@Override
			public void onError(Throwable t) {
				AppLog.logDebug(TAG, "syncAgeCategory failure: " + t);
				markFailure();
			}

			@Override
			public void onSuccess(Boolean re) {
				AppLog.logDebug(TAG, "syncAgeCategory success: " + re);
				markSuccess();
			}
		});
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// The editable profile is fetched again here rather than kept from doInBackground.
		final CircleProfile ep = CircleProfile.getEditableInstance(getContext());
		// On failure, fall back to the cached reward maps
		if (!success) {
			// Both cached maps are restored on failure, the time limit rewards as well as the
			// off-time rewards.
			final CacheMediator cm = CacheMediator.getInstance();
			ep.setTimeLimitsRewardsMap(cm.getCachedTimeLimitRewardsMap());
			ep.setOffTimeRewardsMap(cm.getCachedOffTimeRewardsMap());
		}
	}
}
