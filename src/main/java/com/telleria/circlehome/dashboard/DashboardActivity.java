/*
 * Hosts the dashboard web page in a WebView with a navigation drawer, a loading overlay and a
 * timeout screen, and keeps the VPN, check-in watchdog, push registration and Intercom session
 * going while the screen is used. onCreate wires the WebView clients, the drawer items and the
 * user-info receiver. onResume registers that receiver, checks for an earlier crash, starts the
 * VPN or leaves for DetectCircleActivity, then loads the page. onPause unregisters the receiver
 * and schedules check-in. Every load goes through loadUrlInWebView, which shows the loading
 * overlay and stores the refresh time that shouldUpdateDashboard throttles on. Dashboard load
 * errors feed a FlipControl, and further errors are retried until it flips or the network is down,
 * after which a TimeoutFragment is shown until its reload button resets everything.
 */
package com.telleria.circlehome.dashboard;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.VpnService;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AppEventLogger;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.control.AsyncCallback;
import app.control.ErrorRateBreaker;
import app.control.FlipControl;
import app.control.TaskResult;
import app.database.CircleDatabase2;
import app.device.AuthPrefs;
import app.device.DeviceHelper;
import logging.Logger;
import app.network.NetworkUtils;
import app.localserver.ServerManager;
import app.storage.SecureStore;
import tracking.ActivityTracker;
import app.version.AppVersionsInfoQuery;

import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.logic.LicenseHelper;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.ActivityAware;
import com.telleria.circlehome.ui.CertInstallDrawerItem;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.ui.ConfirmCrashReportActivity;
import com.telleria.circlehome.ui.DetectCircleActivity;
import com.telleria.circlehome.ui.ForcedUpdateActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.FeatureHelper;
import com.tornevan.circle.R;
import com.tornevan.circlego.logic.CircleGoJNI;
import com.tornevan.circlego.logic.CircleGoVpnService;
import com.tornevan.circlego.logic.VPNJNI;
import com.tornevan.circlego.logic.WatchdogHelper;
import com.tornevan.circlego.net.NetworkInit;
import com.tornevan.core.util.Validation;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import reminders.DashboardReminderManager;
import reminders.LoadingFragment;

/**
 * Implements OnReloadListener so that the reload button on the TimeoutFragment added by
 * showErrorFragment calls back into onReloadClicked.
 */
public class DashboardActivity extends ForcedUpdateActivity implements TimeoutFragment.OnReloadListener {
	// Log tag
	private static final String TAG = DashboardActivity.class.getName();

	/**
	 * Base address of every dashboard load, read once in onCreate; handleUserInfoRefresh appends a
	 * timestamp to it and the other paths use it as is.
	 */
	private String dashboardUrl;
	private WebView webView;

	private DrawerLayout drawerLayout;
	/**
	 * Held weakly, so the fragment may be collected; getLoadingFragment then builds a fresh one
	 * bound to the same WebView.
	 */
	private WeakReference<LoadingFragment> loadingFragment;
	private RelativeLayout loadFragmentContainer;
	/**
	 * Created in initComponents and added to components; back presses and the Dashboard drawer
	 * item both call its refresh.
	 */
	private CertInstallDrawerItem backPressHandler;

	/**
	 * Time the crash-report prompt was last launched; 0 (set in onCreate) lets the next
	 * checkPreviousCrash prompt at once.
	 */
	private long lastCrashCheckTime;
	private BroadcastReceiver userInfoRefreshReceiver;
	/**
	 * Stops showErrorFragment from stacking a second TimeoutFragment; only onReloadClicked sets it
	 * back to false.
	 */
	private boolean errorFragmentShown;

	/**
	 * Receives a TaskResult for each dashboard load error; once isFlipped reports true,
	 * onReceivedError stops retrying and shows the timeout screen.
	 */
	private FlipControl webRequestQueue;

	/**
	 * Returns the cached instance while it is still reachable, otherwise a new one wrapping the
	 * current webView; callers must therefore not assume the returned fragment is the one already
	 * added.
	 */
	private LoadingFragment getLoadingFragment() {
		if (loadingFragment == null || loadingFragment.get() == null) {
			loadingFragment = new WeakReference<>(new LoadingFragment(webView));
		}
		return loadingFragment.get();
	}

