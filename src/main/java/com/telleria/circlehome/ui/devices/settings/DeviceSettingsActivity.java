/*
 * Shows and edits the settings of the single device held as the DeviceInfo editable instance: its
 * name, MAC address or ID, owner profile and pause state, plus VPN status and last check-in for Go
 * devices. onCreate binds the views, may load a device named in an assign intent into the editable
 * instance, registers a local receiver that reloads the device from CacheMediator when the cache
 * changes, and starts loading VPN status through VpnStatusData, which VpnStatusController
 * observes. onResume redraws everything from the editable instance. Owner moves, pause changes,
 * removals and assignment checks run as Tasks on a shared QueueTaskRunner. Owner moves and pause
 * changes are applied locally first and undone when the task result is null or false. Rename,
 * profile choice and removal come back through onActivityResult request codes 28, 29 and 30.
 */
package com.telleria.circlehome.ui.devices.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.AppEventLogger;
import app.control.QueueTaskRunner;
import app.database.CircleDatabase2;
import app.device.DeviceHelper;
import app.network.BroadcastPinger;
import app.ui.bottomsheet.Task;

import com.telleria.circlehome.history.ui.HistoryActivity;
import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.logic.QueryAllTask;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.model.devices.GoDeviceInfo;
import com.telleria.circlehome.net.GoDeviceStatusApi;
import com.telleria.circlehome.platformbuilder.view.PlatformsTestingActivity;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.ui.ActivityAware;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.ui.DevicePauseControls;
import com.telleria.circlehome.ui.HelpActivity;
import com.telleria.circlehome.ui.ProfileListActivity;
import com.telleria.circlehome.ui.SupportDrawerItem;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.SelfManageUtils;
import com.tornevan.circle.R;
import com.tornevan.circlego.logic.WatchdogHelper;
import com.tornevan.core.model.AsyncData;
import com.tornevan.core.model.DataObserver;
import com.tornevan.core.util.Validation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import devicetasks.CheckDeviceTask;
import devicetasks.DeviceRemover;
import devicetasks.SetDeviceProfileTask;
import devicetasks.SetPauseTask;

public class DeviceSettingsActivity extends ToolbarActivity {
	private static final String TAG = DeviceSettingsActivity.class.getName();

	private TextView deviceNameText;
	private TextView macLabelText;
	private TextView macValueText;
	private TextView ownerText;
	private TextView modelText;
	private ViewGroup deviceNameContainer;
	private ViewGroup ownerContainer;
	private ViewGroup vpnStatusContainer;
	private ViewGroup lastSeenContainer;
	private ViewGroup recentActivityContainer;
	private TextView restrictDeletionText;
	private TextView platformsTestingText;
	/**
	 * Set once in onCreate by isSelfManaged. It decides whether an owner move stores the new pid
	 * and whether a removal also clears the self-manage data.
	 */
	private boolean selfManaged;
	/**
	 * Shared by every task this screen starts. executeTask builds a new runner only when this is
	 * null or not running. requestAsyncUpdate builds one only when it is null.
	 */
	private QueueTaskRunner requestTask;

	/**
	 * Owner the device was taken from in the latest moveDeviceToProfile. It is read in the success
	 * callback to refresh that profile's device state.
	 */
	private CircleProfile previousOwner;

	private ImageView pauseOffImage;
	private ImageView pauseOnImage;
	private TextView pauseText;
	private TextView titleText;
	private TextView editNameText;
	private TextView removeText;
	/**
	 * Reassigned by refreshDeviceInfo from the cache and by moveDeviceToProfile. updatePauseUI,
	 * updateOwnerVisibility, openHistory and onPlatformsTestingClick all dereference it, so
	 * refreshDeviceInfo must have run before any of them.
	 */
	private CircleProfile deviceOwner;
	private ImageView ownerIcon;
	private TextView initialText;

	private VpnStatusController vpnStatusController;
	private VpnStatusData vpnStatusData;

	@Override
	protected void onResume() {
		AppLog.logDebug(TAG, "onResume");
		super.onResume();
		refreshDeviceInfo();
		updatePauseUI();
		updateVpnStatus();
		bindClickListeners();
	}

	/**
	 * Adds the task to the current runner if it is still running, otherwise to a fresh one.
	 * CircleUtils.attachPresenters ties the runner and task to this activity.
	 */
	private void executeTask(Task task) {
		if (requestTask == null || !requestTask.isRunning()) {
			requestTask = new QueueTaskRunner();
		}
		CircleUtils.attachPresenters(this, requestTask, task);
	}

	/**
	 * Speaks the new state through the accessibility service after a successful pause change.
	 * pauseOnImage only serves as the view that sends the announcement.
	 */
	private void announcePauseState(boolean paused) {
		int instructionsResId = paused ? R.string.access_device_pause_announce : R.string.access_device_unpause_announce;
		pauseOnImage.announceForAccessibility(getString(instructionsResId));
	}

