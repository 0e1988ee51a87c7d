/*
 * Base for background tasks that take no input, return nothing, and can carry an optional Fragment
 * that lasts as long as the task. When the task finishes or is cancelled, the AsyncTask callbacks
 * call removeFragment, which removes the attached Fragment from its activity with fade animations.
 * blockUntilCompletion lets another thread wait for the task by polling the finished flag.
 */
package com.telleria.circlehome.logic;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

/**
 * An AsyncTask tied to a Fragment, which is removed when the task
 * completes or is cancelled.
 */
public abstract class FragmentSyncTask extends AsyncTask<Void,Void,Void> {

	private static final String logTag = FragmentSyncTask.class.getCanonicalName();
	protected boolean hasResult;
	/**
	 * Starts false; blockUntilCompletion keeps waiting until it becomes true.
	 */
	protected boolean finished;
	protected Fragment fragment = null;

	protected FragmentSyncTask() {
		super();
		finished = false;
	}
	/**
	 * Block the calling thread until this task is finished
	 */
	protected void blockUntilCompletion() {
		AppLog.logDebug(logTag, "blockUntilCompletion START " + System.currentTimeMillis());
		// Polls every 160 ms. The loop ends only once finished is true, or when a sleep is
		// interrupted while the task is cancelled. An interrupt on a task that is not cancelled
		// goes back to waiting.
		long sleepTime = 160;
		while (!finished) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				AppLog.logWarning(logTag, "blockUntilCompletion interrupt");
				if (isCancelled())
					break;
			}
		}
		AppLog.logDebug(logTag, "blockUntilCompletion END " + System.currentTimeMillis());
	}

	public boolean isRunning() {
		Status status = getStatus();
		// A task that has been created but not yet executed also counts as running.
		return (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING);
	}

	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);
		AppLog.logDebug(logTag, "onCancelled");
		removeFragment();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		AppLog.logDebug(logTag, "onPostExecute");
		removeFragment();
	}

	public void removeFragment() {
		if (fragment == null) {
			AppLog.logDebug(logTag, "null fragment when sync task completed");
			return;
		}
		// If the fragment is no longer attached to an activity, nothing is removed.
		FragmentActivity a = fragment.getActivity();
		if (a != null) {
			FragmentManager fm = a.getSupportFragmentManager();
			try {
				fm.beginTransaction()
						.setCustomAnimations(
								R.anim.frag_fadein,
								R.anim.frag_fadeout,
								R.anim.frag_fadein,
								R.anim.frag_fadeout)
						.remove(fragment)
						.commit();
			} catch (IllegalStateException ex) {
				// If the fragment manager refuses the commit with IllegalStateException, the error
				// is logged and dropped and the fragment stays in place.
				AppLog.logDebugWithThrowable(logTag, "", ex);
			}
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AppLog.logDebug(logTag, "onPreExecute");
	}

	public void setFragment(Fragment f) {
		fragment = f;
	}

}
