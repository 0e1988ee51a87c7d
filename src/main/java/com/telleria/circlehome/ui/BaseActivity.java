/*
 * Base activity that reflects the device's state on screen and keeps cached data fresh while it is
 * visible. On resume it clears the touch-blocking overlay, sends a heartbeat whose callback
 * re-adds the overlay when the cached status says disabled, shows a reconnect snackbar when the
 * registry's control is flipped, and registers a listener that refreshes that snackbar. A single
 * static Handler, shared by every instance, schedules a refresh 60 seconds out. It recreates the
 * activity if the user has not touched it, otherwise it schedules again. onPause removes the
 * listener and any pending refresh. Cache saving on state save is throttled through a static
 * timestamp.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.OverallCircleStatus;
import com.telleria.circlehome.model.CircleDbHelper;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.net.NetworkHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.android.material.snackbar.Snackbar;
import com.tornevan.circle.R;

import java.util.Locale;

import app.control.ComponentRegistry;
import app.control.FlipControl;
import app.control.TaskLifecycle;
import app.session.AdminAuthFlowReceiver;

/**
 * Base for activities that talk to the device over the network and need to
 * handle connection state changes.
 */
public abstract class BaseActivity extends LoadingBaseActivity {

	/**
	 * The hashCode suffix tells apart log lines from different instances of the same subclass.
	 */
	private final String TAG = BaseActivity.class.getCanonicalName() + " " + hashCode() % 10000;
	/**
	 * Static and created lazily, so every BaseActivity instance shares one queue, and clearing it
	 * in one instance also drops refreshes scheduled by another.
	 */
	private static Handler updateHandler;
	public static boolean shouldReSync; // Set when the system reports low memory
	/**
	 * Static, so the 1000 ms throttle in saveCacheToFile applies across all instances. Starting at
	 * 0 means the first save always passes.
	 */
	private static long lastSaveTimeMillis; // Prevent multiple saves by
											// onSaveInstanceState

	protected TaskLifecycle connectionListener;
	protected Snackbar snackbar;
	private LinearLayout disableOverlay = null;
	protected boolean userInteracted = false;
	protected boolean overlayEnabled = true;

	/**
     * Children are allowed to override this method to return true and disable the background refresh in their context.
     * @return return value of true will result in update querying not being performed.
	 */
	protected boolean shouldDisableBgRefresh() {
		return false;
	}

	/**
	 * Returns true only when the subclass allows background refresh, onboarding is complete and no
	 * post-onboarding add-profile is pending. Any one of these failing stops onResume from
	 * scheduling a refresh.
	 */
	private boolean shouldPostUpdateQuery(Context context) {
		final boolean disableBgRefreshInActivity = shouldDisableBgRefresh();
		final boolean obComplete = CircleUtils.isOnboardingComplete(context);
		final boolean addProfileFlow = CircleUtils.isPostObAddProfilePending(context);
		final boolean retval = !disableBgRefreshInActivity && obComplete && !addProfileFlow;
		AppLog.logDebug(TAG, String.format(Locale.ENGLISH,
				"allowUpdateQueryToBePosted retval=%b disableBgRefreshInActivity=%b, obComplete=%b, addProfileFlow=%b",
				retval, disableBgRefreshInActivity, obComplete, addProfileFlow));
		return retval;
	}

	private Handler getUpdateHandler() {
		if (updateHandler == null) {
			AppLog.logDebug(TAG, "getUpdateHandler new Handler created");
			// The no-argument Handler binds to the looper of the calling thread. Callers here are
			// lifecycle methods, so queued runnables run on that thread.
			updateHandler = new Handler();
		}
		return updateHandler;
	}

	/**
	 * Handles the heartbeat reply sent from updateDisableOverlay(). Overlay changes are posted to
	 * the UI thread.
	 */
	private class StatusQueryCallback extends ResultCallback {

