/*
 * Turns on CircleEnabled on the router, then finds and checks the device before handing over. Each
 * resume starts a chain of asynchronous steps, each started from the previous step's callback.
 * OpenDNS is turned off first if the stored OpenDNSEnabled is "1", the enable request is sent, and
 * the settings are polled until CircleEnabled reads "1". Then the stored router credentials are
 * cleared and the device address is found by broadcast ping or from the gateway. The address is
 * saved as circleIpAddr, and an account check with retries decides whether TorsaBexHelper is
 * started. A failed OpenDNS or enable request, or a poll that runs out of tries, shows a toast and
 * finishes the screen.
 */
package com.telleria.circlehome.ui.router;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.telleria.circlehome.logic.QueryCallback;
import com.telleria.circlehome.logic.ResponseParser;
import com.telleria.circlehome.model.CircleDbHelper;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.net.NGSOAPClient;
import com.telleria.circlehome.net.RouterUtils;
import com.telleria.circlehome.ui.TorsaBexHelper;
import com.telleria.circlehome.ui.BaseActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import java.util.HashMap;

import app.ui.bottomsheet.ViewUtils;
import gateway.GatewayIpProvider;
import app.network.BroadcastPinger;

public class NGEnableCircleActivity extends BaseActivity {

	private static final String logTag = NGEnableCircleActivity.class.getName();

	// ---- views
	private ImageView loadingView;
	