	/**
	 * Moves the device in the local cache first, then asks the server to confirm. For example,
	 * moving from owner A to profile "p7" takes the device from A, adds it to p7 and sets
	 * deviceOwner to p7 before SetDeviceProfileTask runs. If the server refuses, the callback
	 * moves it back to A.
	 */
	private void moveDeviceToProfile(String profilePid) {
		// get the current instances from edit cache
		Context context = getApplicationContext();
		DeviceInfo device = DeviceInfo.getEditableInstance(context);
		CacheMediator cm = CacheMediator.getInstance();
		CircleMediaDatabase db = CircleMediaDatabase.get(context);
		CircleProfile oldOwner;
		// deviceOwner can still be null here if no refresh has run yet, so the owner is then
		// looked up in the cache for this device.
		if (deviceOwner == null) {
			oldOwner = cm.getDeviceOwner(device);
		} else {
			oldOwner = deviceOwner;
		}
		oldOwner.removeDevice(device);
		previousOwner = oldOwner;
		CircleProfile newOwner = cm.getCachedProfile(profilePid);
		newOwner.addDevice(device);
		deviceOwner = newOwner;

		// request move update from server
		String macAddr = device.getUid();
		String pid = deviceOwner.getPid();
		Task<Boolean> task = new SetDeviceProfileTask(context, pid, macAddr);
		// A null or false result counts as failure. The device goes back to its old owner and the
		// view is redrawn from the cache.
		task.setCallback(data -> {
			if (data == null || !data) {
				UiHelper.showConnectError(context);
				// put the device back with its old owner
				newOwner.removeDevice(device);
				oldOwner.addDevice(device);
				deviceOwner = oldOwner;
				refreshDeviceInfo();
			} else {
				// On success both the old and the new owner update their device state, and the
				// recent-activity row is shown or hidden for the new owner's pid.
				previousOwner.updateAwolDevice();
				deviceOwner.updateAwolDevice();
				updateOwnerVisibility();
				// set "assigned self managed device id" pref if necessary
				if (selfManaged) {
					// Stores the new owner pid under the self-managed key, but only when this
					// device is the self-managed one.
					db.storeValue("hasSelfManagedDevicePid", pid);
				}
			}
		});
		executeTask(task);
	}

	/**
	 * Sets spoken descriptions for the clickable views. The two pause images get separate
	 * instructions, since only one of them is visible at a time.
	 */
	private void applyButtonLabels() {
		// Edit: Description = owner, click... goto ProfileList
		AccessibilityHelper.setDescriptionRes(ownerContainer, R.string.edit);
		AccessibilityHelper.setDescriptionRes(editNameText, R.string.edit);
		AccessibilityHelper.setDescriptionRes(removeText, R.string.remove);
		AccessibilityHelper.setDescriptionRes(pauseOffImage, R.string.access_device_pause_instructions);
		AccessibilityHelper.setDescriptionRes(pauseOnImage, R.string.access_device_unpause_instructions);
	}

	/**
	 * Loads the device named by the assign intent into the editable instance. The device uid and
	 * the profile pid must both be found in the cache. If either lookup fails, an error is shown,
	 * the screen exits, and the editable instance is left as it was.
	 */
	private void handleAssignIntent(Intent intent, DeviceInfo deviceInfo) {
		String stringExtra = intent.getStringExtra("com.telleria.circlehome.EXTRA_MYCIRCLEASSIGNDEVICEUID");
		// A missing uid extra becomes an empty string, so the cache lookup never receives null.
		String uid = stringExtra != null ? stringExtra : "";
		CacheMediator cm = CacheMediator.getInstance();
		DeviceInfo deviceForMyCircleRequest = cm.getCachedDevice(uid);
		if (deviceForMyCircleRequest == null) {
			AlertDialogHelper.showErrorAndExit(this, R.string.devicenotfounderror_msg);
			return;
		}
		// find the profile
		String stringExtra2 = intent.getStringExtra("com.telleria.circlehome.EXTRA_PROFILE_PID");
		// A profile pid that fails Validation is replaced by an empty string before the lookup.
		String profilePid = Validation.isValid(stringExtra2) ? stringExtra2 : "";
		CircleProfile profileForMyCircleRequest = cm.getCachedProfileByPid(profilePid);
		if (profileForMyCircleRequest == null) {
			AlertDialogHelper.showErrorAndExit(this, R.string.profilenotfounderror_msg);
			return;
		}
		DeviceInfo.setEditableInstance(deviceForMyCircleRequest, getApplicationContext());
	}

	/**
	 * Handlers are method references, so rebinding them on each resume just replaces the previous
	 * listeners.
	 */
	private void bindClickListeners() {
		deviceNameContainer.setOnClickListener(this::openRenameDevice);
		ownerContainer.setOnClickListener(this::openProfileList);
		recentActivityContainer.setOnClickListener(this::openHistory);
		removeText.setOnClickListener(this::onRemoveClick);
		restrictDeletionText.setOnClickListener(this::onVpnStatusClick);
		platformsTestingText.setOnClickListener(this::onPlatformsTestingClick);
	}

