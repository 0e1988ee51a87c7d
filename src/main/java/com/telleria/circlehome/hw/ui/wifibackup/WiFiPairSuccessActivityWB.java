/*
 * Success screen for the backup flow. It reuses the shared hardware-setup layout and hides the
 * back button. Once the hardware cache is updated, it opens HomeActivity.
 */
package com.telleria.circlehome.hw.ui.wifibackup;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telleria.circlehome.hw.ui.WiFiPairedActivity;
import com.telleria.circlehome.ui.HomeActivity;
import com.tornevan.circle.R;

public class WiFiPairSuccessActivityWB extends WiFiPairedActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_abshwob;
	}

	@Override
	protected void initViews() {
		backButton.setVisibility(View.GONE);
	}

	@Override
	protected void onHwCacheUpdated() {
        final Context context = getApplicationContext();
		final Intent intent = new Intent();
		intent.setClass(context,  HomeActivity.class);
		// This screen does not call finish, so it stays beneath HomeActivity.
		startActivity(intent);
	}
	
}
