/*
 * Confirmation screen shown after a reward is sent. It shows a message with the profile name, in
 * the plural form when the count extra is above 1. It then returns to the origin activity when the
 * countdown started in onResume completes, or on the first touch. The origin class comes from an
 * intent extra and falls back to ProfileActivity. Back navigation does nothing on this screen.
 */
package com.telleria.circlehome.ui.reward;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.logic.WaitTask;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.ui.BaseSetupActivity;
import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.lang.ref.WeakReference;

import app.ui.bottomsheet.Task;

public class RewardSentActivity extends BaseSetupActivity {
    private static final String TAG = RewardSentActivity.class.getName();

    private String originActivityClassName;
    /**
     * Replaced on every onResume and cancelled by the first touch, so only one of the two paths
     * launches the origin.
     */
    Task<Boolean> redirectTask;

    /**
     * Resolves the origin class by name through reflection; an unknown name logs a warning and
     * keeps ProfileActivity. CLEAR_TOP brings an existing instance of that activity to the top and
     * removes the activities above it.
     */
    private void launchOriginActivity() {
        Class<?> originActivityClass = ProfileActivity.class;
        Intent i = new Intent();

        if (originActivityClassName != null) {
            try {
                originActivityClass = Class.forName(originActivityClassName);
            } catch (ClassNotFoundException e) {
                AppLog.logWarning(TAG, "could not find class \"" + originActivityClassName + "\"");
            }
        }
        i.setClass(this, originActivityClass);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.SEND_REWARD, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every touch event, and only the first, before the screen is finishing, leaves.
        // The countdown is cancelled so it does not launch the origin a second time.
        if (!isFinishing()) {
            redirectTask.cancel(true);
            finish();
            launchOriginActivity();
        }

        // The touch is still dispatched normally after the redirect.
        return super.dispatchTouchEvent(ev);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		originActivityClassName = extras.getString("com.telleria.circlehome.EXTRA_ORIGINACTIVITY");

		setContentView(R.layout.activity_rewardsent);
		TextView txtRewardSent = (TextView)findViewById(R.id.txtRewardSent);
		
		// Defaults to 1 when the extra is absent; only values above 1 select the plural string.
		int rewardsSent = getIntent().getExtras().getInt("com.telleria.circlehome.EXTRA_REWARDSSENT",1);

        AppLog.logDebug(TAG, "onCreate rewardsSent:"+rewardsSent);

        String name = CircleProfile.getEditableInstance(this.getApplicationContext()).getName();
        if (name == null) {
            AppLog.logWarning(TAG, "Expected valid name, got null");
            name = "";
        }

		String message = (rewardsSent > 1 ? getResources().getString(R.string.rewardssent) : getResources().getString(R.string.rewardsent));
		message = message.replace(getString(R.string.textreplace_name), name);	
		txtRewardSent.setText(message);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh countdown is started on each resume; SERIAL_EXECUTOR runs these tasks one at a
		// time.
		redirectTask = new RedirectCountdownTask(this);
		redirectTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
    
    @Override
    public void onBackPressed(){
    	return; // back navigation is disabled on this screen
    }
	
	/**
	 * A WaitTask given 2500 that finishes the activity and opens the origin when it completes, in
	 * the same order as the touch path.
	 */
	private static class RedirectCountdownTask extends WaitTask {
		/**
		 * A weak reference, so a pending countdown does not keep a destroyed activity alive; if
		 * the activity has been collected, the countdown does nothing.
		 */
		private WeakReference<RewardSentActivity> activityRef;
		
		RedirectCountdownTask(RewardSentActivity activity) {
			super(2500);
			activityRef = new WeakReference<RewardSentActivity>(activity);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			RewardSentActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.finish();

			activity.launchOriginActivity();
		}
	}
}
