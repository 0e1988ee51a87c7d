/*
 * Screen shown when detection fails, which offers retry or pairing and reports the choice as a
 * result. Try again returns RESULT_OK, pairing returns RESULT_CANCELED, and each then finishes.
 * The title comes from an EXTRA_TITLE string resource when one is given. Back does not return to
 * the caller; it finishes and opens the launcher home.
 */
package com.telleria.circlehome.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

public class DetectFailedActivity extends BaseActivity {
	private static final String TAG = DetectFailedActivity.class.getName();

	private TextView titleText;
	private TextView retryText;
	private TextView pairText;

	@Override
	protected boolean isLockDisabledHere() {
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		AppLog.logDebug(TAG, "onCreate");

		overlayEnabled = false;

		setContentView(R.layout.activity_detectfailed);

		titleText = (TextView) findViewById(R.id.txtDetectFailed);
		retryText = (TextView) findViewById(R.id.txtTryAgain);
		pairText = (TextView) findViewById(R.id.txtPairNewCircle);

		int title = R.string.detectfailed;
		// Without the extra, the detectfailed string stays the title; a given value must be a
		// string resource id, since setText(int) looks it up.
		if (getIntent().hasExtra("com.telleria.circlehome.EXTRA_TITLE")) {
			title = getIntent().getIntExtra("com.telleria.circlehome.EXTRA_TITLE", R.string.detectfailed);
		}
		titleText.setText(title);

		retryText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		pairText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}
}
