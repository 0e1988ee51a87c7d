/*
 * A debug screen that sends setup and account commands to a circle device over HTTP and finds the
 * device on the local network with DNS-SD service discovery. Each button builds a request path and
 * parameters with HttpCommand.Builder, picks a host address and runs the command with a JSON
 * response handler. Discovery goes through discoveryListener to HostResolver, which writes the
 * resolved address into circleIpView. The token, passcode and contact buttons read that view and
 * refuse to send until an address has been shown. Results that change the screen are wrapped in
 * small Runnable tasks and posted to the target view, so each setText runs on that view's UI
 * thread.
 */
package com.telleria.circlehome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.logic.ResponseParser;
import com.telleria.circlehome.logic.ServiceDiscoveryListener;
import com.telleria.circlehome.logic.ServiceResolveListener;
import com.telleria.circlehome.model.WifiResultStore;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleSettings;
import com.tornevan.circle.R;
import com.tornevan.core.net.HttpCommand;

import java.net.InetAddress;

import org.json.JSONObject;

public class DebugActivity extends Activity
{
	private static final String LOG_TAG = DebugActivity.class.getName();

	
	private EditText wifiKeyField;
	private EditText setupAccountNameField;
	private EditText emailField;
	private EditText phoneField;
	private EditText passcodeField;
	private TextView wifiStatusView;
	private TextView circleIpView;
	private TextView selectedSsidView;
	private TextView appIdView;
	private TextView tokenView;
	private Button scanButton;
	private Button connectButton;
	private Button checkStatusButton;
	private Button discoverButton;
	private Button updateContactButton;
	private Button passcodeButton;
	private Button getTokenButton;
	/**
	 * The same listener instance is passed to both stopServiceDiscovery and discoverServices, so a
	 * new discovery can replace the previous one.
	 */
	private ServiceDiscoveryListener discoveryListener;
	/**
	 * Holds circleIpView and fills it when a service resolves; circleIpView is the only source of
	 * the device address for the token, passcode and contact requests.
	 */
	private HostResolver hostResolver;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result returns before data is read, so no extra is looked up on the cancel
		// path.
		if(resultCode == RESULT_CANCELED)
		{
			AppLog.logDebug(LOG_TAG, "onActivityResult canceled");
			return;
		}
		
		// Request code 2 carries the chosen network name in an extra; it becomes the text the
		// connect button sends as its ssid parameter.
		if(requestCode == 2)
		{
			String ssid = data.getStringExtra("com.telleria.circlehome.EXTRA_SSID");
			selectedSsidView.setText(ssid);
			selectedSsidView.invalidate();
			AppLog.logDebug(LOG_TAG, "onActivityResult ssid=" + ssid);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_debug);
		
		scanButton = (Button) findViewById(R.id.btnScan);
		connectButton = (Button) findViewById(R.id.btnConnect);
		checkStatusButton = (Button) findViewById(R.id.btnCheckStatus);
		discoverButton = (Button) findViewById(R.id.btnDiscover);
		updateContactButton = (Button) findViewById(R.id.btnUpdateContact);
		passcodeButton = (Button) findViewById(R.id.btnPasscode);
		getTokenButton = (Button) findViewById(R.id.btnGetToken);
		wifiKeyField = (EditText) findViewById(R.id.etWifiKey);
		setupAccountNameField = (EditText) findViewById(R.id.etSetupAccountName);
		emailField = (EditText) findViewById(R.id.etEmail);
		phoneField = (EditText) findViewById(R.id.etPhone);
		passcodeField = (EditText) findViewById(R.id.etPasscode);
		wifiStatusView = (TextView) findViewById(R.id.txtWifiStatus);
		circleIpView = (TextView) findViewById(R.id.txtCircleIPAddr);
		selectedSsidView = (TextView) findViewById(R.id.txtSelectedSSID);
		appIdView = (TextView) findViewById(R.id.txtAppId);
		tokenView = (TextView) findViewById(R.id.txtToken);
		// The resolver is created before the discovery listener because the listener is
		// constructed with it.
		hostResolver = new HostResolver(circleIpView);
		discoveryListener = new ServiceDiscoveryListener(this, hostResolver);
		appIdView.setText(CircleSettings.getAppId(DebugActivity.this));
		
