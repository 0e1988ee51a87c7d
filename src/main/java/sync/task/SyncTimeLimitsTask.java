package sync.task;

import android.content.Context;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;

import app.control.AsyncCallback;
import app.tasks.WeakContextTask;

public class SyncTimeLimitsTask extends WeakContextTask {

	private static final String TAG =
			SyncTimeLimitsTask.class.getCanonicalName();

private CircleProfile profile;

	public SyncTimeLimitsTask(final Context context) {
		super(context);
		// The editable profile is captured once, from the constructor's context. Both the
		// background sync and the fallback below use that same instance.
		profile = CircleProfile.getEditableInstance(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		final Context ctx = getContext();

		// The value returned is whatever success holds when this call returns. The callback
		// changes it only through markSuccess or markFailure.
		profile.syncTimeLimitsRewards(ctx, new AsyncCallback<Boolean>() {
			@Override
			public void onError(Throwable t) {
				AppLog.logDebug(TAG, "SyncTimeLimitRewardTask failure: " + t);
				markFailure();
			}

			@Override
			public void onSuccess(Boolean result) {
				AppLog.logDebug(TAG, "SyncTimeLimitRewardTask success: "
						+ result);
				markSuccess();
			}
		});
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// On failure, fall back to the cached reward maps
		if (!success) {
			// Off-time rewards are reset from the cache too, even though this task syncs time
			// limits.
			final CacheMediator cm = CacheMediator.getInstance();
			profile.setTimeLimitsRewardsMap(
					cm.getCachedTimeLimitRewardsMap());
			profile.setOffTimeRewardsMap(
					cm.getCachedOffTimeRewardsMap());
		}
	}
}
