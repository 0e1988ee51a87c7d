/*
 * Collects the router username and password, logs in to the router over SOAP, then asks the router
 * for its OpenDNS status to choose the next screen. The credentials are put into fields shared
 * through RouterBaseActivity before the login request is sent. The reply text is matched for
 * response codes; a 000 or empty reply leads to the OpenDNS status query. That query stores the
 * current SSID and opens either the firmware update screen or the enable screen, with a flag
 * telling whether parental control reads as off. Inputs are disabled while the login is pending
 * and re-enabled in every callback.
 */
package com.telleria.circlehome.ui.router;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.telleria.circlehome.model.CircleDbHelper;
import com.telleria.circlehome.net.NGSOAPClient;
import com.telleria.circlehome.ui.ob.CrossroadsActivity;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.util.Locale;

import app.device.DeviceHelper;

public class NGLoginActivity extends RouterBaseActivity {

	private static final String logTag = NGLoginActivity.class.getName();
	
	/**
	 * Read from the EXTRA_MESSAGE boolean of the starting intent. When true, a successful login
	 * leads to NGUpdateFWActivity instead of NGEnableCircleActivity.
	 */
	private boolean needUpdate;
	
	@Override
	protected void setupViews() {
		headerView.setVisibility(View.GONE);
		logoImage.setImageResource(R.drawable.netgearlogo);
		subtitleText.setText(R.string.logintongrouter);
		loginButton.setText(R.string.login);
		cancelButton.setText(R.string.nevermind);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getApplicationContext();
				// mandatory input 1 : username
				String username = usernameInput.getText().toString().trim();
				// The name must pass Validation.checkName. TOO_LONG gets its own toast and any
				// other failure gets the generic one; in both cases nothing is sent.
				Validation.Error namevalid = Validation.checkName(username);	
				if(namevalid != Validation.Error.OK) {
					if(namevalid == Validation.Error.TOO_LONG) {
						Toast.makeText(context, R.string.toast_nametoolong, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.toast_entervalidname, Toast.LENGTH_SHORT).show();
					}
					return;	
				}	
				// mandatory input 2 : password
				String password = passwordInput.getText().toString().trim();
				if(!Validation.isNotEmpty(password)) {
					Toast.makeText(context, R.string.toast_entervalidpw, Toast.LENGTH_SHORT).show();
					return;
				}
				// The values go into RouterBaseActivity's shared fields rather than being passed
				// to performLogin. NGEnableCircleActivity clears them once the router reports
				// CircleEnabled.
				routerUsername = username;
				routerPassword = password;
				// perform the login
				performLogin();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getApplicationContext();
				Intent xroadsIntent = new Intent();
				xroadsIntent.setClass(context, CrossroadsActivity.class);
				xroadsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(xroadsIntent);
            	finish();
			}
		});
		// whether we need to update?
		Intent callIntent = getIntent();
		// queryOpenDnsStatus writes this same extra key for the next screen. There it is true
		// unless the router reports ParentalControl as 0.
		needUpdate = callIntent.getBooleanExtra("com.telleria.circlehome.EXTRA_MESSAGE", false);
		AppLog.logDebug(logTag, "initViews mNeedUpdate? "+needUpdate);
	}

	protected void setInputsEnabled(boolean enabled) {
        usernameInput.setEnabled(enabled);
		passwordInput.setEnabled(enabled);
		loginButton.setEnabled(enabled);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the button label and the inputs that performLogin leaves in the "logging in"
		// state.
		loginButton.setText(R.string.login);
		setInputsEnabled(true);
	}

	private void performLogin() {
		AppLog.logDebug(logTag, String.format(Locale.ENGLISH, "handleLogin(%s, %s)", routerUsername, "***"));
		// The request is issued first and the inputs are disabled afterwards. Every callback path
		// re-enables them on the UI thread.
		RouterBaseActivity.sendLoginRequest(new NGSOAPClient.ResponseCallback() {

			@Override
			public void onResponse(final NGSOAPClient.SoapResponse response) {
				AppLog.logDebug(logTag, "handleLogin onSuccess "+response.statusCode+", "+response.responseText);
				String content = response.responseText;
				if(content != null) { content = content.trim(); }
				final int status;
				// Maps the reply text to a status: null or empty is -1, ResponseCode 000 is 0, 401
				// is 1, anything else is 2. Example: a reply containing
				// <ResponseCode>401</ResponseCode> shows the credentials dialog and stays on this
				// screen.
				if(content == null || content.isEmpty()) {
					AppLog.logWarning(logTag, "soap response invalid");
					status = -1;
				} else if(content.contains("<ResponseCode>000</ResponseCode>")) {
					status = 0;  // success
				} else if(content.contains("<ResponseCode>401</ResponseCode>")) {
					status = 1;  // user name, password error
				} else {
					status = 2;   // unknown error
				}
				runOnUiThread(new Runnable() {
					public void run() {
						setInputsEnabled(true);
						switch(status) {
							case 0: {
								queryOpenDnsStatus();
								break;
							}
							// An empty reply still goes on to the OpenDNS query after the
							// invalid-response toast.
							case -1: {
								showInvalidResponse();
								queryOpenDnsStatus();
								break;
							}
							case 1: {
								showParentalControlDialog();
								break;
							}
							default: {
								showUnknownError();
								break;
							}
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				AppLog.logDebug(logTag, "handleLogin onFailure "+error);
				// show error description
				runOnUiThread(new Runnable() {
					public void run() {
						setInputsEnabled(true);
						showUnknownError();
					}
				});
			}
		});
		
		// indicate that we're working to authenticate to the router
		setInputsEnabled(false);
		loginButton.setText(R.string.loggingin);
	}

	private void showInvalidResponse() {
		loginButton.setText(R.string.login);
		subtitleText.setText(R.string.logintongrouter);
		subtitleText.setTextColor(getResources().getColor(R.color.netgearobtext));
		Toast.makeText(getApplicationContext(), R.string.ngloginresponseinvalid, Toast.LENGTH_SHORT).show();
	}
	
	private void showUnknownError() {
		loginButton.setText(R.string.login);
		subtitleText.setText(R.string.logintongrouter);
		subtitleText.setTextColor(getResources().getColor(R.color.netgearobtext));
		Toast.makeText(getApplicationContext(), R.string.ngloginunknownerror, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Only an OK button is wired. It dismisses the dialog and leaves the form ready for another
	 * attempt.
	 */
	private void showParentalControlDialog() {
		loginButton.setText(R.string.login);
		AlertDialogHelper.showAlertWithButtons(NGLoginActivity.this,
				R.string.oops, 
				R.string.ngloginerrormsg, 
				R.string.ok, 
				R.string.empty, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); 
					} }, 
				null); 					
	}

	private void queryOpenDnsStatus() {
		Context context = getApplicationContext();
		String ssidName = DeviceHelper.getCurrentSsid(context);
		// The current SSID is stored as pairedSSID before the query, so it is kept even when the
		// query fails.
		CircleDbHelper.getOrCreate(context).setValue("pairedSSID", ssidName);
		NGSOAPClient.RequestType requestType = NGSOAPClient.RequestType.QUERYOPENDNSSTATUS;
		NGSOAPClient.sendRequestAsync(NGSOAPClient.RequestFactory.build(requestType), new NGSOAPClient.ResponseCallback(){
			@Override
			public void onResponse(NGSOAPClient.SoapResponse response) {
				AppLog.logDebug(logTag, "QUERYOPENDNSSTATUS onSuccess "+response.statusCode+", "+response.responseText);
				String content = response.responseText;
				if(content != null) { content = content.trim(); }
				final int status;
				// Status is 0 only when the reply has ResponseCode 000 and ParentalControl 0.
				// Example: ResponseCode 000 with ParentalControl 1, or any non-000 code, gives 1,
				// so the next screen still opens with the extra set to true. Only an empty reply
				// shows an error.
				if(content == null || content.isEmpty()) {
					AppLog.logWarning(logTag, "soap response invalid");
					status = -1;
				} else if(content.contains("<ResponseCode>000</ResponseCode>")) {
					if(content.contains("<ParentalControl>0</ParentalControl>")) {  // off
						status = 0;   
					} else {
						status = 1;  // on
					}
				} else {
					status = 1;  // ignore error
				}
				runOnUiThread(new Runnable() {
					public void run() {
						setInputsEnabled(true);
						Intent nextIntent = new Intent();
						if(needUpdate) {
							nextIntent.setClass(getApplicationContext(), NGUpdateFWActivity.class);
						} else { 
							nextIntent.setClass(getApplicationContext(), NGEnableCircleActivity.class);
						}
						// This screen is not finished, so Back returns to the login form.
						switch(status) {
							case 0: {
								nextIntent.putExtra("com.telleria.circlehome.EXTRA_MESSAGE", false);
								startActivity(nextIntent);
								break;
							}
							case -1: {
								showUnknownError();
								break;
							}
							case 1: {
								nextIntent.putExtra("com.telleria.circlehome.EXTRA_MESSAGE", true);
								startActivity(nextIntent);
								break;
							}
							default: {
								showUnknownError();
								break;
							}
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				AppLog.logDebug(logTag, "QUERYOPENDNSSTATUS onFailure "+error);
				runOnUiThread(new Runnable() {
					public void run() {
						setInputsEnabled(true);
						showUnknownError();
					}
				});
			}
			
		});
	}
	
}
