/*
 * Asks the user to rejoin the paired router's Wi-Fi network, then logs into the router, reads its
 * DNS filtering status and opens NGEnableCircleActivity. The message and the continue button both
 * use the paired SSID stored in the settings database. A tap compares that value with the device's
 * current SSID: on a mismatch a toast is shown, and on a match loginToRouter calls the shared
 * login in RouterBaseActivity. A successful login leads to queryOpenDnsStatus, whose result is
 * passed on as a boolean extra. The network callbacks switch to the UI thread before they touch
 * views or start activities.
 */
package com.telleria.circlehome.ui.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telleria.circlehome.model.CircleDbHelper;
import com.telleria.circlehome.net.NGSOAPClient;
import com.telleria.circlehome.net.NGSOAPClient.RequestFactory;
import com.telleria.circlehome.net.NGSOAPClient.RequestType;
import com.telleria.circlehome.net.NGSOAPClient.SoapRequest;
import com.telleria.circlehome.net.NGSOAPClient.SoapResponse;
import com.telleria.circlehome.ui.BaseActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import app.device.DeviceHelper;

import java.util.Locale;

public class NGReconnectRouterActivity extends BaseActivity {
	private static final String TAG = NGReconnectRouterActivity.class.getName();
	
    /**
     * Kept so that a repeated tap cancels the previous toast before a new one is shown, instead of
     * letting toasts queue up.
     */
    private Toast toast;
    
    private Button continueButton;
    private TextView messageView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ngreconnectrouter);
		
        messageView = (TextView) findViewById(R.id.txtMsg);
		String ssid = CircleDbHelper.getOrCreate(getApplicationContext()).getSetting("pairedSSID");
		// When no paired SSID has been stored, a fixed fallback name fills the HOME_NETWORK
		// placeholder.
		if (ssid == null) ssid = "Netgear router";
		String msg = getString(R.string.reconnecttongrouter_msg).replace("HOME_NETWORK", ssid );
		messageView.setText(msg);
		
        continueButton = (Button) findViewById(R.id.btnContinue);
        
        continueButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               final Context appCtx = getApplicationContext();
               // Both SSIDs are read again on every tap, so joining the right network while this
               // screen is open is picked up on the next tap.
               String currSsid = DeviceHelper.getCurrentSsid(appCtx);
               String pairedSsid = CircleDbHelper.getOrCreate(appCtx).getSetting("pairedSSID");
               AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "onClick(%s,%s)", currSsid, pairedSsid));
               // A null from either source counts as a mismatch, and the comparison ignores case;
               // for example, "Home" and "HOME" lead to login.
               if ( (currSsid != null) && (pairedSsid != null) ) {
            	   if (!currSsid.equalsIgnoreCase(pairedSsid)) {
            		   showReconnectToast();
            	   }
            	   else {
            		   loginToRouter();
            	   }
               }
               else {
            	   showReconnectToast();
               }
            }
        });
	}

	private void loginToRouter() {
		// Disable continue button
		continueButton.setEnabled(false);
		// The button stays disabled while login is in progress, which blocks a second request from
		// a repeated tap.
		continueButton.setText(R.string.loggingin);
		
		RouterBaseActivity.login(new NGSOAPClient.ResponseCallback() {

			@Override
			public void onResponse(SoapResponse response) {
				// The next request is started from the UI thread, after the login response has
				// arrived.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						queryOpenDnsStatus();
					}
				});
				
			}

			@Override
			public void onError(String error) {
				// On a login error the button is restored so the user can try again; no error
				// message is shown.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Re-enable continue button
						continueButton.setEnabled(true);
						continueButton.setText(R.string.continue_txt);
					}
				});

				
			}
			
		});
	}
	
    private void showReconnectToast() {
 	   if (toast != null) {
		   toast.cancel();
	   }
	   toast = Toast.makeText(getApplicationContext(), R.string.reconnecttongrouter, Toast.LENGTH_SHORT);
	   toast.show();
    }
    
    private void queryOpenDnsStatus() {
		final SoapRequest req = RequestFactory.build(RequestType.QUERYOPENDNSSTATUS);
		NGSOAPClient.sendRequestAsync(req, new NGSOAPClient.ResponseCallback() {
			
			@Override
			public void onResponse(SoapResponse response) {
	            AppLog.logDebug(TAG, "QUERYOPENDNSSTATUS onSuccess " + response.statusCode + ", " + response.responseText);
	            // An empty string is used when there is no body, so both contains checks fail and
	            // the router counts as enabled.
	            String resp = "";
	            if (response.responseText != null) {
	            	resp = response.responseText.trim();
	            }
	            
	            final Context appCtx = getApplicationContext();
	            boolean enabled = false;
	            // Only a body that holds both success code 000 and ParentalControl 0 counts as
	            // disabled. Any other body, including an error code, counts as enabled and stores
	            // "1". The disabled branch does not write the setting, so an earlier "1" stays in
	            // place.
	            if ( (resp.contains("<ResponseCode>000</ResponseCode>")) &&
	            		resp.contains("<ParentalControl>0</ParentalControl>") ) {
	            	enabled = false;
	            }
	            else { // assume on any other response
	            	// Update local OpenDNSEnabled setting
	            	CircleDbHelper.getOrCreate(appCtx).setSetting("OpenDNSEnabled", "1");
	            	enabled = true;
	            }
	            final boolean openDnsEnabled = enabled;
	            runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
			            Intent i = new Intent();
			            i.setClass(appCtx, NGEnableCircleActivity.class);
			            // The status goes under the same extra key that the other router screens
			            // use.
			            i.putExtra("com.telleria.circlehome.EXTRA_MESSAGE", openDnsEnabled);
			            startActivity(i);
					}
				});
	            
			}
			
			@Override
			public void onError(String error) {
	            // A failure is only logged; no navigation follows.
	            AppLog.logDebug(TAG, "QUERYOPENDNSSTATUS onFailure " + error);
	            
			}
		});
    }

}
