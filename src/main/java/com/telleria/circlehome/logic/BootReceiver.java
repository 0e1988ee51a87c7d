/*
 * Re-registers for push notifications when a broadcast arrives. Devices holding a go token use kid
 * push registration; all others use the general registration.
 */
package com.telleria.circlehome.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.DeviceHelper;

import com.telleria.circlehome.dashboard.DashboardActivity;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.utils.AppLog;

public class BootReceiver extends BroadcastReceiver {

	private final String TAG = BootReceiver.class.getCanonicalName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is only logged, never checked, so any broadcast delivered here triggers
		// registration.
		AppLog.logDebug(TAG, "onReceive action=" + intent.getAction());
		if( DeviceHelper.hasGoToken(context) ) {
			DashboardActivity.registerForKidPush(context);
		}
		else {
			CircleHomeApplication.registerForPushNotifications(context);
	    }
	}
	
}
