/*
 * Guides the user onto the hardware's own hotspot and then hands control to the firmware-check
 * chain inherited from FirmwareUpdateActivity. On screen it shows the hotspot SSID and password,
 * falling back to defaults when the cached values fail validation. While resumed, it polls the
 * phone's Wi-Fi SSID every 2 seconds until a valid Circle SSID is joined and Wi-Fi is ready, then
 * calls doPing. The inherited callbacks decide what happens next. Error results go back to
 * polling. Different hardware opens FoundDifferentHwActivity, and a finished update opens
 * ConfirmFWUpdateActivity. No update needed leads, after 2 seconds, to ChooseWiFiActivity. On
 * post-Oreo devices, fine location permission must be granted before polling starts, and debug
 * timestamps are written to CircleMediaDatabase.
 */
package com.telleria.circlehome.hw.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.telleria.circlehome.hw.logic.HwUtils;
import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.ui.ConfirmFWUpdateActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.CircleValidation;
import com.google.android.material.snackbar.Snackbar;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import app.compat.BuildVersionHelper;
import app.compat.PermissionCallback;
import app.compat.PermissionUtils;
import app.network.NetworkUtils;
import app.storage.SecureStore;
import app.ui.bottomsheet.Task;

import java.lang.ref.WeakReference;
import java.util.List;

import app.control.AsyncCallback;

import logging.Logger;

public class ConnectHotspotActivity extends FirmwareUpdateActivity {
	
	private static final String LOG_TAG = "com.telleria.circlehome.hw.ui.ConnectHotspotActivity";
	
	/**
	 * Set in onResume and cleared in onPause; checkSsid only reschedules itself while this is
	 * true, so polling stops when the screen is paused.
	 */
	private boolean isResumed;
	/**
	 * Written on the UI thread and read by FwUpdateWaitTask's background loop. Every result
	 * callback clears it, which ends that loop.
	 */
	private boolean isWaitingForFwUpdate;
	/**
	 * Used only as a handler for the delayed SSID checks and the delayed ChooseWiFi navigation.
	 */
	private View contentView;
	/**
	 * Built once in onCreate and shown or dismissed by the permission results; the null check in
	 * showPermissionRationale covers calls made before onCreate.
	 */
	private Snackbar snackbar3;


	@Override
	protected int getLayoutResId() {
		return R.layout.activity_connecthotspot;
	}