	/**
	 * Used by the user-info broadcast receiver so the WebView and fragment work in
	 * handleUserInfoRefresh runs on the main thread.
	 */
	private void refreshUserInfoOnUiThread() {
		runOnUiThread(this::handleUserInfoRefresh);
	}

	private void hideLoadingFragment() {
		Logger.debug(TAG, "hideLoadingFrag");
		if (isFinishingOrDestroyed()) {
			Logger.debug(TAG, "hideLoadingFrag return early");
			return;
		}

		// commitNow makes the removal take effect before content is re-enabled and before the next
		// isVisible check; allowing state loss lets it run after state has been saved.
		getSupportFragmentManager().beginTransaction().remove(getLoadingFragment()).commitNowAllowingStateLoss();
		setContentEnabled(true);
	}

	private boolean isFinishingOrDestroyed() {
		boolean result = false;
		if (isFinishing() || isDestroyed()) {
			result = true;
		}
		Logger.debug(TAG, "isFinishingOrDestroyed " + result);
		return result;
	}

	/**
	 * Reloads only when shouldUpdateDashboard allows it: with the last refresh 30 s ago nothing
	 * happens, with it 90 s ago and no load overlay visible the page reloads with history cleared.
	 */
	private void handleUserInfoRefresh() {
		if (shouldUpdateDashboard()) {
			Logger.debug(TAG, "handleUserInfoRefresh refresh webview");
			/* timestamp suffix makes the url unique */
			long ctime = System.currentTimeMillis();
			// Appending the current millisecond count gives a new URL each time, e.g. dashboardUrl
			// followed by 1234567, so the WebView fetches it afresh instead of treating it as the
			// same page.
			loadUrlInWebView(dashboardUrl + ctime, true);
		} else {
			Logger.debug(TAG, "handleUserInfoRefresh too soon to update");
		}
	}

	//---------------------- click and tap callbacks
	private void onNavIconClick(View view) {
		drawerLayout.openDrawer(GravityCompat.START);
	}

	/**
	 * Refreshes the drawer selection, removes the stored refresh time, drops the WebView cache,
	 * reloads the base URL without clearing history, and closes the drawer.
	 */
	private void onDashboardItemClick(CircleDatabase2 database, View view) {
		backPressHandler.refresh(this);
		// force dash to load
		database.deleteValue("lastDashboardRefreshTime");
		webView.clearCache(true);
		loadUrlInWebView(dashboardUrl, false);
		drawerLayout.closeDrawers();
	}

	private void onInfoItemClick(Context applicationContext, View view) {
		Intent intent = new Intent();
		intent.setClass(applicationContext, InfoActivity.class);
		startActivity(intent);
	}

	private void onSystemItemClick(Context applicationContext, View view) {
		Intent intent = new Intent();
		intent.setClass(applicationContext, SystemActivity.class);
		startActivity(intent);
	}

	private void onHelpItemClick(View view) {
		CircleUtils.openUrl(this, "https://support.vendor.example");
	}

	private void onTermsItemClick(View view) {
		LicenseHelper.showLicense(DashboardActivity.this);
	}

	private void onPrivacyItemClick(View view) {
		CircleUtils.openUrl(this, "https://vendor.example/legal/privacy/?app=true");
	}

	/**
	 * Shows help text with the stored username substituted for the placeholder; "Profile" is
	 * passed as the fallback when the value is missing.
	 */
	private void onSafetyMessagingItemClick(Context applicationContext, View view) {
		UiHelper.showHelp(DashboardActivity.this, R.string.user_menu_safetymessaging_title,
				UiHelper.replaceResourceText(applicationContext, R.string.dashboard_safetymessaging_msg, R.string.textreplace_user, CircleDatabase2.getDatabase(applicationContext).getValue("username", "Profile"))
		);
	}

	//------------------------------- webView helpers
	private void reloadDashboard() {
		loadUrlInWebView(dashboardUrl, false);
	}

