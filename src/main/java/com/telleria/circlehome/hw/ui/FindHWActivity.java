/*
 * Runs the inherited ping, CUUID and firmware chain to find the hardware, starting 5 seconds after
 * each resume while a spinner is shown. The chain then either ends in failure screens or continues
 * to pairing. A failed ping opens NotFoundActivity. CUUID, version or firmware errors finish the
 * screen with a toast. When no update is needed, hardware tokens are fetched and stored, the
 * hardware is provisioned with the first four tokens, and the hardware list is queried again. Only
 * then does SuccessActivity open with the CUUID and SSID. A provisioning failure also posts an
 * error report keyed by the CUUID.
 */
package com.telleria.circlehome.hw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;

import java.util.List;

import app.control.AsyncCallback;
import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;

import hardware.ProvisioningErrorReport;

import logging.Logger;

public class FindHWActivity extends FirmwareUpdateActivity {

	private static final String LOG_TAG = "com.telleria.circlehome.hw.ui.FindHWActivity";
	/**
	 * Guards retryFind so a second delayed run does not start another ping while one is running.
	 * The error paths clear it.
	 */
	private boolean isFindInProgress;
	/**
	 * A single Runnable instance, so the removeCallbacks call in onPause can cancel the one that
	 * onResume posted.
	 */
	private final Runnable retryFindRunnable = () -> retryFind();

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_abshwob;
	}
	
	@Override
	protected void initViews() {
		applyToolbarConfig(new ToolbarActivity.ToolbarConfig());
		toolbar.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Logger.debug(LOG_TAG, "onCreate");
        isFindInProgress = false;
		final View content = findViewById(R.id.activity_content);
        content.findViewById(R.id.btnContinue).setVisibility(View.GONE);
        ImageView imgMain = (ImageView) content.findViewById(R.id.imgMain);
		imgMain.setImageResource(R.drawable.image_hwsetup_findhwloader);
		UiHelper.startSpinner(imgMain, false, getApplicationContext());
        
        ((TextView) content.findViewById(R.id.txtMsgTitle)).setText(R.string.hwob_findhomebase_title);
        ((TextView) content.findViewById(R.id.txtMsg)).setText(R.string.hwob_findhomebase_msg);
        
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a retry that has not run yet. A ping that has already started carries on.
		findViewById(R.id.activity_content).removeCallbacks(retryFindRunnable);
		CircleMediaDatabase.get(getApplicationContext()).storeValue("debugHWOBEthSetupEnd", String.valueOf(System.currentTimeMillis()));
	}

	@Override
	protected void onResume() {
		super.onResume();
        Logger.debug(LOG_TAG, "onResume mFindHWInProgress=" + isFindInProgress);
		
		final View content = findViewById(R.id.activity_content);
		final int millisToWait = 5000;
		// Each resume posts a fresh attempt 5000 ms later.
		content.postDelayed(retryFindRunnable, millisToWait);
		
		CircleMediaDatabase.get(getApplicationContext()).storeValue("debugHWOBEthSetupStart", String.valueOf(System.currentTimeMillis()));
	}

	private void retryFind() {
		Logger.debug(LOG_TAG, "onResume run postDelayed");
		// don't re-run find if in progress
		if (!isFindInProgress) {
			isFindInProgress = true;
			pingSucceeded = false;
			doPing(10);
		} else {
			Logger.debug(LOG_TAG, "onResume FindHW already in progress");
		}
	}

	@Override
	protected void showDifferentHwError(String hwli) {
		isFindInProgress = false;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), FoundDifferentHwActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.telleria.circlehome.EXTRA_DIFFERENT_HW", hwli);
		startActivity(intent);
	}

	@Override
	protected void showPingError() {
		// A failed ping replaces this screen with NotFoundActivity.
		isFindInProgress = false;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), NotFoundActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void showCuuidError() {
		handleGenericError();
	}

	@Override
	protected void showVersionError() {
		handleGenericError();
	}

	@Override
	protected void proceedWithoutUpdate(String innewLifeline) {
		// No update needed, so pairing continues with the new lifeline.
		fetchTokens(innewLifeline);
	}

	@Override
	protected void showUpdateComplete() {
		// After a firmware update, the ping chain runs again on the UI thread to find the updated
		// hardware.
		runOnUiThread(() -> startFind());
	}

	@Override
	protected void showUpdateFwError() {
		handleGenericError();
	}
	
	/**
	 * Gets hardware tokens for the lifeline and stores them under it before provisioning. Auth
	 * failures end in the generic error.
	 */
	protected void fetchTokens(final String inNewLifeline) {
		Logger.debug(LOG_TAG, "getTokens");
		
		final Context context = getApplicationContext();

		CircleMediator.authorizeHardware(
				context,
				new AsyncCallback<String[]>() {
					@Override
					public void onError(final Throwable caught) {
						Logger.error(LOG_TAG, "", caught);
						handleGenericError();
					}

					@Override
					public void onSuccess(String[] tokens) {
						Logger.debug(LOG_TAG, "getTokens authorizeHardware onSuccess");
						Logger.debug(LOG_TAG, "getTokens: tokens received");
						CircleUtils.storeTokens(context, inNewLifeline, tokens);
						provisionHw(tokens);
					}
				},
				inNewLifeline);
	}

	protected void handleGenericError() {
		Logger.debug(LOG_TAG, "handleGenericError");
		isFindInProgress = false;
		// Runs on the UI thread because the network callbacks may arrive on another thread.
		runOnUiThread(() -> showConnectWifiError());
	}
	
	protected void handleProvisioningComplete() {
		Logger.debug(LOG_TAG, "handleProvisioningComplete");
		Context context = getApplicationContext();
		runOnUiThread(() -> navigateToSuccess(context));
	}

	protected void handleProvisioningError() {
		Logger.debug(LOG_TAG, "handleProvisioningError");
		handleGenericError();

		// Reports the failure for the inherited cuuid through a queued task runner. This happens
		// after the generic error handling has already been posted.
		ProvisioningErrorReport errorReport = new ProvisioningErrorReport(cuuid);

		// run the post
		FragmentTaskRunner runner = new QueueTaskRunner();
		runner.addTask(errorReport);
		runner.execute();
	}

	protected void provisionHw(String[] tokens) {
		// provision HW
		Logger.debug(LOG_TAG, "provisionHW");
		
		CompatibilityTransport.provision(
			getApplicationContext(),
			new AsyncCallback<Void>() {
				@Override
				public void onError(Throwable caught) {
					Logger.error(LOG_TAG, "", caught);
					handleProvisioningError();
				}

				@Override
				public void onSuccess(Void result) {
					Logger.debug(LOG_TAG, "provisionHW onSuccess");
					updateHwCache();
				}
			},
			tokens[0],
			tokens[1],
			tokens[2],
			tokens[3],
			deviceAddress);
	}

	protected void updateHwCache() {
		CircleMediator.queryHardware(getApplicationContext(), new AsyncCallback<List<HWInfo>>() {
			@Override
			public void onError(Throwable caught) {
				Logger.error(LOG_TAG, "", caught);
				// A failed hardware query after provisioning is treated as a provisioning error.
				handleProvisioningError();
			}

			@Override
			public void onSuccess(List<HWInfo> result) {
				Logger.debug(LOG_TAG, "updateHWCache success");
				handleProvisioningComplete();
			}
		});
	}

	private void showConnectWifiError() {
		Context context = getApplicationContext();
		// Finishes before the toast; the application context lets the toast still show after the
		// activity closes.
		finish();
		Toast.makeText(context, R.string.connectwifi_msg, Toast.LENGTH_SHORT).show();
	}
	
	private void startFind() {
		doPing(10);
	}

	private void navigateToSuccess(Context context) {
		// Records the network the hardware was paired on before moving to SuccessActivity.
		CircleMediaDatabase.get(context).storeValue("pairedSSID", currentSsid);
		Intent intent = new Intent();
		intent.setClass(context, SuccessActivity.class);
		intent.putExtra("com.telleria.circlehome.EXTRA_CUUID", cuuid);
		intent.putExtra("com.telleria.circlehome.EXTRA_NETWORK_NAME", currentSsid);
		startActivity(intent);
		finish();
	}

}