	/**
	 * True only when a self-manage device id is stored, passes Validation and equals the editable
	 * device's uid. With no stored id the answer is false, whatever the uid.
	 */
	private boolean isSelfManaged() {
		// self manage id
		Context context = getApplicationContext();
		String selfManageId = SelfManageUtils.getSelfManageDeviceId(context);
		DeviceInfo editableInstance = DeviceInfo.getEditableInstance(context);
		String uid = editableInstance.getUid();
		boolean selfManaged = Validation.isValid(selfManageId) && uid.equals(selfManageId);
		return selfManaged;
	}

	private void openRenameDevice(View unused) {
		Intent intent2 = new Intent();
		intent2.setClass(this, RenameDeviceActivity.class);
		// Request code 28 is handled in onActivityResult by re-checking the device assignment
		// after the rename screen returns.
		startActivityForResult(intent2, 28);
	}

	private void openProfileList(View unused) {
		Intent intent2 = new Intent();
		intent2.setClass(this, ProfileListActivity.class);
		// Request code 29 returns the chosen profile pid in EXTRA_PROFILE_PID, which
		// onActivityResult passes to moveDeviceToProfile.
		startActivityForResult(intent2, 29);
	}

	/**
	 * Opens history for this device and its owner. The uid is sent with its colons removed, so
	 * "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
	 */
	private void openHistory(View unused) {
		Intent intent2;
		intent2 = new Intent();
		intent2.setClass(this, HistoryActivity.class);
		AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.HISTORY_VIEWED_SPECIFIC_DEVICE, this.getApplicationContext());
		intent2.putExtra("com.telleria.circlehome.EXTRA_DEVICEID",
			DeviceInfo.getEditableInstance(getApplicationContext()).getUid().replace(":", ""));
		intent2.putExtra("com.telleria.circlehome.EXTRA_PROFILE_PID", deviceOwner.getPid());
		startActivity(intent2);
	}

	private void onRemoveClick(View unused) {
		showRemoveDialog();
	}

	private void onVpnStatusClick(View unused) {
		UiHelper.showIosAppDeletionHelp(this);
	}

	/**
	 * Starts a network ping and opens the testing screen straight away, without waiting for a
	 * reply. The first responder's address is stored as circleIpAddr whenever it arrives.
	 */
	private void onPlatformsTestingClick(View unused) {
		BroadcastPinger bp = new BroadcastPinger();
		CircleDatabase2 db = CircleDatabase2.getDatabase(getApplicationContext());
		bp.pingNetwork("blue", new BroadcastPinger.PingCallback() {
			// Each ping callback keeps its own first address. Later replies and timeouts after a
			// reply has been stored are only logged.
			private String circleIp = null;

			@Override
			public void onError(Exception ex) {
				if (Validation.isValid(circleIp))
					AppLog.logDebug(TAG, "ignore timeout, already have " + circleIp);
			}
			@Override
			public void onSuccess(String src) {
				if (Validation.isValid(circleIp))
					AppLog.logDebug(TAG, "ignore pong from " + src + ", already have " + circleIp);
				else {
					circleIp = src;
					AppLog.logDebug(TAG, "Circle ip address: " + circleIp);
					db.storeValue("circleIpAddr", circleIp);
				}
			}
		});
		Intent intent2 = new Intent();
		intent2.setClass(getApplicationContext(), PlatformsTestingActivity.class);
		// The owner label is built the same way as in refreshDeviceInfo: the textreplace_user
		// placeholder in deviceowner is replaced by the owner's name.
		intent2.putExtra(
				"assignedTo",
				getString(R.string.deviceowner).replace(
						getString(R.string.textreplace_user),
						deviceOwner.getName()));
		intent2.putExtra("deviceMac", macValueText.getText().toString());
		startActivity(intent2);
	}

	/**
	 * A null or false result only shows a connection error and the screen stays open. On success
	 * the screen finishes.
	 */
	private void onRemoveResult(CircleMediaDatabase db, Context context, Boolean data) {
		if (data == null || !data) {
			UiHelper.showConnectError(context);
		} else {
			// For the self-managed device, removal also deletes both self-manage keys, restarts
			// the watchdog, drops and recreates every table in CircleDatabase2, restarts the VPN
			// service from the background and records an analytics event.
			if (selfManaged) {
				db.deleteValue("selfManageDeviceId");
				db.deleteValue("hasSelfManagedDevicePid");
				WatchdogHelper.startWatchdog(context, false, true);
				CircleDatabase2.getDatabase(context).dropAndRecreateAll();
				DeviceHelper.startVpnServiceFromBg(context);
				AppEventLogger.INSTANCE.trackSelfManagedDeviceRemoved(context);
			}
			finish();
		}
	}

	/**
	 * Shows a connection error when the assignment check returns false. A true result needs no UI
	 * change.
	 */
	private static void onAssignResult(Context context, Boolean data) {
		if (!data)
			UiHelper.showConnectError(context);
	}

	/**
	 * Queues a full QueryAllTask. When it succeeds it sends ACTION_ASYNCUPDATE_READY as a local
	 * broadcast. onCreate calls it only for an assign request made while the cache is not valid.
	 */
	private void requestAsyncUpdate() {
		Context context = getApplicationContext();
		Task<Boolean> task = new QueryAllTask(context, false);
		task.setCallback(new app.control.ResultCallback<Boolean>() {
			@Override
			public void onResult(Boolean data) {
				if (data) {
					Intent i = new Intent();
					i.setAction("com.telleria.circlehome.ACTION_ASYNCUPDATE_READY");
					LocalBroadcastManager.getInstance(context).sendBroadcast(i);
				}
			}
		});
		if (requestTask == null) {
			requestTask = new QueueTaskRunner();
		}
		// Unlike executeTask, this adds to an existing runner even if it has stopped running, then
		// starts it for this activity.
		requestTask.addTask(task);
		requestTask.executeForActivity(this);
	}

	private static void dismissDialog(DialogInterface dlg, int arg1) {
		dlg.dismiss();
	}

	private BroadcastReceiver cacheReceiver;
	private IntentFilter cacheFilter;

	/**
	 * Any receiver already registered is always unregistered and the fields are cleared first, so
	 * calling with true twice never leaves two receivers, and false just tears down. The manager
	 * is taken from the application context.
	 */
	private void registerCacheReceiver(boolean register) {
		AppLog.logDebug(TAG, "registerForAsyncUpdates mCacheUpdatedReceiver " + register);
		final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(CircleHomeApplication.appContext);
		if (cacheReceiver != null) {
			AppLog.logDebug(TAG, "unregister previous receiver");
			lbm.unregisterReceiver(cacheReceiver);
		}
		cacheReceiver = null;
		cacheFilter = null;
		if (register) {
			cacheReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					AppLog.logDebug(TAG, "mCacheUpdatedReceiver onReceive");
					// Looks the current device up in the cache by uid and makes that cached copy
					// the editable instance, so later edits act on the updated object.
					DeviceInfo device = DeviceInfo.getEditableInstance(context);
					CacheMediator cm = CacheMediator.getInstance();
					DeviceInfo refreshed = cm.getCachedDevice(device.getUid());
					// If the device is no longer in the cache, for example after a removal, the
					// old editable instance and views are kept and a warning is logged.
					if (refreshed != null) {
						DeviceInfo.setEditableInstance(refreshed, context);
						refreshDeviceInfo();
						updatePauseUI();
						updateVpnStatus();
					} else {
						AppLog.logWarning(TAG, "mCacheUpdatedReceiver refreshDevice null");
					}
				}
			};
			cacheFilter = new IntentFilter("com.telleria.circlehome.ACTION_NOTIFYCACHEUPDATED");
			lbm.registerReceiver(cacheReceiver, cacheFilter);
		}
	}

	@Override
	public void customizeUX() {
		super.customizeUX();
		// provide the activity to all components
		for(ActivityAware c : components)
			c.setActivity(this);
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		components.add(new DevicePauseControls());
		components.add(new SupportDrawerItem());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "onActivityResult requestCode=%d, resultCode=%d",
			requestCode, resultCode));
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
			case 28:
				checkDeviceAssignment();
				break;
			case 29:
				String stringExtra = data.getStringExtra("com.telleria.circlehome.EXTRA_PROFILE_PID");
				moveDeviceToProfile(stringExtra);
				break;
			case 30:
				// Code 30 removes the device. The other two codes come from openRenameDevice (28)
				// and openProfileList (29).
				removeDeviceRemote();
				break;
			default:
				break;
		}
	}

	/**
	 * Drops the device from the cache before DeviceRemover runs. onRemoveResult then decides, from
	 * the task result, whether to show an error or finish.
	 */
	private void removeDeviceRemote() {
		Context context = getApplicationContext();
		CircleMediaDatabase db = CircleMediaDatabase.get(context);
		DeviceInfo device = DeviceInfo.getEditableInstance(context);
		CacheMediator cm = CacheMediator.getInstance();
		cm.removeDevice(device);
		Task<Boolean> task = new DeviceRemover(context, device);
		task.setCallback(data -> onRemoveResult(db, context, data));
		executeTask(task);
	}

	/**
	 * The owner with pid "1" gets no recent-activity row; any other owner shows it.
	 */
	private void updateOwnerVisibility() {
		int ownerVis = "1".equals(deviceOwner.getPid()) ? View.GONE : View.VISIBLE;
		recentActivityContainer.setVisibility(ownerVis);
	}

	/**
	 * The confirmation text depends on the device type. For a Go device the display name is put
	 * into removegodevicemessage; for other devices a fixed message is used. Confirming calls
	 * removeDevice.
	 */
	private void showRemoveDialog() {
		DialogInterface.OnClickListener okListener = this::removeDevice;
		DialogInterface.OnClickListener cancelListener = DeviceSettingsActivity::dismissDialog;
		String macAddr = DeviceInfo.getEditableInstance(getApplicationContext()).getDisplayName();
		String msg = DeviceInfo.getEditableInstance(getApplicationContext()).getIsGo()
			? String.format(getString(R.string.removegodevicemessage), macAddr)
			: getString(R.string.removehwdevicemsg);
		AlertDialogHelper.showModalAlert(this, getString(R.string.removedeviceprompt), msg,
			R.string.remove, R.string.cancel, true, okListener, cancelListener);
	}

	/**
	 * Asks the server to check the editable device's assignment. It runs after the rename screen
	 * returns with a result that was not cancelled.
	 */
	private void checkDeviceAssignment() {
		Context context = getApplicationContext();
		DeviceInfo editableInstance = DeviceInfo.getEditableInstance(context);
		Task<Boolean> task = new CheckDeviceTask(context, editableInstance);
		task.setCallback(data -> onAssignResult(context, data));
		executeTask(task);
	}

	/**
	 * Chooses which identifier to show. For a Go device with no valid alias: label deviceid, value
	 * uid. For a Go device with an alias: label macaddress, value alias. For any other device:
	 * label macaddress, value uid.
	 */
	private void updateMacDisplay(DeviceInfo deviceInfo) {
		boolean isGo = deviceInfo.getIsGo();
		String deviceAlias = deviceInfo.getAlias();
		AppLog.logDebug(TAG,
			String.format(Locale.ENGLISH, "updateMacDisplay isGo=%b, alias=%s", isGo, deviceAlias));
		String labelString;
		String valueString;
		if (isGo && !Validation.isValid(deviceAlias)) {
			labelString = getString(R.string.deviceid);
			valueString = deviceInfo.getUid();
		} else {
			labelString = getString(R.string.macaddress);
			valueString = isGo ? deviceAlias : deviceInfo.getUid();
		}
		macLabelText.setText(labelString);
		macValueText.setText(valueString);
	}

	/**
	 * Called from the removal dialog's confirm button. The dialog arguments are not used.
	 */
	private void removeDevice(DialogInterface arg0, int arg1) {
		// remove hws from the account
		removeDeviceRemote();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		registerCacheReceiver(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceSettingsActivity.this.onBackPressed();
			}
		});
		actionIconView.setVisibility(View.VISIBLE);
		actionIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(),
						HelpActivity.class);
				intent2.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID",
						R.string.devicesettings_header);
				intent2.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID",
						R.string.devicesettings_body);
				DeviceSettingsActivity.this
						.startActivity(intent2);
			}
		});
		applyToolbarConfig(new ToolbarConfig()
				.setTitleRes(R.string.devicesettings)
				.setAltTitleRes(R.string.paused)
				.setActionIcon(R.drawable.ic_help));
	}

	/**
	 * Pause state from the previous updatePauseUI run. updatePauseUI compares it with the current
	 * state to tell a change from a plain redraw. onCreate starts it at false.
	 */
	private boolean paused;

	/**
	 * Redraws the pause switch from the editable device. On a real change for a normal owner, the
	 * animations keep their own durations. Otherwise each duration is set to 0, so the final state
	 * appears at once. For example, if the state was false and is now true, setStates is true and
	 * duration is -1.
	 */
	protected void updatePauseUI() {
		AppLog.logDebug(TAG, "updatePauseUI");
		// update everything, based on last paused flag
		boolean devicePausedQuery = DeviceInfo.getEditableInstance(getApplicationContext()).isPaused();
		boolean pausedDevicePausedChanged = paused != devicePausedQuery;
		// Owner pid "1" has no usable pause switch. Both images fade out and the pause text is
		// hidden, whatever the pause state.
		boolean specialPid = "1".equalsIgnoreCase(deviceOwner.getPid());
		boolean setStates = pausedDevicePausedChanged && !specialPid;
		Animation titleUpdateAnimation;
		Animation offAnim;
		Animation onAnim;
		Animation textAnim;
		// a negative duration keeps the animations' own durations
		long duration = setStates ? -1 : 0;
		// store paused flag
		paused = devicePausedQuery;
		// make sure visibility is set
		if (paused) {
			// The visible image is brought to the front, so it sits above the other image in the
			// shared layout.
			pauseOnImage.setVisibility(View.VISIBLE);
			pauseOnImage.bringToFront();
			pauseOffImage.setVisibility(View.INVISIBLE);
			pauseText.setText(R.string.resume);
		} else {
			pauseOffImage.setVisibility(View.VISIBLE);
			pauseOffImage.bringToFront();
			pauseOnImage.setVisibility(View.INVISIBLE);
			pauseText.setText(R.string.pause);
		}
		AppLog.logDebug(TAG, "updatePauseUI paused?=" + devicePausedQuery);
		if (!devicePausedQuery) {
			titleUpdateAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
			offAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
			onAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
		} else {
			titleUpdateAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
			offAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
			onAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		}
		// textAnim always fades out. It is only used to hide both images for the special owner.
		textAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		// animate with fill after - apply settings after animation instead
		// of returning to original state
		textAnim.setFillAfter(true);
		// Without fill-after the views would snap back to their start state when each animation
		// ends.
		titleUpdateAnimation.setFillAfter(true);
		offAnim.setFillAfter(true);
		onAnim.setFillAfter(true);
		// apply the state instantly unless the pause state changed
		if (duration >= 0) {
			textAnim.setDuration(duration);
			titleUpdateAnimation.setDuration(duration);
			onAnim.setDuration(duration);
			offAnim.setDuration(duration);
			onAnim.setDuration(duration);
		}
		// The toolbar title fades between the normal title and the paused alternate title set in
		// initViews.
		startTitleCrossfade(devicePausedQuery);
		if (specialPid) {
			// fade out both switch images for the special owner
			pauseOnImage.startAnimation(textAnim);
			pauseOffImage.startAnimation(textAnim);
			pauseText.setVisibility(View.GONE);
		} else {
			pauseOnImage.startAnimation(offAnim);
			pauseOffImage.startAnimation(onAnim);
			pauseText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the state from the editable device, not from the paused field, and asks for the
	 * opposite state.
	 */
	public void togglePause() {
		if (!DeviceInfo.getEditableInstance(getApplicationContext()).isPaused()) {
			setPauseState(true);
		} else {
			setPauseState(false);
		}
	}

	/**
	 * Sets the mode to "Pause" or "Filter" before the server call, so the editable device shows
	 * the new state while the call runs. If the call fails, the previous mode is put back and the
	 * UI is not redrawn. If it succeeds, the switch is redrawn and the new state announced.
	 */
	protected void setPauseState(boolean pause) {
		Context context = getApplicationContext();
		DeviceInfo device = DeviceInfo.getEditableInstance(context);
		String previousMode = device.getMode();
		device.setMode(pause ? "Pause" : "Filter");
		Task<Boolean> task = new SetPauseTask(this, device, pause);
		task.setCallback(data -> {
			if (data != null && data) {
				updatePauseUI();
				announcePauseState(pause);
			} else {
				UiHelper.showConnectError(context);
				// restore the previous mode
				device.setMode(previousMode);
			}
		});
		executeTask(task);
	}

	/**
	 * The listener is used only while the status text shows the warning string; refreshStatus
	 * clears it otherwise.
	 */
	public void setVpnClickListener(View.OnClickListener clickListener) {
		vpnStatusController.setClickListener(clickListener);
	}

	/**
	 * Reloads the owner from the cache and redraws the name, identifier, owner and avatar.
	 */
	protected void refreshDeviceInfo() {
		Context context = getApplicationContext();
		DeviceInfo device = DeviceInfo.getEditableInstance(context);
		AppLog.logDebug(TAG, "refreshDeviceInfo device");
		CacheMediator cm = CacheMediator.getInstance();
		deviceOwner = cm.getDeviceOwner(device);
		updateOwnerVisibility();
		String deviceName = device.getDisplayName();
		deviceNameText.setText(deviceName);
		// updateMacDisplay must run before the model comparison below, because that comparison
		// reads the value field this call sets.
		updateMacDisplay(device);
		initialText.setText(deviceOwner.getInitial());
		String markUpOwnerText = getString(R.string.deviceowner).replace(
				getString(R.string.textreplace_user), deviceOwner.getName());
		ownerText.setText(markUpOwnerText);
		ownerContainer.setContentDescription(markUpOwnerText);
		editNameText.setText(deviceName);
		String modelName = UiHelper.getDeviceDescription(device, context);
		String txtVal = macValueText.getText().toString();
		// If the model description is the same as the displayed identifier, the model row is
		// hidden instead of showing the same text twice.
		if (!modelName.equals(txtVal)) {
			modelText.setText(modelName);
		} else {
			modelText.setVisibility(View.GONE);
		}
		UiHelper.setProfileAvatarView(context, deviceOwner, ownerIcon, initialText);
	}

	/**
	 * Go devices fetch their status list from the server and pass the result to vpnStatusData, or
	 * pass it an error. Other devices hide the VPN, last-seen and separator rows.
	 */
	protected void updateVpnStatus() {
		DeviceInfo device = DeviceInfo.getEditableInstance(getApplicationContext());
		if (device.getIsGo()) {
			GoDeviceStatusApi.fetchGoDeviceStatusList(getApplicationContext(), new ResultCallback() {
				@Override
				public void onFailure(String message) {
					vpnStatusData.notifyError(DeviceSettingsActivity.this, new Exception(message));
				}

				@Override
				public void onSuccess(String message) {
					if (data instanceof JSONObject) {
						vpnStatusData.setData(DeviceSettingsActivity.this, false, (JSONObject) data);
					} else {
						AppLog.logWarningWithThrowable(TAG, "onSuccess error recreating json object",
							new Exception(message));
						vpnStatusData.notifyError(DeviceSettingsActivity.this, new Exception(message));
					}
				}
			});
		} else {
			vpnStatusContainer.setVisibility(View.GONE);
			lastSeenContainer.setVisibility(View.GONE);
			findViewById(R.id.devicesettingssep4).setVisibility(View.GONE);
		}
		// The app-deletion help text is shown only for Go devices that report isIOSDevice.
		// Clicking it opens that help.
		if (device.getIsGo() && device.isIOSDevice()) {
			restrictDeletionText.setVisibility(View.VISIBLE);
		} else {
			restrictDeletionText.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_devicesettings;
	}

	@Override
	protected void onCreate(Bundle arg0) {
	    super.onCreate(arg0);

		cacheReceiver = null;
		cacheFilter = null;

		pauseOffImage = findViewById(R.id.imgDevicePauseOff);
		pauseOnImage = findViewById(R.id.imgDevicePauseOn);
		deviceNameText = findViewById(R.id.txtDeviceName);
		macLabelText = findViewById(R.id.txtDeviceMacAddrLabel);
		macValueText = findViewById(R.id.txtDeviceMacAddressValue);
		ownerText = findViewById(R.id.txtDeviceDetailsOwner);
		deviceNameContainer = findViewById(R.id.devicenamecontainer);
		vpnStatusContainer = findViewById(R.id.vpnstatuscontainer);
		lastSeenContainer = findViewById(R.id.lastseencontainer);
		recentActivityContainer = findViewById(R.id.recentActivityContainer);
		restrictDeletionText = findViewById(R.id.txtDeviceSettingsRestrictAppDeletion);
		ownerContainer = findViewById(R.id.assignedownercontainer);
		pauseText = findViewById(R.id.txtPause);
		editNameText = findViewById(R.id.txtDeviceEditName);
		removeText = findViewById(R.id.txtDeviceRemove);
		titleText = findViewById(R.id.txtItemString);
		titleText.setText(R.string.device_management);
		ownerIcon = findViewById(R.id.imgDeviceDetailsOwnerIcon);
		initialText = findViewById(R.id.txtInitialDeviceSettings);
		modelText = findViewById(R.id.txtDeviceModel);
		platformsTestingText = findViewById(R.id.txtPlatformsTesting);
		platformsTestingText.setVisibility(View.GONE);

		Context context = getApplicationContext();

        ImageView vpnStatusImage = findViewById(R.id.imgVpnStatus);
        TextView vpnStatusText = findViewById(R.id.txtVpnStatus);
        TextView lastSeenText = findViewById(R.id.txtLastSeen);

        Intent intent = getIntent();

        DeviceInfo device = DeviceInfo.getEditableInstance(context);
		AppLog.logDebug(TAG, "onCreate device" + device.getInfo());
		// An assign request is marked only by the presence of EXTRA_MYCIRCLEREQUEST. Its value is
		// not read.
		boolean assignDevice = intent != null
				&& intent.getStringExtra("com.telleria.circlehome.EXTRA_MYCIRCLEREQUEST") != null;
		if (assignDevice) {
			handleAssignIntent(intent, device);
		}
		registerCacheReceiver(true);
		if (assignDevice && !CacheMediator.getInstance().isValid()) {
			requestAsyncUpdate();
		}
		// The switch starts from the unpaused state. On the first updatePauseUI, a device that is
		// already paused therefore counts as a change and animates.
		paused = false;
		selfManaged = isSelfManaged();
		AppLog.logDebug(TAG, "IsSelfManagedDevice: " + selfManaged);
		applyButtonLabels();
		AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.CREATE_ACTIVITY_DEVICESETTINGS,
				context);
		// The controller is added as an observer before load is called, so it receives the first
		// data events.
		vpnStatusData = new VpnStatusData();
		vpnStatusController = new VpnStatusController(vpnStatusText, lastSeenText, vpnStatusImage, lastSeenContainer);
		vpnStatusData.addObserver(vpnStatusController);
		vpnStatusData.load(this);
	}

	/**
	 * Draws VpnStatusData onto the status text, icon and last-seen row. Every non-RESET event and
	 * every error leads to a full refreshStatus.
	 */
	private static class VpnStatusController extends DataObserver {
		public VpnStatusController(TextView statusText, TextView lastSeenText, ImageView systemStatusImage,
			ViewGroup lastSeenLayout) {
			super();
			this.statusText = statusText;
			this.lastSeenText = lastSeenText;
			this.systemStatusImage = systemStatusImage;
			this.lastSeenLayout = lastSeenLayout;
		}

		private final String logTag = DeviceSettingsActivity.TAG + ".VPNStatusController";
		private TextView statusText;
		private View.OnClickListener clickListener;
		private TextView lastSeenText;
		private ImageView systemStatusImage;
		private ViewGroup lastSeenLayout;

		/**
		 * Shows the state text, icon and last-seen time. When the state text equals the
		 * vpnstatus_warning string, the text turns aqua and becomes clickable with a ripple
		 * background. Otherwise it is black on white and its click listener is removed.
		 */
		private void refreshStatus() {
			VpnStatusData data = (VpnStatusData) getData();
			Context context = lastSeenText.getContext();
			Resources resources = context.getResources();
			String vpnStatusApi = data.getState();
			String lastSeenTime = data.getLastCheckText();
			String vpnStatusWarning = resources.getString(R.string.vpnstatus_warning);
			String vpnStatusStr = UiHelper.getVpnStatusText(context, vpnStatusApi);
			AppLog.logDebug(logTag,
				"refreshStatus, vpn state: " + vpnStatusApi + ", vpnStatusStr: " + vpnStatusStr);
			UiHelper.setVpnStatusIcon(context, systemStatusImage, vpnStatusApi);
			String statusAccStr = AccessibilityHelper.vpnStatusLabel(context, vpnStatusStr);
			View.OnClickListener listener = vpnStatusWarning.equals(vpnStatusStr) ? clickListener : null;
			int colorId = vpnStatusWarning.equals(vpnStatusStr) ? R.color.aqua : R.color.black;
			int color = context.getResources().getColor(colorId);
			statusText.setTextColor(color);
			statusText.setText(vpnStatusStr);
			statusText.setContentDescription(statusAccStr);
			statusText.setOnClickListener(listener);
			statusText
					.setBackgroundResource(listener == null ? R.color.white
							: R.drawable.ripple_flavoronwhite);
			systemStatusImage.setVisibility(View.VISIBLE);
			// The last-seen row appears only when the formatted time passes Validation. Otherwise
			// the whole row is hidden.
			if (Validation.isValid(lastSeenTime)) {
				lastSeenLayout.setVisibility(View.VISIBLE);
				lastSeenText.setText(lastSeenTime);
			} else {
				lastSeenLayout.setVisibility(View.GONE);
			}
			statusText.invalidate();
			lastSeenText.invalidate();
			systemStatusImage.invalidate();
		}

		@Override
		public void onDataEvent(AsyncData.DataEvent event) {
			AppLog.logDebug(TAG, "onDataEvent " + event.toString());
			switch (event) {
				case RESET:
					String checking = statusText.getContext().getString(R.string.waitingforcircle);
					statusText.setText(checking);
					lastSeenText.setText(checking);
					systemStatusImage.setVisibility(View.GONE);
					break;
				default:
					refreshStatus();
			}
		}

		@Override
		public void onError(Exception e) {
			AppLog.logWarningWithThrowable(logTag, "onError", e);
			refreshStatus();
		}

		public void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}
	}

	/**
	 * Keeps the Go state and the formatted last check-in time of the device being edited.
	 * parseData fills them from a device-list response, and invalidateData resets both to the
	 * empty string resource.
	 */
	private static class VpnStatusData extends AsyncData {

		private final String logTag = DeviceSettingsActivity.TAG + ".VPNStatusData";

		private String state;
		private String lastCheckText;

		@Override
		public void invalidateData() {
			AppLog.logDebug(logTag, "invalidateData");
			Resources r = CircleHomeApplication.appContext.getResources();
			state = r.getString(R.string.empty);
			setLastCheckText(r.getString(R.string.empty));
		}

		@Override
		protected void parseData(boolean isLoadedFromPrefs, JSONObject... data) {
			Context context = CircleHomeApplication.appContext;
			DeviceInfo device = DeviceInfo.getEditableInstance(context);
			ArrayList<GoDeviceInfo> accountDevices = new ArrayList<>();
			CircleResponseParser2.parseGoDevicesInto(data[0], new int[2], accountDevices);
			AppLog.logDebug(TAG, "VPNStatusData parseGoDevices result: " + accountDevices);
			GoDeviceInfo deviceStatus = null;
			for (int i = 0; i < accountDevices.size(); i++) {
				GoDeviceInfo candidate = accountDevices.get(i);
				if (candidate.equals(device)) {
					deviceStatus = candidate;
					break;
				}
			}
			if (deviceStatus != null) {
				state = deviceStatus.getGoState();
				String lastCheckInTime = deviceStatus.getLast();
				String formattedLastCheckInTime = UiHelper.formatDateTime(context, lastCheckInTime);
				AppLog.logDebug(TAG, "lastCheckInTime=" + lastCheckInTime + ", formattedLastCheckInTime="
					+ formattedLastCheckInTime);
				setLastCheckText(formattedLastCheckInTime);
			} else {
				// If the device is not in the response, the state and last check-in text go back
				// to their empty values.
				this.invalidateData();
			}
		}

		@Override
		public void cleanup() {
			// noop
		}

		String getState() {
			return state;
		}

		public String getLastCheckText() {
			return lastCheckText;
		}

		public void setLastCheckText(String lastChecked) {
			this.lastCheckText = lastChecked;
		}
	}
}