	/**
	 * Single entry point for page loads: ensures the local servers are started, optionally wipes
	 * back history, starts the load, shows the overlay, then records the time.
	 */
	private void loadUrlInWebView(String url, boolean clearHistory) {
		final Context applicationContext = getApplicationContext();

		// Called before every load rather than once, so the servers are requested on each reload
		// path as well.
		ServerManager.startServers(applicationContext);

		Logger.debug(TAG, "loadUrlInWebView url=" + url + " clearHistory=" + clearHistory);
		if (clearHistory) {
			// History is cleared before loadUrl; the new page then becomes the first entry.
			webView.clearHistory();
		}
		webView.loadUrl(url);
		// Shown after loadUrl, and only added if not already present, so back-to-back loads keep a
		// single overlay.
		showLoadingFragment(); // make sure it is visible
		long ctime = System.currentTimeMillis();
		CircleMediaDatabase db = CircleMediaDatabase.get(applicationContext);
		// This timestamp is what shouldUpdateDashboard compares against to skip refreshes within
		// one minute.
		db.storeValue("lastDashboardRefreshTime", String.valueOf(ctime));
	}

	private void markLoadFailed() {
		AppEventLogger.INSTANCE.trackKidDashboardWebviewLoad(getApplicationContext(), false);
	}