		// Each button is wired only if the layout provides it, so a layout without that button
		// still inflates and runs.
		if(getTokenButton != null)
		{
			getTokenButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					// "Unknown" is shown until the circle's address has been resolved
					String hostAddr = circleIpView.getText().toString();
					if("Unknown".equals(hostAddr))
					{
						AppLog.logWarning(LOG_TAG, "Pair to local network before sending token request");
						return;
					}
					// Any token text other than "Unknown" means a token is already displayed, so
					// no second request is sent.
					String tokenText = tokenView.getText().toString();
					if(!"Unknown".equals(tokenText))
					{
						AppLog.logWarning(LOG_TAG, "Token text view already set");
						return;
					}
					// A token saved by an earlier successful request is shown directly, and no
					// network call is made.
					String token = CircleSettings.loadToken(DebugActivity.this);
					if(token != null)
					{
						AppLog.logWarning(LOG_TAG, "Token text view using stored token");
						tokenView.setText(token);
						return;
					}
					String passcode = passcodeField.getText().toString();
					// The passcode typed by the user is not sent as entered; CircleSettings turns
					// it into a hash, which goes out together with the app id.
					String hash = CircleSettings.computeHash(DebugActivity.this, passcode);
					AppLog.logDebug(LOG_TAG, "Sending get token request appid="+CircleSettings.getAppId(DebugActivity.this));
					HttpCommand command = new com.telleria.circlehome.net.HttpCommand();
					HttpCommand.Builder commandBuilder = new HttpCommand.Builder();
					commandBuilder.setCommand("/api/TOKEN");
					commandBuilder.addParam("appid", CircleSettings.getAppId(DebugActivity.this));
					commandBuilder.addParam("hash", hash);
					String commandStr = commandBuilder.getCommandStr();
					command.setUrl(commandStr);
					command.setHostAddr(hostAddr);
					command.execute(new HttpCommand.JsonResponseHandler() {
						
						@Override
						public void handleResponse(JSONObject json) {
							AppLog.logDebug(LOG_TAG, "Get token request complete");
							// On a failed response the token is neither saved nor shown, so the
							// token view still reads "Unknown" and the button can be tried again.
							if(!CircleResponseParser2.isSuccessResponse(json))
							{
								return;
							}
							String token = ResponseParser.getToken(json);
							// The token is saved before the display task is posted, so a later
							// click finds it through loadToken even if this screen has been
							// recreated.
							CircleSettings.saveToken(DebugActivity.this, token);
							TokenDisplayTask task = new TokenDisplayTask(token, tokenView);
							tokenView.post(task);
						}
						
						@Override
						public void handleException(Exception e) {
						}
					});
				}
			});
		}
		
		if(passcodeButton != null)
		{
			passcodeButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					// As with the token request, the passcode request needs a discovered address.
					// This request carries no parameters, only the /api/PASSCODE/sms path.
					String hostAddr = circleIpView.getText().toString();
					if("Unknown".equals(hostAddr))
					{
						AppLog.logWarning(LOG_TAG, "Pair to local network before sending passcode");
						return;
					}
					AppLog.logDebug(LOG_TAG, "Sending send passcode request");
					HttpCommand command = new com.telleria.circlehome.net.HttpCommand();
					HttpCommand.Builder commandBuilder = new HttpCommand.Builder();
					commandBuilder.setCommand("/api/PASSCODE/sms");
					String commandStr = commandBuilder.getCommandStr();
					command.setUrl(commandStr);
					command.setHostAddr(hostAddr);
					command.execute(new HttpCommand.JsonResponseHandler() {
						
						@Override
						public void handleResponse(JSONObject json) {
							AppLog.logDebug(LOG_TAG, "Send passcode request complete. JSON: "+json);
							if(!CircleResponseParser2.isSuccessResponse(json))
							{
								return;
							}
						}
						
						@Override
						public void handleException(Exception e) {
						}
					});
				}
			});
		}
		
		if(updateContactButton != null)
		{
			updateContactButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					String hostAddr = circleIpView.getText().toString();
					if("Unknown".equals(hostAddr))
					{
						AppLog.logWarning(LOG_TAG, "Pair to local network before updating contact info");
						return;
					}
					AppLog.logDebug(LOG_TAG, "Sending update contact request");
					HttpCommand command = new com.telleria.circlehome.net.HttpCommand();
					HttpCommand.Builder commandBuilder = new HttpCommand.Builder();
					commandBuilder.setCommand("/api/UPDATE/contact");
					// The name, email and phone fields are sent exactly as typed. Empty fields are
					// still added as parameters.
					commandBuilder.addParam("name", setupAccountNameField.getText().toString());
					commandBuilder.addParam("email", emailField.getText().toString());
					commandBuilder.addParam("phone", phoneField.getText().toString());
					String commandStr = commandBuilder.getCommandStr();
					command.setUrl(commandStr);
					command.setHostAddr(hostAddr);
					command.execute(new HttpCommand.JsonResponseHandler() {
						
						@Override
						public void handleResponse(JSONObject json) {
							AppLog.logDebug(LOG_TAG, "Update contact request complete. JSON: "+json);
							if(!CircleResponseParser2.isSuccessResponse(json))
							{
								return;
							}
						}
						
						@Override
						public void handleException(Exception e) {
						}
					});
				}
			});
		}
		
		if(discoverButton != null)
		{
			discoverButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					// Discovery is stopped before it is started again, so repeated clicks do not
					// register the same listener twice. On the first click the listener is not yet
					// registered, and the IllegalArgumentException that NsdManager then throws is
					// only logged.
					NsdManager nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
					try {
						nsdManager.stopServiceDiscovery(discoveryListener);
					} catch (IllegalArgumentException e) {
						AppLog.logErrorWithThrowable(LOG_TAG, "", e);
					}
					try {
						// Searches for HTTP-over-TCP services. When a service is resolved,
						// HostResolver puts the device address into circleIpView.
						nsdManager.discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
					} catch (IllegalArgumentException e) {
						AppLog.logErrorWithThrowable(LOG_TAG, "", e);
					}
				}
			});
		}
		
		if(checkStatusButton != null)
		{
			checkStatusButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					AppLog.logDebug(LOG_TAG, "Checking circle wifi status");
					// The status view is reset before the request, so a failed or unanswered query
					// does not leave an older network name on screen.
					wifiStatusView.setText(R.string.unknown);
					HttpCommand command = new com.telleria.circlehome.net.HttpCommand();
					HttpCommand.Builder commandBuilder = new HttpCommand.Builder();
					commandBuilder.setCommand("/api/QUERY/wifi");
					String commandStr = commandBuilder.getCommandStr();
					command.setUrl(commandStr);
					String addr = circleIpView.getText().toString();
					// Unlike the token, passcode and contact buttons, the status query does not
					// stop when no address has been discovered. It falls back to the system
					// property or its default.
					if("Unknown".equals(addr))
					{
						// fall back to the circle's own access point address
						addr = System.getProperty("circle.hw.address", "10.123.234.1");
					}
					command.setHostAddr(addr);
					command.execute(new HttpCommand.JsonResponseHandler() {
						
						@Override
						public void handleResponse(JSONObject json) {
							AppLog.logDebug(LOG_TAG, "Query wifi status request complete. JSON: "+json);
							if(!CircleResponseParser2.isSuccessResponse(json))
							{
								return;
							}
							// Only the numeric id is handed to the display task. The task loads
							// the JSON back from WifiResultStore when it runs on the UI thread.
							int id = WifiResultStore.newId();
							WifiResultStore.store(id, json);
							WifiStatusDisplayTask task = new WifiStatusDisplayTask(id, wifiStatusView);
							wifiStatusView.post(task);
							
						}
						
						@Override
						public void handleException(Exception e) {
						}
					});
				}
				
				
			});
		}
		
		if(connectButton != null)
		{
			connectButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					HttpCommand command = new com.telleria.circlehome.net.HttpCommand();
					HttpCommand.Builder commandBuilder = new HttpCommand.Builder();
					commandBuilder.setCommand("/api/UPDATE/wifi");
					commandBuilder.addParam("ssid", selectedSsidView.getText().toString());
					commandBuilder.addParam("key", wifiKeyField.getText().toString());
					commandBuilder.addParam("restart", "true");
					String commandStr = commandBuilder.getCommandStr();
					command.setUrl(commandStr);
					// Connect and scan always use the system property or its default address and
					// never read circleIpView.
					command.setHostAddr(System.getProperty("circle.hw.address", "10.123.234.1"));
					command.execute(new HttpCommand.JsonResponseHandler() {
						
						@Override
						public void handleResponse(JSONObject json) {
							AppLog.logDebug(LOG_TAG, "Connect request complete. JSON: "+json);
							if(!CircleResponseParser2.isSuccessResponse(json))
							{
								return;
							}
							AppLog.logDebug(LOG_TAG, "Connect request successful");
						}
						
						@Override
						public void handleException(Exception e) {
						}
					});
				}
			});
		}
		
		if(scanButton != null)
		{
			scanButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					// The selected SSID is cleared before a new scan, so connect cannot send a
					// network chosen from an earlier scan result.
					selectedSsidView.setText(R.string.unknown);
					HttpCommand command = new com.telleria.circlehome.net.HttpCommand();
					HttpCommand.Builder commandBuilder = new HttpCommand.Builder();
					commandBuilder.setCommand("/api/SCAN");
					String commandStr = commandBuilder.getCommandStr();
					command.setUrl(commandStr);
					command.setHostAddr(System.getProperty("circle.hw.address", "10.123.234.1"));
					command.execute(new HttpCommand.JsonResponseHandler() {
						
						@Override
						public void handleResponse(JSONObject json) {
							AppLog.logDebug(LOG_TAG, "Scan complete. JSON: "+json);
							if(!CircleResponseParser2.isSuccessResponse(json))
							{
								return;
							}
							AppLog.logDebug(LOG_TAG, "Scan successful, launching select wifi activity");
							// The scan response is stored under a new id, but nothing in this
							// handler reads it back or passes the id on.
							int id = WifiResultStore.newId();
							WifiResultStore.store(id, json);
						}
						
						@Override
						public void handleException(Exception e) {
						}
					});
				}
			});
		}
	}
	
	/**
	 * A static nested class, so it keeps no hidden reference to the activity. It reaches the
	 * screen only through the TextView it is given.
	 */
	private static class WifiStatusDisplayTask implements Runnable
	{
		/**
		 * -1 is the value left by the no-argument constructor when no result id has been supplied.
		 */
		private int wifiResultId = -1;
		private TextView view = null;
		
		WifiStatusDisplayTask()
		{
			
		}
		
		WifiStatusDisplayTask(int wifiResultId, TextView view)
		{
			this();
			this.wifiResultId = wifiResultId;
			this.view = view;
		}

		public void run()
		{
			// If parseWifiStatus returns null for the stored JSON, the view shows the unknown
			// string instead of a network name.
			JSONObject json = WifiResultStore.load(wifiResultId);
			String ssid = CircleResponseParser2.parseWifiStatus(json);
			if(ssid == null)
			{
				view.setText(R.string.unknown);
			}
			else
			{
				view.setText(ssid);
			}
			view.invalidate();
		}
	}
	
	/**
	 * Posted by HostResolver. A null address shows the unknown string, and any other address is
	 * shown in its textual host-address form.
	 */
	private static class HostAddressDisplayTask implements Runnable
	{
		private InetAddress address = null;
		private TextView view = null;
		
		HostAddressDisplayTask()
		{
			
		}
		
		HostAddressDisplayTask(InetAddress address, TextView view)
		{
			this();
			this.address = address;
			this.view = view;
		}

		public void run()
		{
			if(address == null)
			{
				view.setText(R.string.unknown);
			}
			else
			{
				view.setText(address.getHostAddress());
			}
			view.invalidate();
		}
	}
	
	/**
	 * Shows a token only after it has been saved. A null token falls back to the unknown string,
	 * the same as the other display tasks.
	 */
	private static class TokenDisplayTask implements Runnable
	{
		private String token = null;
		private TextView view = null;
		
		TokenDisplayTask()
		{
			
		}
		
		TokenDisplayTask(String token, TextView view)
		{
			this();
			this.token = token;
			this.view = view;
		}

		public void run()
		{
			if(token == null)
			{
				view.setText(R.string.unknown);
			}
			else
			{
				view.setText(token);
			}
			view.invalidate();
		}
	}
	
	/**
	 * Overrides the resolve callback of ServiceResolveListener to publish the resolved host to a
	 * TextView. The resolvedAddress field keeps the last host, which replaces any earlier one.
	 */
	private static class HostResolver extends ServiceResolveListener
	{
		private InetAddress resolvedAddress = null;
		private TextView hostView = null;
		
		HostResolver()
		{
			
		}
		
		HostResolver(TextView hostView)
		{
			this();
			this.resolvedAddress = null;
			this.hostView = hostView;
		}
		
		@Override
		public void onServiceResolved(NsdServiceInfo serviceInfo)
		{
			// The base class runs first, so its own handling of the resolved service is kept
			// before the address is displayed.
			super.onServiceResolved(serviceInfo);
			resolvedAddress = serviceInfo.getHost();
			HostAddressDisplayTask task = new HostAddressDisplayTask(resolvedAddress, hostView);
			// The update is posted to hostView rather than set directly, so the text change runs
			// on the view's UI thread.
			hostView.post(task);
		}
	}

}
