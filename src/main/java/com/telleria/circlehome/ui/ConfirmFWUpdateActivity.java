/*
 * Full-screen confirmation shown before a firmware update, which reports the user's choice as an
 * activity result. The result starts as RESULT_CANCELED, so leaving in any way other than the
 * update button reports cancel. The button sets RESULT_OK and finishes.
 */
package com.telleria.circlehome.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tornevan.circle.R;

import app.control.ComponentRegistry;
import logging.Logger;

public class ConfirmFWUpdateActivity extends UnlimitedActivity {
	private static final String TAG = ConfirmFWUpdateActivity.class.getName();

	private ImageView dimImage;
	private Button updateButton;

	@Override
	protected void updateSnackbar() {
		// Instead of showing a snackbar, this screen resets all components in ComponentRegistry.
		Logger.log(TAG, "updateCBSnackbar disabled, resetting all");
		ComponentRegistry.resetAll();
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_confirmfwupdate);

		overlayEnabled = false;

		setResult(Activity.RESULT_CANCELED);

		dimImage = (ImageView) findViewById(R.id.imgConfirmFWUpdateDim);
		updateButton = (Button) findViewById(R.id.btnFWUpdate);

		// The empty listener makes the dim backdrop consume taps so they do not reach views
		// beneath it, and its click sound is turned off.
		dimImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Do nothing.
			}
		});
		dimImage.setSoundEffectsEnabled(false);

		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
}
