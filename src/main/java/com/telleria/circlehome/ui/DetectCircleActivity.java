/*
 * Startup router that decides on each resume where the app goes next. onCreate shows the layout
 * and locks the app. onResume, unless the intent asks to skip detection once, sets default hosts,
 * hides Intercom in-app messages and checks connectivity. It then opens the dashboard for a valid
 * Go token, runs a queryAll task for an existing admin token, or falls back to the splash screen.
 * A successful queryAll leads to home or add-profile depending on onboarding; failure starts
 * authentication. The task is destroyed in onPause, and onDestroy stops the reconfigure service.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.logic.QueryAllTask;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.net.NetworkHelper;
import com.telleria.circlehome.ui.ob.SplashActivity;
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.FeatureHelper;
import com.telleria.circlehome.utils.MapLogger;
import com.tornevan.circle.R;

import io.intercom.android.sdk.Intercom;

import java.util.Locale;

import app.control.ComponentRegistry;
import app.control.QueueTaskRunner;
import app.network.NetworkUtils;

public class DetectCircleActivity extends UnlimitedActivity {
	private static final String TAG = DetectCircleActivity.class.getName();

	/**
	 * Set by handleExistingToken and destroyed in onPause, so a queryAll started on one resume
	 * does not run past the following pause.
	 */
	private QueueTaskRunner queryTask;

	@Override
	protected boolean isForcedUpdateExempt() {
		return true;
	}

	@Override
	protected boolean isLockDisabledHere() {
		return true;
	}

	private void handleCachedToken() {
		MapLogger.traceEnd("handleCachedToken");
		Context context = getApplicationContext();
		CacheMediator cm = CacheMediator.getInstance();
		// These values only feed the debug log below; the routing depends on the onboarding state
		// alone.
		int numProfiles = cm.getCachedProfiles().size();
		boolean cacheValid = cm.isValid();
		boolean obComplete = CircleUtils.isOnboardingComplete(context);
		boolean profileCreated = cm.profileCreated();
		AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "handleCachedToken obComplete=%b, numProfilesCached=%d, cacheValid=%b, profileCreated=%b",
				obComplete, numProfiles, cacheValid, profileCreated));

		// When onboarding is complete, home receives the current intent so its extras carry over;
		// otherwise the add-profile flow starts.
		if (obComplete) {
			UiHelper.startHomeActivity(this, getIntent());
		} else {
			startAddUserFlow();
		}
	}

	/**
	 * Called when the queryAll task finishes; continues with the cached data on success,
	 * otherwise starts the authentication flow.
	 */
	private void onQueryAllResult(final Context context, final Boolean success) {
		AppLog.logDebug(TAG, "queryAllAsync onSuccess " + success);
		// Unboxing success means a null result throws NullPointerException instead of taking
		// either branch.
		if (success) {
			handleCachedToken();
		} else {
			AuthSessionHelper.startAuthFlow(context, this, false);
		}
	}

	private void startAddUserFlow() {
		AppLog.logDebug(TAG, "startAddUserFlow");
		Intent subintent1 = new Intent();
		subintent1.setClass(this, ConfirmAddProfileActivity.class);
		this.startActivity(subintent1);
	}

	private void showConnectionFailed(final int connectState, final int titleRes) {
		Intent intent = new Intent();
		intent.setClass(this, ConnectionFailedActivity.class);
		intent.putExtra("com.telleria.circlehome.EXTRA_CONNECTIONSTATE", connectState);
		intent.putExtra("com.telleria.circlehome.EXTRA_TITLE", titleRes);
		this.startActivity(intent);
	}

	private void handleExistingToken() {
		AppLog.logDebug(TAG, "handleExistingToken, starting queryAll");

		final Context context = getApplicationContext();
		// Each call builds a new task, progress fragment and runner; the wrapper listener receives
		// the task's outcome and routes it through onQueryAllResult.
		final QueryAllTask task = new QueryAllTask(context, true);
		SyncProgressFragment fragment = new SyncProgressFragment();
		queryTask = new QueueTaskRunner(fragment);
		queryTask.addTask(task);
		queryTask.addWrapperListener(success -> onQueryAllResult(context, success));
		queryTask.executeForActivity(this);
	}

	private void startDashboard() {
		FeatureHelper.startFeature(getApplicationContext(), "com.telleria.circlehome.ACTION_START_DASHBOARD");
	}

	private void startSplashActivity() {
		AppLog.logDebug(TAG, "startSplashActivity");
		// setClass changes this activity's own intent object, so a later getIntent() here also
		// targets SplashActivity, and all its extras go along.
		Intent intent = getIntent();
		intent.setClass(this, SplashActivity.class);
		this.startActivity(intent);
	}

	@Override
	protected void updateSnackbar() {
		ComponentRegistry.resetAll();
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "onActivityResult reqCode=%d resCode=%d", reqCode, resCode));

		// Request code 17 is accepted without any action; any other code only logs a warning.
		switch (reqCode) {
			case 17:
				break;

			default:
				AppLog.logWarning(TAG, String.format(Locale.ENGLISH, "Received unexpected result %d for request code %d", resCode, reqCode));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		AppLog.logDebug(TAG, "onCreate");
		setContentView(R.layout.activity_detectcircle);

		LoadingBaseActivity.lockApp();
	}

	@Override
	protected void onDestroy() {
		// The reconfigure service is stopped before super.onDestroy runs.
		AppIntegrations.int_stopReconfigService(getApplicationContext());

		super.onDestroy();
		AppLog.logDebug(TAG, "onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.logDebug(TAG, "onNewIntent=" + intent);
		// onResume follows onNewIntent, so setIntent makes the next routing read the new intent's
		// extras instead of the launch intent.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.logDebug(TAG, "onPause");

		// Destroying the runner stops a queryAll started in onResume; the next resume starts a new
		// one if the token state still leads there.
		if (queryTask != null) {
			queryTask.destroy();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AppLog.logDebug(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logDebug(TAG, "onResume");
		final Context context = getApplicationContext();
		final Intent intent = getIntent();

		// The skip flag is one-shot: it is removed from the intent, so only the first resume after
		// it is set skips detection and later resumes route again.
		boolean disableSyncDetect = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_DISABLESYNCDETECT", false);
		AppLog.logDebug(TAG, "onResume, disableSync? " + disableSyncDetect);
		if (disableSyncDetect) {
			getIntent().removeExtra("com.telleria.circlehome.EXTRA_DISABLESYNCDETECT");
		} else {
			CircleHomeApplication.initDefaultHosts(getApplication());
			// Hide Intercom in-app messages
			try {
				// Intercom errors are only logged, so they cannot stop the routing that follows.
				Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
			} catch (Exception e) {
				AppLog.logWarning(TAG, "Intercom client exception: " + e.getMessage());
			}
			// Offline handling returns early: airplane mode gets its own message and title, and
			// any other offline state gets the generic no-connection ones.
			if (!NetworkUtils.isInternetAvailable(context)) {
				boolean airplane = NetworkHelper.isAirplaneModeOn(context);
				if (airplane) {
					showConnectionFailed(R.string.connect_airplane, R.string.title_airplane);
				} else {
					showConnectionFailed(R.string.connect_noconnection, R.string.title_noconnection);
				}
				return;
			}
			// A valid Go token is checked first, then an admin token, and the splash screen opens
			// only when neither exists.
			if (CircleUtils.hasValidGoToken(context)) {
				startDashboard();
			} else {
				if (AdminAuthInfo.getToken(context) != null) {
					AppLog.logDebug(TAG, "onResume handleExistingToken");
					handleExistingToken();
				} else {
					AppLog.logDebug(TAG, "onResume app doesn't have a token");
					startSplashActivity();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppLog.logDebug(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLog.logDebug(TAG, "onStop");
	}
}