		@Override
		public void onFailure(String testString) {
			AppLog.logDebug(TAG, "Removing overlay from parent, error with query");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					removeDisableOverlay();
				}
			});
		}

		@Override
		public void onSuccess(String testString) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The overlay decision is taken again from the cached status when the reply
					// arrives, and defaults to enabled when status or its flag is missing.
					boolean isDisabled = false;

					final ViewGroup root = getContentChildView();
					final OverallCircleStatus status = CacheMediator.getInstance()
							.getCachedOverallStatus();
					if (status != null && status.getEnabled() != null) {
						AppLog.logDebug(TAG, "Overall status is " + status.getEnabled());
						// Anything other than a case-insensitive "true" counts as disabled. For
						// example "TRUE" gives enabled and is stored back as "True", while "no"
						// gives disabled and is stored as "False".
						isDisabled = !"true".equalsIgnoreCase(status.getEnabled());
						status.setEnabled(isDisabled ? "False" : "True");
					} else {
						AppLog.logVerbose(TAG, "Overall status is null isDisabled=false");
					}

					// With no content root, neither branch runs, so the overlay stays as it was.
					if (root == null) {
						AppLog.logWarning(TAG, "No valid root view available to attach disable overlay");
					} else if (isDisabled) {
						AppLog.logDebug(TAG, "Add overlay to root isDisabled=" + isDisabled);
						// Disable screen from touch input
						addDisableOverlay();
					} else {
						AppLog.logDebug(TAG, "Removing overlay from parent, enabled");
						removeDisableOverlay();
					}
				}
			});
		}

	}

	/**
	 * Inflates the overlay once and reuses it, detaches it from any earlier parent, then adds it
	 * across the full width of the current content root.
	 */
	protected void addDisableOverlay() {
		ViewGroup root = getContentChildView();

		if (disableOverlay == null) { // Maintain a local reference to the overlay
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			disableOverlay = (LinearLayout)inflater.inflate(R.layout.disableoverlay, root, false);
		}
		
		removeDisableOverlay(); // Clear any old attachments
		
		if (root == null) { // If the root view is not valid, get out
			AppLog.logWarning(TAG, "No valid root view available to add disable overlay");
			return;
		}
		
		// update any old parent, and set new
		root.addView(disableOverlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The tag remembers which root the overlay joined, so removeDisableOverlay can detach it
		// even when the content root has since changed.
		disableOverlay.setTag(root);

	}

	/**
	 * Detaches the overlay from the current root and from the root stored in its tag. Without a
	 * root, nothing is detached, not even from the tagged parent.
	 */
	protected void removeDisableOverlay() {
		if (disableOverlay == null) {
			AppLog.logWarning(TAG, "Tried to remove null disable overlay");
			return;
		}

		// always check the root to make sure that it's off
		final ViewGroup root = getContentChildView();

		if (root == null) { 
			AppLog.logWarning(TAG, "No valid root view to remove disabled overlay");
		} else {
			AppLog.logVerbose(TAG, "Removing overlay from root");
			root.removeView(disableOverlay);
			
			final ViewGroup parent = (ViewGroup) disableOverlay.getTag();
			if (parent != null) {
				AppLog.logVerbose(TAG, "Removing overlay from parent");
				parent.removeView(disableOverlay);
			}
			
		}
	}

	/**
	 * Clears the overlay at once and leaves the final state to StatusQueryCallback, so the screen
	 * stays unblocked until the heartbeat answers. With overlayEnabled false, neither the overlay
	 * nor the heartbeat is touched.
	 */
	protected void updateDisableOverlay() {
		// Client intended to skip updating the overlay in this activity instance
		if (!overlayEnabled) {
			AppLog.logDebug(TAG, "Disable overlay disabled in this activity");
			return;
		}
		ViewGroup root = getContentChildView();
		boolean isDisabled = false;
		if (disableOverlay == null) { // Maintain a local reference to the overlay
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated even when it is not shown, so later overlay updates can reuse it.
			disableOverlay = (LinearLayout)inflater.inflate(R.layout.disableoverlay, root, false);
		}
		
		final OverallCircleStatus status = CacheMediator.getInstance()
				.getCachedOverallStatus();
		if (status == null) {
			AppLog.logDebug(TAG, "Overall status is null isDisabled=" + isDisabled);
		} else if (status.getEnabled() == null) {
			AppLog.logDebug(TAG, "Overall status string is null is null isDisabled=fase");
		} else {
			// A locked status shows an alert and reports an exception, independent of the enabled
			// flag.
			if ("true".equalsIgnoreCase(status.getLocked())) {
				showAlertTitled(R.string.err_circle_locked_title, R.string.err_circle_locked_msg);
				CircleUtils.reportCrash(new Exception("ALERT KANSAS LOCK"));
			}
			// Here isDisabled only feeds the log and normalizes the cached flag. Adding the
			// overlay happens only in the heartbeat callback.
			isDisabled = !"true".equalsIgnoreCase(status.getEnabled());
			AppLog.logDebug(TAG, "Overall status is " + status.getEnabled() +", isDisabled="+isDisabled);
			status.setEnabled(isDisabled ? "False" : "True");
		}
		
		if (root == null) {
			AppLog.logWarning(TAG, "No valid root view available to attach disable overlay");
		} else {
			AppLog.logDebug(TAG, "Removing overlay from parent, enabled");
			removeDisableOverlay();
		}
		
		// The overlay state is applied once the status query returns
		CircleMediator.sendHeartbeat(getApplicationContext(), new StatusQueryCallback());
	}

	/**
	 * Dismisses any earlier snackbar first, so at most one is shown. When the cache is invalid, it
	 * returns with nothing shown.
	 */
	protected void updateSnackbar() {
		if (snackbar != null) {
			snackbar.dismiss();
		}
		if (!CacheMediator.getInstance().isValid()) {
			AppLog.logDebug(TAG, "updateCBSnackbar cache invalid");
			return;
		}
		final Context context = getApplicationContext();
		String circleIpAddress = CircleDbHelper.getOrCreate(context).getSetting("circleIpAddr");
		FlipControl flipControl = ComponentRegistry.getInstance(circleIpAddress, true);
		// A snackbar appears only when the registry has a control for the stored address and that
		// control reports flipped.
		if (flipControl != null && flipControl.isFlipped()) {
			snackbar = Snackbar.make(findViewById(android.R.id.content),
							getString(R.string.notconnectedtocircle),
							Snackbar.LENGTH_LONG)
					.setAction(getString(R.string.reconnect), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// reset all components and try to map connection manually
							ComponentRegistry.resetAll();
							// Before this refresh, every registry component is reset.
							// onReconnected then runs on the UI thread only on success, and
							// failure is ignored.
							NetworkHelper.refreshWithCallback(context, new ResultCallback() {
								@Override
								public void onFailure(String failure) {
									// do nothing
								}

								@Override
								public void onSuccess(String success) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											onReconnected();
										}
									});
								}
							});
	
							snackbar.dismiss();
							Toast.makeText(context, R.string.reconnecting, Toast.LENGTH_SHORT).show();
						}
					});
			snackbar.setActionTextColor(Color.WHITE);
			((TextView) snackbar.getView()
					.findViewById(com.tornevan.circle.R.id.snackbar_text))
					.setTextColor(Color.WHITE);
			// Overrides the LENGTH_LONG given to make, so the snackbar stays until dismissed or
			// replaced.
			snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
			snackbar.show();
		}
	}

	/**
	 * A child activity can override this. This method is called from a remote
	 * callback.
	 */
	public void onReconnected() {
	}

	@Override
	protected boolean isLockDisabledHere() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		AppLog.logDebug(TAG, "onCreate " + (hashCode() % 10000));

		final Context context = getApplicationContext();
		NetworkHelper.bindWifi(context, false); 
		final CacheMediator cacheMediator = CacheMediator.getInstance();
		// The cache is restored before super.onCreate, so the base class's creation logic already
		// sees restored data.
		if (!cacheMediator.isValid()) {
			AppLog.logDebug(TAG, "onCreate " + (hashCode() % 10000) + " restoring cache from file");
			CircleHomeApplication.restoreCache(getApplicationContext());
		}

		super.onCreate(savedInstanceState);

		// Created once per instance, and the same object is added in onPostResume and removed in
		// onPause, so removal matches registration.
		connectionListener = new TaskLifecycle() {
			private final String logTag = TaskLifecycle.class.getCanonicalName() + " " + hashCode();
			// FlipControl sends onStop on the first flip, onCancel on a repeated flip, onFinish when
			// a flipped control is reset and onStart on a repeated reset.

			@Override
			public void onStop() {
				AppLog.logDebug(logTag  + hashCode(), "onFlipped");
				updateSnackbar();
			}

			@Override
			public void onFinish() {
				AppLog.logDebug(logTag + hashCode(), "onReset");
				updateSnackbar();
			}

			@Override
			public void onStart() {
				AppLog.logDebug(logTag + hashCode(), "onResetAgain");
			}

			@Override
			public void onCancel() {
				AppLog.logDebug(logTag + hashCode(), "onFlippedAgain");
			}

		};
		// A recreated instance starts false again, which lets a later refresh recreate it again if
		// it is left untouched.
		userInteracted = false; // Assume there was no user interaction at birth
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		final CacheMediator cacheMediator = CacheMediator.getInstance();
		// Same restore as in onCreate, run before the base restore so saved views are rebuilt
		// against a valid cache.
		if (!cacheMediator.isValid()) {
			CircleHomeApplication.restoreCache(getApplicationContext());
		}

		super.onRestoreInstanceState(savedInstanceState);
		AppLog.logDebug(TAG, "onRestoreInstanceState " + hashCode());
	}

	@Override
	public void onRestoreInstanceState (Bundle savedInstanceState, PersistableBundle persistentState)
	{
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		AppLog.logDebug(TAG, "onRestoreInstanceState PersistableBundle " + hashCode());
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Once set, the refresh callback reschedules instead of recreating this activity.
		userInteracted = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		String circleIpAddress = CircleDbHelper.getOrCreate(getApplicationContext())
				.getSetting("circleIpAddr");

		// remove callback from the registry
		FlipControl flipControl = ComponentRegistry.getInstance(circleIpAddress, true);
		// Uses the same lookup as onPostResume, so the listener added there is the one removed
		// here.
		if (flipControl != null) {
			flipControl.removeCallback(connectionListener);
		}

		// Remove future update query's postDelayed
		final Handler handler = getUpdateHandler();
		// Passing null removes every queued runnable on the shared handler, including the pending
		// 60-second refresh.
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	protected void onPostResume() { 
		AppLog.logDebug(TAG, "onPostResume " + hashCode());
		super.onPostResume();
		// The overlay update and heartbeat run before the listener is registered, so the first
		// snackbar state comes from this direct call.
		updateDisableOverlay();
		updateSnackbar();

		// register with registry for state changes
		String circleIpAddress = CircleDbHelper.getOrCreate(getApplicationContext())
				.getSetting("circleIpAddr");

		FlipControl flipControl = ComponentRegistry.getInstance(circleIpAddress, true);
		if (flipControl != null) {
			flipControl.addCallback(connectionListener);
		}

	}

	private void postUpdateQuery() {
		AppLog.logDebug(TAG, "postUpdateQuery postDelayed");
		final Handler handler = getUpdateHandler();
		// Clearing first means repeated resumes push the refresh back by a full 60 seconds rather
		// than stacking several.
		handler.removeCallbacksAndMessages(null); // Make sure there is only one delayed update at a time
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				queryUpdatedData();
			}
		}, 60000);
	}

	/**
	 * Only a success reply with exactly this message text triggers follow-up. Any other success
	 * text or a failure just logs and schedules nothing new.
	 */
	private void queryUpdatedData() {
		AppLog.logDebug(TAG, "Querying updated data...");
		NetworkHelper.doAsyncRefresh(getApplicationContext(), new ResultCallback() {
			
			private void recreateActivity(){
				AppLog.logDebug(TAG, "Recreating activity");
				BaseActivity.this.recreate();
			}

			@Override
			public void onFailure(String testString) {
				AppLog.logWarning(TAG, "Update fail: " + testString);
			}

			@Override
			public void onSuccess(String testString) {
				AppLog.logDebug(TAG, "doAsyncRefresh update success: " + testString);
				if (testString.equals("queryAll success, photos, and vpn status will be loaded asynchronously")) {
					
					// Recreation rebuilds the screen from the refreshed cache, but only when the
					// user has not touched it, so input in progress is not lost. Otherwise another
					// refresh is queued.
					if (!userInteracted) {
						runOnUiThread(() -> recreateActivity());
					} else {
						AppLog.logDebug(TAG, "Not recreating activity");
						postUpdateQuery();
					}
				}
			}
		}, false, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Context context = getApplicationContext();
		NetworkHelper.bindWifi(context, false); // Rebind wifi

		// Runs after super.onResume, whose logic may already have updated the onboarding state
		// being checked.
		if (shouldPostUpdateQuery(context)) { // Make sure there is one delayed update at a time
			postUpdateQuery();
		} else {
			AppLog.logDebug(TAG, "Bg refresh disabled, not updating stale data...");
		}
	}

	@Override
	protected void onRestart() {
		AppLog.logDebug(TAG, "onRestart sShouldReSync=" + shouldReSync + this.hashCode());
		super.onRestart();
	}

	/**
	 * Saves at most once per second across all instances. For example, a save at 5000 ms blocks
	 * one at 5800 ms (delta 800) but allows one at 6200 ms (delta 1200). An invalid cache is never
	 * written, and the timestamp then stays unchanged.
	 */
	private void saveCacheToFile() {
		CacheMediator cacheMediator = CacheMediator.getInstance();
		// sync with cache
		final long time = System.currentTimeMillis();
		final long delta = time - lastSaveTimeMillis;
		if (cacheMediator.isValid()) {
			AppLog.logDebug(TAG, "Cache is valid, saving to sqlite");
			if (delta > 1000) {
				AppLog.logDebug(TAG, "onSaveInstanceState Saving base 64 encoded cache to sqlite");
				cacheMediator.saveInstanceToFile(getApplicationContext());
				lastSaveTimeMillis = time;
			} else {
				AppLog.logDebug(TAG, "Cache was saved recently - not saving to sqlite");
			}
		} else {
			AppLog.logDebug(TAG, "Cache not valid - not saving to sqlite");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLog.logDebug(TAG, "onSaveInstanceState");

		// The cache is written before the framework saves view state.
		saveCacheToFile();

		super.onSaveInstanceState(outState);
		AppLog.logDebug(TAG, "onSaveInstanceState " + hashCode());
	}

	@Override
	public void onSaveInstanceState (Bundle savedInstanceState, PersistableBundle persistentState)
	{
		super.onSaveInstanceState(savedInstanceState, persistentState);
		AppLog.logDebug(TAG, "onSaveInstanceState PersistableBundle " + hashCode());
	}

	@Override
	protected void onStart() {
		AppLog.logDebug(TAG, "onStart " + hashCode());
		super.onStart();
		// Registered with true on start and called with false on stop, pairing the receiver with
		// the visible period.
		AdminAuthFlowReceiver.registerReceiver(this, true);
	}

	@Override
	protected void onStop() {
		AppLog.logInfo(TAG, "onStop");
		super.onStop();
		AdminAuthFlowReceiver.registerReceiver(this, false);
	}

	@Override
	public void onLowMemory() {
		AppLog.logDebug(TAG, "onLowMemory " + hashCode());
		super.onLowMemory();
		// Static, so the flag set by one instance is seen by all. Here it is only logged in
		// onRestart.
		shouldReSync = true;
	}


	@Override
	public void onTrimMemory(int level) {
		AppLog.logDebug(TAG, "onTrimMemory " + hashCode());
		super.onTrimMemory(level);
	}


}
