/*
 * Runs a router firmware update and picks one of two request sequences from the model that the
 * router reports. On the first resume the current settings are queried. For the two listed models,
 * a check-and-download request is repeated while the router answers code 002 and is followed by an
 * install request on 000. Any other model gets a firmware check, then a config start, then the
 * update request. After a successful install or update call, the callback waits about two minutes,
 * then opens the reconnect screen and closes this one. Any request error shows a toast and closes
 * this screen.
 */
package com.telleria.circlehome.ui.router;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.telleria.circlehome.logic.QueryCallback;
import com.telleria.circlehome.logic.ResponseParser;
import com.telleria.circlehome.net.NGSOAPClient;
import com.telleria.circlehome.net.NGSOAPClient.RequestFactory;
import com.telleria.circlehome.net.NGSOAPClient.RequestType;
import com.telleria.circlehome.net.NGSOAPClient.ResponseCallback;
import com.telleria.circlehome.net.NGSOAPClient.SoapRequest;
import com.telleria.circlehome.net.NGSOAPClient.SoapResponse;
import com.telleria.circlehome.net.RouterUtils;
import com.telleria.circlehome.ui.BaseActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import app.ui.bottomsheet.ViewUtils;

import java.util.Map;

public class NGUpdateFWActivity extends BaseActivity {
	private static final String TAG = NGUpdateFWActivity.class.getName();
	
	private ImageView loadingView;

	/**
	 * Set once the sequence has begun, or when the activity is recreated from saved state, so that
	 * a later resume does not send the requests again.
	 */
	private boolean updateStarted;

	private void checkFirmwareUpdate() {
		AppLog.logDebug(TAG, "checkFwUpdate");
		final SoapRequest req = RequestFactory.build(RequestType.CHECKNEWFIRMWARE, "30");
		req.readTimeout = 30000; req.connectTimeout = 30000;
		NGSOAPClient.sendRequestAsync(req, new ResponseCallback() {
			@Override
			public void onResponse(SoapResponse response) {
	            AppLog.logDebug(TAG, "checkFwUpdate onSuccess " + response.statusCode + ", " + response.responseText);
	            startConfig();
			}
			
			@Override
			public void onError(String error) {
	            AppLog.logDebug(TAG, "checkFwUpdate onFailure " + error);
	            showRequestFailed();
			}
		});
	}
	