	@Override
	protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig());
        backButton.setOnClickListener(this::onBackClicked);
	}

	@SuppressLint("StringFormatInvalid")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(LOG_TAG, "onCreate");
        
    	contentView = findViewById(R.id.imgMain);
		Context context = getApplicationContext();
		Resources resources = context.getResources();
		// The cache may hold no hardware info; then both strings stay empty and are replaced below
		// whenever validation rejects them.
		HWInfo hwinfo = CacheMediator.getInstance().getHwInfo();
		String hotspotssid = "";
		String hotspotpw = "";
		if (hwinfo != null) {
			hotspotssid = hwinfo.getHotspotSSID();
			hotspotpw = hwinfo.getHotspotPW();
		}
		if (!CircleValidation.isValidCircleSsid(hotspotssid)) {
			hotspotssid = resources.getString(R.string.hotspotssid_default);
		}
		// strip quotes from the ssid
		hotspotssid = hotspotssid.replaceAll("\"", "");
		if (!Validation.isValidPassword(hotspotpw)) {
			Logger.debug(LOG_TAG, "using default value for pw");
			hotspotpw = resources.getString(R.string.hotspotpassword_default);
		}
		final TextView txtHotspot = (TextView) findViewById(R.id.txtHotspotTitle);
		final TextView txtPw = (TextView) findViewById(R.id.txtHotspotPassword);
		txtHotspot.setText(getString(R.string.hwob_connecthotspot_title, hotspotssid));
		txtPw.setText(getString(R.string.hotspotpassword_label, hotspotpw));
		
		// copy password to clipboard
		final Button btnCopy = (Button) findViewById(R.id.btnCopy);
		// An effectively final copy of the chosen password, needed so the anonymous listener can
		// capture it.
		final String password = hotspotpw;
		btnCopy.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				copyPassword(btnCopy, password, v);
			}
		});
		
		// help
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(v -> openHelp(context, v));

		snackbar3 = Snackbar.make(findViewById(android.R.id.content), R.string.toast_grantpermissions_hw,
				Snackbar.LENGTH_LONG);
		
	}
	
	@Override
	protected void onPause() {
		// Clearing the flag stops further rescheduling. A check that is already posted still runs
		// once, but it will not queue another.
		super.onPause();
		isResumed = false;
		CircleMediaDatabase.get(getApplicationContext())
			.storeValue("debugHWOBHotspotValidateEnd", String.valueOf(System.currentTimeMillis()));
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {

		// PermissionUtils sorts the raw result into the granted or denied callback below.
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
			
			@Override
			public void onPermissionsDenied(int requestCode, List<String> perms) {
				Logger.debug(LOG_TAG, "onPermissionsDenied");
				// Only results for this screen's location request are handled; otherwise the
				// snackbar is left as it is.
				if (!isLocationPermissionGranted(requestCode, perms)) {
					return;
				}
				// show rationale
				showPermissionRationale(true);
			}

			@Override
			public void onPermissionsGranted(int requestCode, List<String> perms) {
				Logger.debug(LOG_TAG, "onPermissionsGranted");
				if (!isLocationPermissionGranted(requestCode, perms)) {
					return;
				}
				// remove rationale
				showPermissionRationale(false);
			}
		});
	}

	/**
	 * True when the result comes from requestLocationPermission (code 55) and lists fine location.
	 * It does not itself check whether the permission was granted; the callback that calls it
	 * settles that.
	 */
	private boolean isLocationPermissionGranted(int requestCode, List<String> perms) {
		return 55 == requestCode &&
			perms.contains(Manifest.permission.ACCESS_FINE_LOCATION);
	}
	
	/**
	 * Either starts the inherited ping chain once the phone is on a valid Circle SSID with Wi-Fi
	 * ready, or tries again 2 seconds later. The retry only happens while resumed; onResume
	 * restarts the cycle.
	 */
	private void checkSsid() {
		Logger.debug(LOG_TAG, "checkSSID");
		Context applicationContext = getApplicationContext();
		String ssid = NetworkUtils.getWifiSsid(applicationContext);
		if (CircleValidation.isValidCircleSsid(ssid) &&
				NetworkUtils.isWifiReady(applicationContext)) {
			// Resets the inherited success flag so results from an earlier ping do not count for
			// this attempt.
			pingSucceeded = false;
			doPing(10);
		} else {
			if (isResumed) {
				scheduleCheckSsid();
			}
		}
	}
	
	private void scheduleCheckSsid() {
		contentView.postDelayed(() -> checkSsid(), 2000);
	}

	@Override
	protected int getPingRetryCount() {
		// Overrides the retry count the base class uses for pings on this screen.
		return 3;
	}

	@Override
    protected void queryCuuid() {
        Logger.debug(LOG_TAG, "ConnectHotspotActivity queryCUUID");
        // Passes results to the base class handlers, which continue the firmware and version
        // checks or report a CUUID error.
        CompatibilityTransport.queryCUUID(
                getApplicationContext(),
                new AsyncCallback<String>() {

                    @Override
                    public void onError(Throwable caught) {
                        Logger.error(LOG_TAG, "", caught);
                        onQueryCuuidError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        Logger.debug(LOG_TAG, "ConnectHotspotActivity queryCUUID " + result);
                        onQueryCuuidSuccess(result);
                    }
                },
                deviceAddress,
                3000,
                1000);
	}
	
	@Override
	protected void showDifferentHwError(String hwli) {
		// Any result ends the firmware wait, so the background task stops at its next one-second
		// check.
		isWaitingForFwUpdate = false;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), FoundDifferentHwActivity.class);
		// CLEAR_TOP removes activities above an existing FoundDifferentHwActivity, and SINGLE_TOP
		// reuses that instance rather than creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.telleria.circlehome.EXTRA_DIFFERENT_HW", hwli);
		startActivity(intent);
	}

	@Override
	protected void showPingError() {
		isWaitingForFwUpdate = false;
		// Ping, CUUID, version and firmware failures all restart checkSsid, which pings again if
		// still on the hotspot or otherwise keeps polling.
		checkSsid();
	}

	@Override
	protected void showCuuidError() {
		isWaitingForFwUpdate = false;
		checkSsid();
	}

	@Override
	protected void showVersionError() {
		isWaitingForFwUpdate = false;
		checkSsid();
	}

	@Override
	protected void proceedWithoutUpdate(String newLifeline) {
		isWaitingForFwUpdate = false;
		scheduleChooseWiFi();
	}

	@Override
	protected void showUpdateComplete() {
    	isWaitingForFwUpdate = false;
		// Reuses the incoming intent, so its extras are carried over to ConfirmFWUpdateActivity.
		Intent intent = getIntent();
		intent.setClass(getApplicationContext(), ConfirmFWUpdateActivity.class);
		startActivity(intent);
	}

	@Override
	protected void showUpdateFwError() {
		isWaitingForFwUpdate = false;
		checkSsid();
	}

	private void scheduleChooseWiFi() {
		Context applicationContext = getApplicationContext();
		contentView.postDelayed(() -> chooseWiFiDelayed(applicationContext), 2000);
	}
	
	private void chooseWiFiDelayed(Context applicationContext) {
		// Adds the hotspot name to the intent that started this activity, keeping that intent's
		// other extras. The inherited currentSsid is stripped of quotes first.
		Intent intent = getIntent();

		String currentSsidF = HwUtils.stripQuotes(currentSsid);
		Logger.debug(LOG_TAG, "chooseWiFiDelayed putting hotspot ssid: " + currentSsidF);
		intent.putExtra("com.telleria.circlehome.EXTRA_HOTSPOT_NAME", currentSsidF);

		// choose the WiFi network name the user wants
		intent.setClass(applicationContext, ChooseWiFiActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Finishing removes this screen, so back from ChooseWiFiActivity does not return to
		// hotspot polling.
		finish();
	}

	private void onBackClicked(View v) {
		onBackPressed();
	}

	private void startFwUpdateWait() {
		// The flag is set before the task starts, so the do-while loop sees it as true after its
		// first sleep.
		isWaitingForFwUpdate = true;
		new FwUpdateWaitTask(ConnectHotspotActivity.this).execute();
	}
	
	@Override
	protected void updateFirmware(String innewLifeline) {
		super.updateFirmware(innewLifeline);
		// runOnUiThread runs the start at once on the UI thread, or posts it there when called
		// from another thread.
		runOnUiThread(() -> startFwUpdateWait());
	}

	// waits while the firmware update is pending and records its start and end times
	private static class FwUpdateWaitTask extends Task<Void> {
		
		/**
		 * Held weakly, so the waiting loop does not keep a destroyed activity from being
		 * collected.
		 */
		private WeakReference<ConnectHotspotActivity> activityRef;

		@Override
		protected Void doInBackground(Void... params) {
			ConnectHotspotActivity activity = activityRef.get();
			if (activity == null) {
				Logger.warn(LOG_TAG, "null activity, returning");
				return null;
			}
			SecureStore databaseStore = CircleMediaDatabase.get(activity.getApplicationContext());
			databaseStore.storeValue("debugHWOBFWUpdateStart", String.valueOf(System.currentTimeMillis()));
			// Sleeps at least once, then checks every second. For example, if the flag is cleared
			// 2.5 s after the start, the loop ends after the third sleep, at about 3 s.
			do {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Logger.error(LOG_TAG, "", e);
				}
			} while (activityRef.get() != null && activityRef.get().isWaitingForFwUpdate);
			databaseStore.storeValue("debugHWOBFWUpdateEnd", String.valueOf(System.currentTimeMillis()));

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		FwUpdateWaitTask(ConnectHotspotActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

	}
	
	private void copyPassword(Button b, final String password, View v) {
		// The label changes to "copied" even when no clipboard service is available and nothing is
		// copied.
		b.setText(R.string.copied);
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("hotspot password", password);
		if (clipboard != null) {
			clipboard.setPrimaryClip(clip);
		}
	}
	
	private static void openHelp(Context context, View v) {
		// Opens the fixed help page through CircleUtils with the given context.
		CircleUtils.openUrl(context, "https://help.vendor.example/cant-connect-to-hotspot");
	}
	
	private void requestLocationPermission() {
		// request permission
		requestPermissions(
			new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
			55);
	}
	
	private void showPermissionRationale(boolean isShowing) {
		Logger.debug(LOG_TAG, "showPermissionRationale show=" + isShowing);
		if (snackbar3 == null) {
			return;
		}
		if (isShowing) {
			snackbar3.show();
		} else {
			snackbar3.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		Logger.debug(LOG_TAG, "onResume");
		super.onResume();		
		isResumed = true;

		// With a VPN active, only the alert is shown and SSID polling is not started.
		if (NetworkUtils.isVpnActive()) {
			AlertDialogHelper.showAlertFromResources(this, R.string.disable_vpn, R.string.disable_vpn_msg, R.string.ok);
			return;
		}
    	
		Context applicationContext = getApplicationContext();
		// check location permission on post-Oreo devices
	    if (BuildVersionHelper.INSTANCE.isPostOreo()) {
    		// Without fine location permission, the request is made and polling does not start on
    		// this resume.
    		if (!PermissionUtils.hasPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
    			requestLocationPermission();
    			return;
    		}

    		CircleMediaDatabase.get(applicationContext).storeValue("debugHWOBHotspotValidateStart", String.valueOf(System.currentTimeMillis()));
    	    checkSsid();
    	    
    	    return;
	    }
	    
		CircleMediaDatabase.get(applicationContext).storeValue("debugHWOBHotspotValidateStart", String.valueOf(System.currentTimeMillis()));
	    checkSsid();

	}

}
