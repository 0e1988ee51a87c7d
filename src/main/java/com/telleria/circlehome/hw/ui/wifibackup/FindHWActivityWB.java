/*
 * Hardware-finding screen for the WiFi backup flow. Ping and provisioning errors both go to the
 * generic error handler. A queried CUUID that matches the one in the launching intent, ignoring
 * case, has the device address stored under its IP token key. The flow then moves on to
 * PairWiFiBackupActivityWB with that CUUID. A mismatch shows the CUUID error instead.
 */
package com.telleria.circlehome.hw.ui.wifibackup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telleria.circlehome.hw.ui.FindHWActivity;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;

public class FindHWActivityWB extends FindHWActivity {
	private static final String TAG = FindHWActivityWB.class.getCanonicalName();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void showPingError() {
		AppLog.logDebug(TAG, "onPingPongError");
		handleGenericError();
	}

		
	@Override
	protected void onQueryCuuidSuccess(String queriedCUUID) {
		AppLog.logDebug(TAG, "onQueryCUUIDSuccessHelper");
		cuuid = queriedCUUID;
		
		final String pairedCUUID = getIntent().getStringExtra(  "com.telleria.circlehome.EXTRA_CUUID");
        final Context context = getApplicationContext();
		// A missing extra yields null, which never matches, so that case also takes the CUUID
		// error path.
		if (!cuuid.equalsIgnoreCase(pairedCUUID)) {
			AppLog.logDebug(TAG, "onQueryCUUIDSuccessHelper talking to wrong circle " + 
					"pairedCUUID:" + pairedCUUID + " " +
					"queriedCUUID:" + cuuid);
			showCuuidError();
			return;
		}
		
		// Stored only after the match check, so the address is saved only under the circle the
		// user paired with.
		final String key = CircleUtils.ipTokenKey(queriedCUUID);
		CircleMediaDatabase.get(context).storeValue(key, deviceAddress);
		
		openPairWiFiBackup();
	}

	@Override
	protected void handleProvisioningError() {
		AppLog.logDebug(TAG, "handleProvisioningError");
		handleGenericError();
	}

    protected void openPairWiFiBackup() {
        final Context context = getApplicationContext();
        
        final Intent intent = new Intent();
        intent.setClass(context, PairWiFiBackupActivityWB.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_CUUID", cuuid);
        
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the pairing screen
        // does not return here.
        finish();
    }
  
}