	// Failure callback
	private void showRequestFailed() {
		// Posting to the UI thread lets network callbacks on any thread call this method.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), R.string.requestfailed, Toast.LENGTH_SHORT).show();
				
				// NOTE: close this screen on failure
				finish();
			}
		});

	}
	
	private void installOrbiUpdate() {
		final SoapRequest req = RequestFactory.build(RequestType.UPDATENEWFIRMWARE2);
		req.readTimeout = 30000; req.connectTimeout = 30000;
		NGSOAPClient.sendRequestAsync(req, new ResponseCallback() {

			@Override
			public void onResponse(SoapResponse response) {
	            AppLog.logDebug(TAG, "installUpdateOrbi onSuccess " + response.statusCode + ", " + response.responseText);
	            // The install counts as accepted only when the body holds success code 000;
	            // anything else ends this screen as a failure.
	            if (! response.responseText.contains("<ResponseCode>000</ResponseCode>")) {
					showRequestFailed();
					return;				
	            }
	            
				// NOTE: Wait in 10 second intervals for up to 2 mins
	            long startTime = System.currentTimeMillis();
	            long delta = 0;
				while (delta < 120000L) {
					try {
						AppLog.logDebug(TAG, "updateFw sleep 10s delta="+delta);
						Thread.sleep(10 * (long)1000);
						delta = System.currentTimeMillis() - startTime;
					} catch (InterruptedException ex) {
						AppLog.logErrorWithThrowable(TAG, "", ex);
						break;
					}
				}

				// Starting an activity needs the UI thread, so control goes back there after the
				// wait.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openReconnectScreen();
					}
				});
			}

			@Override
			public void onError(String error) {
	            AppLog.logDebug(TAG, "installUpdateOrbi onFailure " + error);
	            showRequestFailed();
			}
			
		});
	}
	
	private boolean isOrbiModel(String model) {
		// Both operands are side-effect-free comparisons, so the non-short-circuit | gives the
		// same result as ||. A null model returns false.
		boolean orbi = ("RBR50".equalsIgnoreCase(model)) | 
			    ("RBR40".equalsIgnoreCase(model));
		AppLog.logDebug(TAG, model + " isOrbi? " + orbi);
		return orbi;
	}
	
	private void startConfig() {
		AppLog.logDebug(TAG, "startConfig");
		final SoapRequest req = RequestFactory.build(RequestType.CONFIGSTART);
		NGSOAPClient.sendRequestAsync(req, new ResponseCallback() {
			@Override
			public void onResponse(SoapResponse response) {
	            AppLog.logDebug(TAG, "startConfig onSuccess " + response.statusCode + ", " + response.responseText);
	            // The config response is not inspected; any response moves on to the update
	            // request.
	            updateFirmware();
			}
			
			@Override
			public void onError(String error) {
	            AppLog.logDebug(TAG, "startConfig onFailure " + error);
	            showRequestFailed();
			}
		});
	}
	
	/**
	 * Finishing after the start keeps this screen out of the back stack behind the reconnect
	 * screen.
	 */
	private void openReconnectScreen() {
	    Intent nextIntent = new Intent();
	    nextIntent.setClass(getApplicationContext(), NGReconnectRouterActivity.class);
	    startActivity(nextIntent);
	    
		// NOTE: close this screen
		finish();		
	}

	private void updateFirmware() {
		AppLog.logDebug(TAG, "updateFw");
		final SoapRequest req = RequestFactory.build(RequestType.UPDATENEWFIRMWARE, "1");
		// These timeouts are ten times the 30000 used by the other requests in this class. Unlike
		// installOrbiUpdate, this response body is not checked for code 000 before the wait
		// starts.
		req.connectTimeout = 300000; req.readTimeout = 300000;
		NGSOAPClient.sendRequestAsync(req, new ResponseCallback() {
			@Override
			public void onResponse(SoapResponse response) {
	            AppLog.logDebug(TAG, "updateFw onSuccess " + response.statusCode + ", " + response.responseText);
	            // NOTE: Wait in 10 second intervals for up to 2 mins
	            long startTime = System.currentTimeMillis();
	            long delta = 0;
				while (delta < 120000L) {
					try {
						AppLog.logDebug(TAG, "updateFw sleep 10s delta="+delta);
						Thread.sleep(10 * (long)1000);
						delta = System.currentTimeMillis() - startTime;
					} catch (InterruptedException ex) {
						AppLog.logErrorWithThrowable(TAG, "", ex);
						break;
					}
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openReconnectScreen();
					}
				});
			}
			
			@Override
			public void onError(String error) {
	            AppLog.logDebug(TAG, "updateFw onFailure " + error);
	            showRequestFailed();
			}
		});
	}
	
	
	private void updateOrbi() {
		AppLog.logDebug(TAG, "updateOrbi");
		final SoapRequest req = RequestFactory.build(RequestType.CHECKANDDOWNLOADFWALL);
		req.readTimeout = 30000; req.connectTimeout = 30000;
		NGSOAPClient.sendRequestAsync(req, new ResponseCallback() {
			@Override
			public void onResponse(SoapResponse response) {
	            AppLog.logDebug(TAG, "updateOrbi onSuccess " + response.statusCode + ", " + response.responseText);
	            String respTxt = response.responseText;
	            // Code 002 sends the same request again at once; code 000 moves on to the install
	            // step.
	            if (respTxt.contains("<ResponseCode>002</ResponseCode>")) {
	            	// NOTE: retry
	            	updateOrbi();
	            }
	            else if (respTxt.contains("<ResponseCode>000</ResponseCode>")) {
					// NOTE: next step
	            	installOrbiUpdate();
	            }
	            else {
					// Any other code is only logged, and the screen stays open with no further
					// request.
					AppLog.logWarning(TAG,
							"updateOrbi status " + response.statusCode);
				}
			}
			
			@Override
			public void onError(String error) {
	            AppLog.logDebug(TAG, "updateOrbi onFailure " + error);
	            showRequestFailed();
			}
		});
	}
	
	/**
	 * Without a call to super, back does not close this screen; it only hides the loading image.
	 */
	@Override
	public void onBackPressed() {
		// NOTE: hide the spinner
		ViewUtils.hide(loadingView);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ngupdatefw);
		
        loadingView = (ImageView) findViewById(R.id.imgLoading);
        // A non-null saved state means the activity is being recreated, so the sequence is treated
        // as already started.
        updateStarted = (savedInstanceState != null);
        
	}
	
	@Override
	protected void onResume() {
		// The update sequence starts only on the first resume; later resumes and recreations
		// do not start it again.
		super.onResume();
		// This runs on every resume, before the guard, including resumes that do not start the
		// sequence.
		ViewUtils.setVisible(loadingView, false);
		if (updateStarted) {
			return;
		}
		updateStarted = true;
		
		// NOTE: query router model
    	RouterUtils.queryCurrentSettings(new QueryCallback() {

			@Override
			public void onError(String error) {
				showRequestFailed();
			}

			@Override
			public void onSuccess(String responseBody) {
		    	// A missing or blank model aborts with the failure toast; otherwise the model
		    	// picks which request sequence runs.
		    	Map<?, ?> respMap = ResponseParser.parseResponse(responseBody);
				String model = (String) respMap.get("Model");
				AppLog.logDebug(TAG, "model " + model);
				if ((model == null) || (model.trim().isEmpty())) {
					showRequestFailed();
					return;
				}
				
				if (isOrbiModel(model)) {
					updateOrbi();
				}
				else {
					checkFirmwareUpdate();
				}
			}
    		
    	});
	}

}