	private void markLoadSucceeded() {
		Context applicationContext = getApplicationContext();
		AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.WEBVIEW_LOAD_SUCCESS, applicationContext);
		AppEventLogger.INSTANCE.trackKidDashboardWebviewLoad(applicationContext, true);
	}

	private void showNoNetworkToast() {
		UiHelper.showSnackbar(loadFragmentContainer, R.string.toast_nonetworkconnection);
	}

	/**
	 * Prompts for a crash report when the "crashOccurred" value exists, at most once per six hours
	 * of this activity instance. Because lastCrashCheckTime starts at 0, the first check after
	 * creation always prompts; a second resume two hours later logs and skips. The stored flag is
	 * not cleared here.
	 */
	private void checkPreviousCrash() {
		CircleMediaDatabase db = CircleMediaDatabase.get(getApplicationContext());
		String crashOccurred = db.getValue("crashOccurred");
		if (crashOccurred != null) {
			long ctime = System.currentTimeMillis();
			long delta = ctime - lastCrashCheckTime;
			// 6 * 60 * 60 * 1000 = 21,600,000 ms, six hours.
			if (delta < 6 * 60 * 60 * 1000L) {
				Logger.debug(TAG, "Uncaught exception, prompting user before 6hr time limit");
				Logger.debug(TAG, "delta=" + delta);
			} else {
				Logger.debug(TAG, "Crash occurred last time app was open");

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ConfirmCrashReportActivity.class);

				lastCrashCheckTime = ctime;
				Logger.debug(TAG, "Started activity");
				startActivity(intent);
			}
		}
	}

	//-------------------------- intent callbacks
	public static void registerForKidPush(Context context) {
		registerForKidPushWithCheck(context, false);
	}

	/**
	 * Sends the same extras to two feature actions, one per push provider; each result is only
	 * logged, and a false result does not stop the other registration.
	 */
	public static void registerForKidPushWithCheck(Context context, boolean disablePushCheck) {
		Logger.debug(TAG, "registerForKidPush");
		Bundle extras = new Bundle();
		extras.putBoolean("com.telleria.circlehome.DISABLE_PUSH_CHECK", disablePushCheck);
		boolean result1 = FeatureHelper.startFeatureWithExtras(context, "com.telleria.circlehome.ACTION_REGISTER_FIREBASE_KID", extras);
		Logger.debug(TAG, "registerForKidPush firebase receiver registered? " + result1);

		boolean result2 = FeatureHelper.startFeatureWithExtras(context, "com.telleria.circlehome.ACTION_REGISTER_PUSHY_KID", extras);
		Logger.debug(TAG, "registerForKidPush pushy receiver registered? " + result2);
	}

	/**
	 * Always unregisters first, so calling this with true twice never registers the receiver
	 * twice; any exception from unregistering is logged and ignored. Pass false to leave it
	 * unregistered.
	 */
	private void setUserInfoRefreshRegistered(boolean b) {
		LocalBroadcastManager lbh = LocalBroadcastManager.getInstance(getApplicationContext());
		try {
			lbh.unregisterReceiver(userInfoRefreshReceiver);
			Logger.debug(TAG, "registerUserInfoRefresh unregistered");
		} catch (Exception ex) {
			Logger.logError(TAG, "", ex);
		}
		if (b) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.tornevan.circlego.ACTION_USERINFO_REFRESH");
			lbh.registerReceiver(userInfoRefreshReceiver, filter);
			Logger.debug(TAG, "registerUserInfoRefresh registered");
		}
	}

	//----------------------- Intercom helpers
	private void registerIntercomUser() {

		Context appContext = getApplicationContext();
		SecureStore db = CircleDatabase2.getDatabase(appContext);
		String deviceName = db.getValue("deviceName");
		String deviceId = db.getValue("deviceId");
		String circleID = db.getValue("circleID");
		String username = db.getValue("username");
		String age = db.getValue("age");

		if (deviceName == null) {
			Logger.error(TAG, "Cannot register with intercom - null devName");
			return;
		}
		if (deviceId == null) {
			Logger.error(TAG, "Cannot register with intercom - null devId");
			return;
		}
		if (circleID == null) {
			Logger.error(TAG, "Cannot register with intercom - null circleId");
			return;
		}
		if (username == null) {
			Logger.error(TAG, "Cannot register with intercom - null username");
			return;
		}
		if (age == null) {
			Logger.error(TAG, "Cannot register with intercom - null age");
			return;
		}

		// user id combines circle id and device id
		String userId = circleID + "-" + deviceId;

		Map<String, Object> attributes = new HashMap<>();
		// device model
		String hardwareModel = Build.MODEL;
		// OS version
		String androidVersion = Build.VERSION.RELEASE;
		// Stays "unknown" if the package lookup throws NameNotFoundException.
		String appVersion = "unknown";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(TAG, "Error getting app version from manifest ", e);
		}

		attributes.put("circle_device_id", circleID);
		attributes.put("device_id", deviceId);
		attributes.put("profile_name", username);
		attributes.put("kid_filter_level_set", age);
		attributes.put("app_device_platform", "Android");
		attributes.put("app_name", "CircleGo");
		attributes.put("app_device_name", hardwareModel);
		attributes.put("app_os_version", androidVersion);
		attributes.put("app_version", appVersion);
		attributes.put("is_admin", false);

		Logger.debug(TAG, "Registering intercom user session for userId: "
				+ userId);
		try {
			// Host setup is attempted before the Intercom client is used; its failure is logged
			// and registration still goes ahead.
			CircleHomeApplication.initDefaultHosts(getApplication());
		} catch (Exception ex) {
			Logger.logException(TAG, "initializeIntercom error", ex);
		}

		try {
			Intercom.client().registerIdentifiedUser(
					new Registration().withUserId(userId));
		} catch (Exception ex) {
			Logger.logException(TAG, "registerIdentifiedUser error", ex);
		}

		try {
			UserAttributes userAttributes = new UserAttributes.Builder()
					.withCustomAttributes(attributes).build();
			Intercom.client().updateUser(userAttributes);
		} catch (Exception ex) {
			Logger.logException(TAG, "updateUser error", ex);
		}

	}

	//--------------------------- UI helpers
	private void setContentEnabled(boolean enabled) {
		webView.setEnabled(enabled);
		drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Allows a refresh only if at least one minute has passed since the stored refresh time and no
	 * load overlay is visible. A missing value reads as 0, so the delta is huge and counts as
	 * stale. Example: last refresh 10,000 ms ago gives delta 10,000 < 60,000, so false.
	 */
	private boolean shouldUpdateDashboard() {
		final long LOAD_DELAY_MS = 1 * 60 * 1000L;

		CircleMediaDatabase database = CircleMediaDatabase.get(getApplicationContext());
		long ltime = database.getLong("lastDashboardRefreshTime", 0L);
		long ctime = System.currentTimeMillis();
		long delta = ctime - ltime;

		Logger.debug(TAG, "shouldUpdateDashboard time since dash update=" +
				delta);

		boolean isStale = (delta >= LOAD_DELAY_MS);
		// If the weak reference was cleared this returns a new, unadded fragment whose isVisible
		// is false, so the load counts as not in progress.
		boolean loadInProgress = getLoadingFragment().isVisible();
		boolean shouldUpdate = isStale && !loadInProgress;

		String fmt = "shouldUpdate=%b, isStale=%b, loadInProgress=%b";
		String msg = String.format(Locale.ENGLISH, fmt, shouldUpdate, isStale, loadInProgress);
		Logger.debug(TAG, msg);
		return shouldUpdate;
	}

	// Loading fragment feedback
	private void showErrorFragment() {
		final Context applicationContext = getApplicationContext();

		// if the vpn service is not running, start it and retry the load
		if (!CircleGoVpnService.isServiceRunning(applicationContext)) {
			startVpnService();
			// try again after a second
			findViewById(android.R.id.content)
					.postDelayed(this::reloadDashboard, (long) (1 * 1000L));
			return;
		}

		final String msg = "dashboard loading error";
		Logger.warn(TAG, msg);
		Exception ex = new Exception(msg);
		DeviceHelper.reportException(ex);

		AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.WEBVIEW_LOAD_FAIL, applicationContext);

		if (isFinishingOrDestroyed()) {
			Logger.debug(TAG, "showErrorFrag return early");
			return;
		}
		if (errorFragmentShown) {
			Logger.debug(TAG, "showErrorFrag already being shown");
			return;
		}
		// Set before the transaction is committed, so a second error arriving before the
		// asynchronous commit completes still sees the guard.
		errorFragmentShown = true;
		Logger.info(TAG, "showErrorFrag adding new error frag");
		TimeoutFragment newFragment = new TimeoutFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.load_fragment_container, newFragment);
		transaction.addToBackStack(null);
		// Unlike the loading overlay this commit is asynchronous, and the fragment is pushed onto
		// the back stack.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Adds the overlay only if it is not already added, then disables content; a removed overlay
	 * can be added again by the next load.
	 */
	private void showLoadingFragment() {
		Logger.debug(TAG, "showLoadingFrag");
		if (isFinishingOrDestroyed()) {
			Logger.debug(TAG, "showLoadingFrag return early");
			return;
		}
		Fragment fragment = getLoadingFragment();
		if (!fragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.load_fragment_container, fragment).commitNowAllowingStateLoss();
			setContentEnabled(false);
		}
	}

	//------------------------------- Service helpers
	private void startCheckInService() {
		final long DELAY_INITIAL_MS = 5 * 1000;
		final long DELAY_MS = 2 * 60 * 1000;
		long delayMS = (VpnService.prepare(getApplicationContext()) != null) ? DELAY_INITIAL_MS : DELAY_MS;
		scheduleCheckIn(delayMS);
	}

	/**
	 * Check-in work is started immediately only when VPN consent is already granted; the watchdog
	 * is scheduled either way with the given delay.
	 */
	private void scheduleCheckIn(long delayMS) {
		if (VpnService.prepare(getApplicationContext()) == null) {
			WatchdogHelper.startCheckInWork(getApplicationContext());
		}
		WatchdogHelper.scheduleWatchdog(getApplicationContext(), true, delayMS, false);
	}

	/**
	 * Three outcomes: prepare throws IllegalStateException and a toast explains always-on VPN is
	 * unsupported; prepare returns a consent intent, shown with request code 60 and finished in
	 * onActivityResult; or consent exists and the service starts directly.
	 */
	private void startVpnService() {
		Logger.debug(TAG, "startVpnService");
		Intent vpnIntent;
		try {
			vpnIntent = VpnService.prepare(DashboardActivity.this);
		} catch (IllegalStateException e) {
			Toast.makeText(DashboardActivity.this, R.string.vpn_not_supported_alwayson, Toast.LENGTH_SHORT).show();
			return;
		}
		if (vpnIntent != null) {
			try {
				Logger.debug(TAG, "startVpnService starting vpn prompt");
				startActivityForResult(vpnIntent, 60);
			} catch (ActivityNotFoundException ignore) {
				Toast.makeText(DashboardActivity.this, R.string.vpn_not_supported, Toast.LENGTH_SHORT).show();
			}
		} else {
			DeviceHelper.startVpnServiceFromBg(DashboardActivity.this);
		}
	}

	//--------------------- Activity overrides
	@Override
	public void customizeUX() {
		// Gives every registered ActivityAware component, including the item added in
		// initComponents, a reference to this activity.
		super.customizeUX();
		for (ActivityAware component : components) {
			component.setActivity(this);
		}
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		backPressHandler = new CertInstallDrawerItem();
		components.add(backPressHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled consent prompt starts nothing.
		if (-1 == resultCode) {
			// 60 matches the request code used for the consent prompt in startVpnService.
			if (requestCode == 60) {//checks that result is from vpn prompt after confirming
				Logger.debug(TAG,
						"Starting VPN connection service. " +
								"request code=" + requestCode + " result code=" + resultCode
								+ " starting VpnService");
				DeviceHelper.startVpnServiceFromBg(this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		LoadingFragment fragment = getLoadingFragment();
		if (fragment.isVisible()) {
			// manually force hide loading frag
			fragment.hide();
		} else if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (backPressHandler.isSelected(this)){
			backPressHandler.refresh(this);
		} else {
			try {
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startActivity(startMain);
			} catch (Exception ex) {
				Logger.warn(TAG, "Failed to start activity:" + ex.getMessage());
				DeviceHelper.reportException(ex);
				super.onBackPressed();
			}
		}
	}

	//-------------------- Lifecycle callbacks
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		Logger.debug(TAG, "onCreate()");
		final Context applicationContext = getApplicationContext();
		UiHelper.setStatusBarColor(applicationContext, getWindow(), R.color.surface_dark);

		loadFragmentContainer = (RelativeLayout) findViewById(R.id.load_fragment_container);
		// Set this to 0 to ensure popup is reset for the next crash
		lastCrashCheckTime = 0L;
		CircleUtils.listDataDirFiles(applicationContext);
		CircleUtils.isListeningForPush(applicationContext);
		CircleDatabase2 database = CircleDatabase2.getDatabase(applicationContext);
		String deviceID = database.getValue("deviceId");
		String circleID = database.getValue("circleID");
		// Push registration, Intercom registration and the session clear happen only once both ids
		// pass validation.
		if (Validation.isValid(deviceID) && Validation.isValid(circleID)) {
			Logger.warn(TAG, "Registering with intercom");
			registerForKidPush(applicationContext);
			registerIntercomUser();
			AppIntegrations.clearSession(applicationContext);
		} else {
			Logger.warn(TAG, "Skipping intercom registration - no info");
		}

		findViewById(R.id.imgNavDrawerIcon).setOnClickListener(this::onNavIconClick);
		webView = (WebView) findViewById(R.id.webViewHome);
		drawerLayout = (DrawerLayout) findViewById(R.id.navdrawerlayout);
		// Built only after webView is assigned, since the fragment is bound to it.
		loadingFragment = new WeakReference<>(new LoadingFragment(webView));

		/* Configure WebView */
		WebSettings webSettings = webView.getSettings();
		final String userAgent = webSettings.getUserAgentString();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		WebView.setWebContentsDebuggingEnabled(false);
		Logger.debug(TAG, "User agent: " + userAgent);
		// The FlipControl is configured with a breaker and reset so it starts unflipped; onDestroy
		// and onReloadClicked reset it again.
		webRequestQueue = new FlipControl(DeviceHelper.getDashboardUrl(applicationContext));
		ErrorRateBreaker breaker = new ErrorRateBreaker();
		breaker.configure(4, 1.0);
		webRequestQueue.addComponent(breaker);
		webRequestQueue.reset();

		dashboardUrl = DeviceHelper.getDashboardUrl(applicationContext);
		Logger.debug(TAG, "Dashboard Url: " + dashboardUrl);
		// Lets page scripts call clearCache through the global named "_androidInterface".
		webView.addJavascriptInterface(new CacheJsInterface(), "_androidInterface");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String msg = consoleMessage.message();
				Logger.debug(TAG, "Console message: " + msg);
				return super.onConsoleMessage(consoleMessage);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			// Kept per client instance so rapid restart requests can be compared against the last
			// handled one.
			private long lastReloadTime = 0L;

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(TAG, "shouldOverrideUrlLoading url " + url);
				/*
				 * Load external links in a separate activity
				 */
				if (!url.contains("host=android")) {
					Logger.debug(TAG, "Opening URL in external app: " + url);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						view.getContext().startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Logger.warn(TAG, "No app to open URL: " + url);
					}
					return true;
				}
				/* 
				 * Prevent reload-loop if multiple reloads occur too close to
				 * each other
				 */
				if (url.contains("restarting=1")) {
					long ctime = System.currentTimeMillis();
					long timeSinceLast = ctime - lastReloadTime;
					final long RELOAD_PERIOD_MS = 2000L;
					if (timeSinceLast <= RELOAD_PERIOD_MS) {
						Logger.warn(TAG, "Ignoring rapid multiple page reload");
					} else {
						lastReloadTime = ctime;
						String reloadUrl = dashboardUrl;
						Logger.warn(TAG, "Page reload with restart");
						loadUrlInWebView(reloadUrl, true);
					}
					return true;
				}
				// Dashboard URLs without a restart marker load normally in the WebView.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.debug(TAG, "WebViewClient onPageStarted");
				Logger.warn(TAG, "WebViewClient onPageStarted " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String msg = String.format(Locale.ENGLISH, "WebViewClient onReceivedError %d, %s, %s", errorCode, description, failingUrl);
				final boolean loadingCircleDashboard = failingUrl != null && failingUrl.contains("host=android");
				if (!loadingCircleDashboard) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					return;
				}
				Logger.warn(TAG, msg);
				DeviceHelper.reportException(new Exception(msg));

				markLoadFailed();
				Context applicationContext = getApplicationContext();

				TaskResult result = new TaskResult();
				result.addException(new Exception(msg));
				Logger.debug(TAG, "onReceivedError notifying cb");
				webRequestQueue.dispatchEvent(result);

				// Retries with cache and history cleared while internet is available and the
				// breaker has not flipped; with no internet or a flipped breaker the timeout
				// screen is shown instead.
				if (NetworkUtils.isInternetAvailable(applicationContext) && !webRequestQueue.isFlipped()) {
					Logger.debug(TAG, "onReceivedError retrying load");
					webView.clearCache(true);
					loadUrlInWebView(dashboardUrl, true);
				} else {
					showErrorFragment();
					Logger.debug(TAG, "onReceivedError retry limit reached");
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				String url = request != null ? request.toString() : "";
				Logger.warn(TAG, "WebViewClient onReceivedHttpError " + url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The default WebViewClient implementation cancels the request, so the page is not
				// loaded over a certificate error and the timeout screen is shown.
				super.onReceivedSslError(view, handler, error);
				Logger.warn(TAG, "WebViewClient onReceivedSslError");
				DeviceHelper.reportException(new Exception("WebViewClient onReceivedSslError: " + error));
				showErrorFragment();
				markLoadFailed();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.debug(TAG, "WebViewClient onPageFinished " + url);
				// Host used to recognise that the WebView has reached the dashboard itself rather
				// than an intermediate page.
				String dashUrl = DeviceHelper.getHost(getApplicationContext(), "mycircle");

				// The overlay is hidden only when it is visible and the current URL contains that
				// host, so finishing another page keeps the overlay up. An unregistered device
				// still counts as a failed load.
				if (getLoadingFragment().isVisible() && webView.getUrl() != null && webView.getUrl().contains(dashUrl)) {
					hideLoadingFragment();
					if (DeviceHelper.isNotRegistered(applicationContext)) {
						markLoadFailed();
					} else {
						markLoadSucceeded();
					}
				}
			}
		});

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setTitle(R.string.empty);
		}
		setTitle(R.string.empty);

		final CircleDatabase2 ido = database;
		// Anything other than "true" in any letter case, including a missing value, leaves native
		// logging off.
		boolean logsEnabled = "true".equalsIgnoreCase(ido.getValue("enableDebugLogs"));
		Logger.debug(TAG, "jniSupported " + CircleGoJNI.sNativeLibrarySupported);
		VPNJNI.enableLogs(logsEnabled);

		// Created once here; setUserInfoRefreshRegistered registers it in onResume and unregisters
		// it in onPause.
		userInfoRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.debug(TAG, "mUserInfoRefreshReceiver handleUserInfoRefresh onReceive");
				refreshUserInfoOnUiThread();
			}
		};

		// Stored on every creation of this activity.
		ido.storeValue("onboardingComplete", "true");
		lastCrashCheckTime = 0L;
		DeviceHelper.listDataDirFiles(this);

		Logger.debug(TAG, "DashboardActivity reportVirtualDevice on app startup");
		CompatibilityTransport.reportVirtualDevice(applicationContext, new AsyncCallback<String>() {
			@Override
			public void onSuccess(String msg) {
				Logger.debug(TAG, "DashboardActivity reportVirtualDevice successful: " + msg);
			}

			@Override
			public void onError(Throwable ex) {
				Logger.debug(TAG, "DashboardActivity reportingVirtualDevice error: " + ex);
			}
		});

		/* Set up nav drawer */
		Toolbar toolbar = (Toolbar) findViewById(R.id.tbMainActivity);
		setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.empty);

		// The drawer items share the database and application context captured from the start of
		// onCreate.
		findViewById(R.id.txtItemDashboard).setOnClickListener(view -> onDashboardItemClick(ido, view));
		findViewById(R.id.txtItemInfo).setOnClickListener(view -> onInfoItemClick(applicationContext, view));
		findViewById(R.id.txtItemSystem).setOnClickListener(view -> onSystemItemClick(applicationContext, view));
		findViewById(R.id.txtItemHelp).setOnClickListener(this::onHelpItemClick);
		findViewById(R.id.txtItemTermsOfUse).setOnClickListener(this::onTermsItemClick);
		findViewById(R.id.txtItemPrivacyPolicy).setOnClickListener(this::onPrivacyItemClick);
		findViewById(R.id.txtItemSafetyMessaging).setOnClickListener(view -> onSafetyMessagingItemClick(applicationContext, view));

		DashboardReminderManager dashboardReminderManager = new DashboardReminderManager(this);
		dashboardReminderManager.showNextReminder();

		ActivityTracker.getInstance().track(this);

		AppEventLogger.INSTANCE.trackSettingsViewed(applicationContext);

	}

	@Override
	protected void onDestroy() {
		// Clears breaker state when the activity is torn down.
		webRequestQueue.reset();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug(TAG, "onPause");

		setUserInfoRefreshRegistered(false);
		final Context applicationContext = getApplicationContext();
		String goAppToken = AuthPrefs.getGoToken(applicationContext);

		// don't start service if not registered
		if (DeviceHelper.isNotRegistered(applicationContext)) {
			Logger.debug(TAG,
					"onPause account unauthorized, not starting CheckInService");
		} else if (Validation.isValid(goAppToken)) {
			Logger.debug(TAG,	"onPause Starting CheckInService");
			startCheckInService();
		}
	}

	@Override
	public void onReloadClicked() {
		Logger.debug(TAG, "onReloadClicked(): Attempting to reload WebView");

		Context applicationContext = getApplicationContext();
		loadUrlInWebView(dashboardUrl, false);

		if (!NetworkUtils.isNetworkConnected(applicationContext)) {
			showNoNetworkToast();
		}
		errorFragmentShown = false;
		webRequestQueue.reset();
	}

	@Override
	protected void onResume() {
		Logger.debug(TAG, "onResume");
		super.onResume();
		final Context applicationContext = getApplicationContext();
		setUserInfoRefreshRegistered(true);
		checkPreviousCrash();

		registerForKidPush(applicationContext);
		NetworkInit.initialize(applicationContext);
		AppVersionsInfoQuery.queryAppVersionsInfo(applicationContext);

		String goAppToken = AuthPrefs.getGoToken(applicationContext);

		if (DeviceHelper.isUninstallAuthorized(applicationContext)) {
			Logger.debug(TAG, "onResume uninstallAuthorized do nothing");
		} else if (Validation.isValid(goAppToken)) {
			startVpnService();
			WatchdogHelper.setWatchdogEnabled(this, true);
		} else {
			Intent intent = new Intent();
			intent.setClass(applicationContext, DetectCircleActivity.class);
			startActivity(intent);
			finish();
		}

		loadUrlInWebView(dashboardUrl, false);
	}

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// instance state is intentionally not saved
	}

	/**
	 * Exposed to page scripts in onCreate; only methods annotated with JavascriptInterface are
	 * callable from JavaScript.
	 */
	class CacheJsInterface {
		@JavascriptInterface
		public void clearCache() {
			// A null webView only produces a debug log, so the script call fails silently.
			if (webView != null) {
				// JavaScript interface calls arrive off the UI thread
				runOnUiThread(() -> webView.clearCache(true));
			} else {
				Logger.debug(TAG, "Attempted to clear cache of null WebView");
			}
		}
	}

}
