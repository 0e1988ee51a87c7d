/*
 * Resets all registered components on each broadcast, then checks for a stored identity token.
 * With a token it returns silently; without one it only logs.
 */
package com.telleria.circlehome.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.control.ComponentRegistry;

import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleIdentity;
import com.tornevan.core.util.Validation;

public class ConnectivityReceiver extends BroadcastReceiver {
	
	private static final String TAG = ConnectivityReceiver.class.getCanonicalName();

	@Override
	public void onReceive(Context context, Intent intent) {

		// The reset runs before the token check, so it happens whether or not a token exists.
		ComponentRegistry.resetAll();
		
		final String token = CircleIdentity.getToken(context);
		if (Validation.isNotEmpty(token)) return;
		
		AppLog.logDebug(TAG, "onReceive ignoring, no token");
	}
	
}