	// --------------------------------------------------------
	// ---- lifecycle methods
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ngenablingcircle);
		loadingView = (ImageView)findViewById(R.id.imgLoading);
	}

	@Override
	protected void onResume() { 
		super.onResume(); 
		AppLog.logDebug(logTag, "onResume");
		ViewUtils.setVisible(loadingView, false);
		// Runs on every resume, so the whole enable sequence is sent to the router again each time
		// this screen comes back to the front.
		applyOpenDnsSetting();
	}
	
	@Override
	public void onBackPressed() {
		ViewUtils.hide(loadingView);
	}
	
	// --------------------------------------------------------
	// ---- private methods

	private void verifyCircleAccount() {
		// One query only. A failure other than an invalid token hands over to
		// retryQueryContact(5).
		final Context context = getApplicationContext();
		CircleMediator.queryContactInfo(context, new QueryCallback() {
			@Override
			public void onSuccess(String resultStr) {
				AppLog.logDebug(logTag, "queryContactInfo result=" + resultStr);
				proceedWithAccount(context);
			}
			
			@Override
			public void onError(String message) {
				AppLog.logDebug(logTag, "queryContactInfo error=" + message);
				if(message.contains("invalid token")) { onInvalidToken(); }
				else { retryQueryContact(5); }
			}
		});
	}
	
	/**
	 * A non-blank circleIpAddr is required. With one, TorsaBexHelper is started and this screen
	 * finishes; with a null or blank value, onSetupRequired is called.
	 */
	private void proceedWithAccount(Context context) {
		String circleIp = CircleDbHelper.getOrCreate(context).getSetting("circleIpAddr");
		if(circleIp == null || circleIp.trim().isEmpty()) {
			onSetupRequired();
		} else {
			TorsaBexHelper.start(this);
			finish();
		}
	}

	/**
	 * Each failed attempt sleeps 3 s on the callback's thread and calls itself with one try fewer.
	 * Example from verifyCircleAccount: retry(5) down to retry(0) makes six more queries, seven in
	 * all, with five 3 s waits (15 s) before the toast. An invalid token stops the retries at
	 * once.
	 */
	private void retryQueryContact(final int ntries) {
		final Context context = getApplicationContext();
		CircleMediator.queryContactInfo(context, new QueryCallback() {
			@Override
			public void onSuccess(final String resultStr) {
				AppLog.logDebug(logTag, "retryQueryContact result=" + resultStr);
				proceedWithAccount(context);
			}
			
			@Override
			public void onError(String message) {
				AppLog.logDebug(logTag, "retryQueryContact error=" + message);
				if(message.contains("invalid token")) {
					onInvalidToken();
				} else { 
					if(ntries>=1) {
						// wait and retry
						try { Thread.sleep(3*1000); } catch(InterruptedException ex) { AppLog.logErrorWithThrowable(logTag, "", ex); }
						retryQueryContact(ntries-1);
					} else {
						// give up
						runOnUiThread(new Runnable() {
							public void run() {
								showCantConnectToast();
								onSetupRequired();
							}
						});
					}
				}
			}
		});
	}
	
	private void showCantConnectToast() {
		Toast.makeText(getApplicationContext(), R.string.cantconnecttocircle, Toast.LENGTH_LONG).show();
	}
	
	private void onInvalidToken() {
	}

	private void onSetupRequired() {
	}

	/**
	 * The detection screen stored this value from the router's settings. Only the exact value "1"
	 * turns OpenDNS off before enabling; any other value, or none, goes straight to enableCircle.
	 */
	private void applyOpenDnsSetting() {
		Context context = getApplicationContext();
		String openDnsEnabledFlag = CircleDbHelper.getOrCreate(context).getValue("OpenDNSEnabled");
		if("1".equals(openDnsEnabledFlag)) {
			disableOpenDns();
		} else {
			enableCircle();
		}
	}
	
	/**
	 * The status reply is only logged. Success and error both continue to discoverRouterIp.
	 */
	private void queryCircleStatus() {
		RouterUtils.queryCircleStatus(new QueryCallback() {
			@Override
			public void onSuccess(String resultStr) {
				AppLog.logDebug(logTag, "queryCircleStatus " + resultStr);
				discoverRouterIp();
			}
			
			@Override
			public void onError(String message) {
				AppLog.logDebug(logTag, "queryCircleStatus " + message);
				discoverRouterIp();
			}
		});
	}
	
	private void discoverRouterIp() {
		BroadcastPinger locator = new BroadcastPinger();
		// On success the found address is saved as circleIpAddr before the account check is posted
		// to the UI thread.
		locator.pingNetwork("blue", new BroadcastPinger.PingCallback() {
			@Override
			public void onSuccess(final String routerIpAddr) {
				CircleDbHelper.getOrCreate(getApplicationContext()).setValue("circleIpAddr", routerIpAddr);
				runOnUiThread(new Runnable() {
					public void run() {
						verifyCircleAccount();
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				runOnUiThread(new Runnable() {
					public void run() {
						handleDiscoveryError();
					}
				});
			}
		});
	}

    /**
     * Fallback when the ping fails. A non-empty gateway address is saved as circleIpAddr and
     * checked. Otherwise only a toast is shown and the screen stays open.
     */
    private void handleDiscoveryError() {
    	Context context = getApplicationContext();
    	String gatewayIpAddr = GatewayIpProvider.getIpAddress(context);
    	if(gatewayIpAddr != null && !gatewayIpAddr.isEmpty()){
    		// fall-back to the gateway IP address
    		AppLog.logDebug(logTag, "handlePingPongError falling back on router ip "+gatewayIpAddr);
    		CircleDbHelper.getOrCreate(getApplicationContext()).setValue("circleIpAddr", gatewayIpAddr);
    		verifyCircleAccount();
    	} else {
    		Toast.makeText(context, R.string.cantconnecttocircle, Toast.LENGTH_SHORT).show();
    	}
    }
	
	private void disableOpenDns() {
		AppLog.logDebug(logTag, "disableOpenDNS");
		// Sends ENABLEOPENDNS with "0", which turns OpenDNS off. enableCircle runs only after a
		// response arrives, so the two router requests go out one after the other.
		NGSOAPClient.RequestType requestType = NGSOAPClient.RequestType.ENABLEOPENDNS;
		String params = "0";   // disable
		NGSOAPClient.sendRequestAsync(NGSOAPClient.RequestFactory.build(requestType, params), new NGSOAPClient.ResponseCallback(){
			@Override
			public void onResponse(final NGSOAPClient.SoapResponse response) {
				AppLog.logDebug(logTag, "enableCircle onSuccess "+response.statusCode+", "+response.responseText);
				runOnUiThread(new Runnable() {
					public void run() {
						enableCircle();
					}
				});
			}
			
			@Override
			public void onError(String error) {
				AppLog.logDebug(logTag, "enableCircle onFailure "+error);
				showRequestFailed();
			}
		});
	}

	private void enableCircle() {
		AppLog.logDebug(logTag, "enableCircle");
		NGSOAPClient.RequestType requestType = NGSOAPClient.RequestType.ENABLECIRCLE;
		String params = "1"; // enable
		// Any response, whatever its status code, starts the poll. Only onError stops the
		// sequence, through showRequestFailed.
		NGSOAPClient.sendRequestAsync(NGSOAPClient.RequestFactory.build(requestType, params), new NGSOAPClient.ResponseCallback(){
			@Override
			public void onResponse(NGSOAPClient.SoapResponse response) {
				AppLog.logDebug(logTag, "enableCircle onSuccess "+response.statusCode+", "+response.responseText);
				waitForCircleEnabled();
			}
			
			@Override
			public void onError(String error) {
				AppLog.logDebug(logTag, "enableCircle onFailure "+error);
				showRequestFailed();
			}
		});
	}

	/**
	 * Polls the settings until CircleEnabled is "1". Example with 10 tries: each miss or error
	 * waits 2 s and recurses with ntries-1. That means at most 10 queries and 10 waits (about 20 s
	 * of sleep) before ntries reaches 0 and the request-failed toast appears.
	 */
	private void queryRouterCircleEnabled(final int ntries) {
		AppLog.logDebug(logTag, "queryRouterCircleEnabled "+ntries);
		if(ntries <= 0) {
			showRequestFailed();
			return;
		}
		RouterUtils.queryCurrentSettings(new QueryCallback() {
			@Override
			public void onSuccess(String resultStr) {
				final HashMap<String, String> settings = ResponseParser.parseResponse(resultStr);
				String circleEnabledStr = settings.get("CircleEnabled");
				boolean circleEnabled = "1".equalsIgnoreCase(circleEnabledStr);
				AppLog.logDebug(logTag, String.format("circleEnabled? \"%s\" %b", circleEnabledStr, circleEnabled));
				if(!circleEnabled) {
					waitBeforeRetry();
					queryRouterCircleEnabled(ntries-1);
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							handleCircleEnabledSettings(settings);
						}
					});
				}
			}
			
			@Override
			public void onError(String message) {
				AppLog.logWarning(logTag, "queryCurrentSettings error=" + message);
				waitBeforeRetry();
				queryRouterCircleEnabled(ntries-1);
			}
		});
	}

	/**
	 * Once the router reports CircleEnabled, the username and password held in
	 * RouterBaseActivity's static fields are cleared, and the status query moves the flow on to
	 * address discovery.
	 */
	private void handleCircleEnabledSettings(HashMap<String, String> settings) {
		Context context = getApplicationContext();
		String routerModel = settings.get("Model");
		String circleEnabledStr = settings.get("CircleEnabled");
		boolean circleEnabled = "1".equalsIgnoreCase(circleEnabledStr);
		AppLog.logDebug(logTag, String.format("circleEnabled? \"%s\" %b", circleEnabledStr, circleEnabled));
		if(circleEnabled) {
			// save the router model, then query for the ipaddress
			CircleDbHelper.getOrCreate(context).setValue("routerModel", routerModel);
			RouterBaseActivity.routerPassword = null;
			RouterBaseActivity.routerUsername = null;
			// start query status call to get the ip addr
			queryCircleStatus();
		} else {
			// show an error
			AppLog.logWarning(logTag, "Circle not enabled yet");
			showRequestFailed();
		}
	}	
	
	private void waitForCircleEnabled() {
		// query the router's current settings
		queryRouterCircleEnabled(10);
	}
	
	private void waitBeforeRetry() {
		// Blocks the calling thread for 2 s. It is called from inside the settings callbacks,
		// between poll attempts.
		try { Thread.sleep(2*1000); } catch(InterruptedException ex) { AppLog.logErrorWithThrowable(logTag, "", ex); }
	}
	
	private void showRequestFailed() {
		// Posts its work to the UI thread, so callbacks on any thread can call it. It always
		// finishes this screen after the toast.
		runOnUiThread(new Runnable() { 
			public void run() { 
				Toast.makeText(getApplicationContext(), R.string.requestfailed, Toast.LENGTH_SHORT).show(); 
				finish();
			} });
	}
	
}
