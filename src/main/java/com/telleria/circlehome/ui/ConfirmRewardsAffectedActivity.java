/*
 * Asks the user to confirm an action that affects a number of rewards, using an alert dialog over
 * this activity's layout. onCreate reads the reward count and an optional status-bar color from
 * the intent, builds the message and shows the dialog. Continue returns RESULT_OK with the
 * launching intent, Cancel returns RESULT_CANCELED, and each then finishes. onResume applies the
 * stored status-bar color.
 */
package com.telleria.circlehome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import app.ui.bottomsheet.ViewUtils;

public class ConfirmRewardsAffectedActivity extends BaseActivity {
	private static final String TAG = ConfirmRewardsAffectedActivity.class.getName();

	private int rewardCount;
	private int statusBarColor;

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_confirmrewardsaffected);

		final Context context = getApplicationContext();

		// Dialog button listeners
		final DialogInterface.OnClickListener btnContinueClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AppLog.logDebug(TAG, "mBtnContinue onClick");
				// The launching intent is passed back as result data, so the caller receives its
				// own extras again.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		};

		final DialogInterface.OnClickListener btnCancelClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AppLog.logDebug(TAG, "mBtnCancel onClick");
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		};

		final Intent intent = getIntent();
		// getExtras() must not be null here; a missing count key reads as 0.
		rewardCount = intent.getExtras().getInt("com.telleria.circlehome.EXTRA_REWARDSAFFECTEDCOUNT");
		// Falls back to the app's status_bar_color when the caller passes no color.
		statusBarColor = intent.getIntExtra("com.telleria.circlehome.EXTRA_COLOR", ContextCompat.getColor(context, R.color.status_bar_color));

		overlayEnabled = false;

		final String rawRewardMsg = getResources().getString(R.string.rewardaffectedmsg);
		final String replaceRewardPattern = getResources().getString(R.string.rewardaffectedreplace);
		// The plural noun is used only above one: a count of 2 gives "2 " plus the rewards string,
		// while 1 and also 0 use the singular reward string.
		String rewards = rewardCount > 1 ? getString(R.string.rewards) : getString(R.string.reward);
		// Every occurrence of the rewardaffectedreplace text in the message is replaced by the
		// count and noun.
		final String rewardMsg = rawRewardMsg.replace(replaceRewardPattern, rewardCount + " " + rewards);
		AlertDialogHelper.showAlertWithMessage(this, R.string.areyousure, rewardMsg, R.string.continue_txt, R.string.cancel, btnContinueClickListener, btnCancelClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewUtils.setStatusBarColor(this, statusBarColor);
	}
}
