/*
 * Works out which router setup screen comes next, based on the router's current settings. On each
 * resume it queries the settings and keeps the waiting screen up for at least two seconds. Then,
 * on the UI thread, it stores OpenDNSEnabled and DeviceMode in CircleDbHelper and picks a branch.
 * When CircleEnabled is "1", it finds the device by broadcast ping (falling back on the gateway
 * address), saves that address and queries contact info to choose the enabled or disabled status
 * screen. Otherwise the model and SOAP version checks choose the disabled, not-found or
 * old-firmware screen, or just close it. A failed settings query returns to NGPrepActivity with a
 * toast.
 */
package com.telleria.circlehome.ui.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.telleria.circlehome.logic.QueryCallback;
import com.telleria.circlehome.logic.ResponseParser;
import com.telleria.circlehome.model.CircleDbHelper;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.net.RouterUtils;
import com.telleria.circlehome.ui.BaseActivity;
import com.telleria.circlehome.ui.ob.CrossroadsActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.util.HashMap;

import app.ui.bottomsheet.ViewUtils;
import gateway.GatewayIpProvider;
import app.network.BroadcastPinger;

public class DetectNGActivity extends BaseActivity {

	private static final String logTag = DetectNGActivity.class.getName();
	/**
	 * Set on every onResume. waitMinimumTime measures from this value, so the minimum wait counts
	 * from the latest resume, not from creation.
	 */
	private long resumeTimeMillis = 0;
	private ImageView loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detectnetgear);
		loadingView = (ImageView)findViewById(R.id.imgLoading);
		ViewUtils.setVisible(loadingView, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTimeMillis = System.currentTimeMillis();
		// Runs on each resume, so coming back to this screen queries the router again. Both
		// callbacks wait out the minimum time on their own thread first and only then post the
		// screen change to the UI thread.
		RouterUtils.queryCurrentSettings(new QueryCallback(){
			private void waitMinimumTime() {
				// ensure that a reasonable minimum amount of time has been spent
				// for the user to see that we're working
				long elapsedTimeMs = System.currentTimeMillis() - resumeTimeMillis;
				// Example: if the reply arrives 600 ms after resume, elapsed is 600 and the thread
				// sleeps 1400 ms. At 2000 ms or later there is no sleep. An interrupt only logs
				// and cuts the wait short.
				if(elapsedTimeMs < 2000) {
					long sleepTimeMs = (2000 - elapsedTimeMs); 
					AppLog.logDebug(logTag, "waitMinimum sleepTimeMs="+sleepTimeMs);
					try { Thread.sleep(sleepTimeMs); } catch(InterruptedException ex) { AppLog.logErrorWithThrowable(logTag, "InterruptedException ", ex); }
				}
			}
			@Override
			public void onSuccess(final String resultStr) {
				// Parsing happens before the wait, so only the screen change is delayed.
				HashMap<String, String> settings = ResponseParser.parseResponse(resultStr);
				waitMinimumTime();
				runOnUiThread(new Runnable() {
					public void run() {
						handleRouterSettings(settings);
					}
				});
			}

			@Override
			public void onError(final String message) {
				AppLog.logWarning(logTag, "queryCurrentSettings error=" + message);
				waitMinimumTime();
				runOnUiThread(new Runnable() {
					public void run() {
						showCheckInternetError();
					}
				});
			}
		});
	}
	
	/**
	 * CLEAR_TOP brings back NGPrepActivity and removes activities above it if it is already on the
	 * stack. This screen is not finished here.
	 */
	private void showCheckInternetError() {
		Context context = getApplicationContext();
		Toast.makeText(context, R.string.checkinternetconnection, Toast.LENGTH_SHORT).show();
		Intent setupIntent = new Intent();
		setupIntent.setClass(context, NGPrepActivity.class);
		setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(setupIntent);
	}
	
	/**
	 * super is not called, so Back does not leave this screen; it only hides the spinner.
	 */
	@Override
	public void onBackPressed() {
		ViewUtils.hide(loadingView);
	}
	
	private void handleRouterSettings(HashMap<String, String> settings) {
		Context context = getApplicationContext();
		String routerModel = settings.get("Model");
		String soapVersion = settings.get("SOAPVersion");
		boolean isRouterSupported = RouterUtils.isModelSupported2(routerModel);
		boolean isAppSupported = RouterUtils.isModelAppSupported2(routerModel, soapVersion);
		boolean isAppNewSupported = RouterUtils.isModelNewAppSupported2(routerModel, soapVersion);
		AppLog.logDebug(logTag, String.format("routerSupported? \"%s\" %b", routerModel, isRouterSupported));
		String circleEnabledStr = settings.get("CircleEnabled");
		// CircleEnabled is read first, with CircleEnable as the fallback key. If neither is
		// present the string stays null. Null counts as not enabled and also fails the
		// circleEnabledStr != null test below.
		if(circleEnabledStr == null) { circleEnabledStr = settings.get("CircleEnable"); }
		String openDnsEnabled = settings.get("OpenDNSEnabled");
		String deviceMode = settings.get("DeviceMode");
		// These values are kept for later: NGEnableCircleActivity reads OpenDNSEnabled, and
		// queryContactInfo reads DeviceMode when its query fails.
		CircleDbHelper.getOrCreate(context).setValue("OpenDNSEnabled", openDnsEnabled);
		CircleDbHelper.getOrCreate(context).setValue("DeviceMode", deviceMode);
		
		boolean circleEnabled = "1".equalsIgnoreCase(circleEnabledStr);
		AppLog.logDebug(logTag, String.format("circleEnabled? \"%s\" %b", circleEnabledStr, circleEnabled));
		AppLog.logDebug(logTag, 
				String.format("handleRouterSettings routerModel=%s, circleEnabled=%b, routerSupported=%b, appSupported=%b, isNewAppSupported=%b",
						routerModel, circleEnabled, isRouterSupported, isAppSupported, isAppNewSupported));
		// Only a CircleEnabled of "1" (in any case) leads to device discovery. The method returns
		// after starting the ping, and queryContactInfo then picks the next screen.
		if(circleEnabled) {
			// save the router model, then query for the ipaddress
			CircleDbHelper.getOrCreate(getApplicationContext()).setValue("routerModel", routerModel);
			BroadcastPinger locator = new BroadcastPinger();
			locator.pingNetwork("blue", new BroadcastPinger.PingCallback() {
				@Override
				public void onError(Exception ex) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleDiscoveryError();
						}
					});
				}
				@Override
				public void onSuccess(final String routerIpAddr) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							queryContactInfo(routerIpAddr);
						}
					});
				}
			});
			return;
		}
		// Order matters. Examples: CircleEnabled "0" with appSupported opens the disabled status
		// screen. A missing key with appSupported skips this branch, and if the router is
		// supported it opens the old-firmware screen.
		if(circleEnabledStr != null && isAppSupported) {
			openCircleStatusActivity(false);
		} else if(!isRouterSupported) {
			openCircleNotFound();
		} else {
			if(isAppSupported) {
				openOldFirmware();
			} else if(isAppNewSupported) {
				// no screen to open here, so close this one
				finish();
			} else {
				openCircleNotFound();
			}
		}
	}
	
	/**
	 * The address is saved under circleIpAddr before CircleMediator.queryContactInfo is called
	 * with only the context. On success the enabled status screen opens.
	 */
	private void queryContactInfo(String routerIp) {
		Context context = getApplicationContext();
		CircleDbHelper.getOrCreate(context).setValue("circleIpAddr", routerIp);
		CircleMediator.queryContactInfo(context, new QueryCallback() {
			@Override
			public void onSuccess(final String result) {
				AppLog.logDebug(logTag, "queryContactInfo result=" + result);
				openCircleStatusActivity(true);
			}

			@Override
			public void onError(String error) {
				AppLog.logDebug(logTag, "queryContactInfo error=" + error);
				// Any DeviceMode other than exactly "0", including a missing one, counts as active
				// and opens the disabled status screen. With "0", an "invalid token" error opens
				// nothing and this screen stays; any other error opens not-found.
				boolean circleActive = !("0".equals(CircleDbHelper.getOrCreate(context).getValue("DeviceMode")));
				if(circleActive) {
					openCircleStatusActivity(false); 
				} else {
					if(!error.contains("invalid token")) {
						openCircleNotFound();
					}
				}
			}
		});
	}
	
	/**
	 * The flag picks between the enabled and disabled status screens. Each opener finishes this
	 * activity, so Back does not return to detection.
	 */
	private void openCircleStatusActivity(boolean circleEnabled) {
		Intent statusIntent = new Intent();
		if(circleEnabled) {
			statusIntent.setClass(getApplicationContext(), RouterCircleEnabledActivity.class);
		} else {
			statusIntent.setClass(getApplicationContext(), RouterCircleDisabledActivity.class);
		}
		startActivity(statusIntent);
		finish();
	}
	
	private void openCircleNotFound() {
		Intent notFoundIntent = new Intent();
		notFoundIntent.setClass(getApplicationContext(), RouterCircleNotFoundActivity.class);
		startActivity(notFoundIntent);
		finish();
	}
	
	private void openOldFirmware() {
		Intent oldFirmwareIntent = new Intent();
		oldFirmwareIntent.setClass(getApplicationContext(), NGOldFWActivity.class);
		startActivity(oldFirmwareIntent);
		finish();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 28 coming back with RESULT_CANCELED is handled: it returns to
        // CrossroadsActivity with CLEAR_TOP and closes this screen. Any other result is ignored.
        if(requestCode == 28) {
            if(resultCode == Activity.RESULT_CANCELED) {
            	Intent xroadsIntent = new Intent();
            	xroadsIntent.setClass(getApplicationContext(), CrossroadsActivity.class);
            	xroadsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(xroadsIntent);
            	finish();
            }
        }
    }

    /**
     * Used when the ping fails. A non-empty gateway address is tried as the device address.
     * Without one, a toast is shown and NGPrepActivity starts without this screen finishing.
     */
    private void handleDiscoveryError() {
    	Context context = getApplicationContext();
    	String gatewayIpAddr = GatewayIpProvider.getIpAddress(context);
    	if(Validation.isNotEmpty(gatewayIpAddr)) {
    		// fall-back to the gateway IP address
    		AppLog.logDebug(logTag, "handlePingPongError falling back on router ip " + gatewayIpAddr);
    		queryContactInfo(gatewayIpAddr);
    	} else {
			Toast.makeText(context, R.string.cantconnecttocircle, Toast.LENGTH_SHORT).show();
			Intent setupIntent = new Intent();
			setupIntent.setClass(context, NGPrepActivity.class);
			setupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(setupIntent);
    	}
    }
}
