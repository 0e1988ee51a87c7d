/*
 * Lets the user pick, from the cached device list, which devices belong to the profile being
 * edited, then saves that choice through a profile sync. The list lives in a RecyclerView inside a
 * swipe-to-refresh container. A PermissionTask reloads it on resume, on pull, on reconnect and on
 * async device updates registered between onResume and onPause. The adapter's checked-count
 * LiveData switches the continue button between a skip path, which confirms first, and a continue
 * path; both end in assignCheckedDevices, which moves the checked devices onto the editable
 * profile and starts the sync. The sync outcome either shows a toast or clears cached profile
 * state, persists the cache and navigates on.
 */
package com.telleria.circlehome.ui.devices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.logic.SyncManager;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.ui.CircleSwipeRefreshLayout;
import com.telleria.circlehome.ui.HelpActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.DeviceUpdateHelper;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;
import app.control.ResultCallback;
import app.device.list.DeviceListAdapter;
import app.ui.bottomsheet.Task;
import app.ui.bottomsheet.ViewUtils;
import permission.PermissionTask;
import profile.sync.ProfileSyncActivity;

public class AssignDevicesActivity extends ProfileSyncActivity {
    private static final String TAG = "com.telleria.circlehome.ui.devices.AssignDevicesActivity";

    private DeviceListAdapter adapter;
    private TextView headerView;
    private View emptyView;
    private CircleSwipeRefreshLayout swipeRefreshLayout;
    protected Button continueButton;
    protected Button neutralButton;
    /**
     * Shared list state: onCreate seeds it straight from the cache, onDevicesLoaded replaces it
     * with a reversed copy, and assignCheckedDevices reads its checked flags.
     */
    protected List<DeviceInfo> devices;

    /**
     * Collects every checked device, clears its check flag and detaches it from whichever cached
     * profile owns it. It then replaces the editable profile's whole device list with the
     * collected devices and starts the sync. Example: of 5 listed devices 2 are checked and one of
     * them belongs to another profile; that profile loses it and the editable profile gets exactly
     * those 2. With nothing checked, as on the skip path, the profile gets an empty list.
     */
    private void assignCheckedDevices() {
        List<DeviceInfo> deviceList = new ArrayList<>();

        for (DeviceInfo device : this.devices) {
            if (device.getChecked()) {
                AppLog.logDebug(TAG, "Assigning related device to user: "
                        + device.getUid());
                deviceList.add(device);
                device.setChecked(false);

                CacheMediator cm = CacheMediator.getInstance();
                CircleProfile profile = cm.getDeviceOwner(device);
                if (profile != null) {
                    profile.removeDevice(device);
                }
            }
        }

        Context context = getApplicationContext();
        CircleProfile profile = CircleProfile.getEditableInstance(context);
        profile.setDeviceList(deviceList);

        startProfileSync();
    }

    /**
     * Re-queries the device list when connectivity returns.
     */
    @Override
    public void onReconnected() {
        refreshListFromQuery();
    }

    /**
     * The back view is hidden here, and the action icon opens the same help text as the landing
     * screen.
     */
    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setTitleRes(
                R.string.assigndevices));
        backButton.setVisibility(View.GONE);
        actionIconView.setVisibility(View.VISIBLE);
        actionIconView.setOnClickListener(bv -> onHelpClick(bv));
    }

    /**
     * Only logs the request and result codes after the base class has handled them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.logDebug(TAG, String.format(Locale.US,
                "onActivityResult(): requestCode: %d, resultCode: %d",
                requestCode, resultCode));
    }

    /**
     * Does not call super, so the back key stays on this screen and only clears the decoration
     * from both buttons.
     */
    @Override
    public void onBackPressed() {
        UiHelper.clearButtonDecor(continueButton);
        UiHelper.clearButtonDecor(neutralButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Seeds devices from the cache in its cached order; the adapter receives nothing until
        // onDevicesLoaded hands it the reversed copy.
        CacheMediator cm = CacheMediator.getInstance();
        devices = cm.getCachedDevices();
        // The list view is built in code and added into the swipe container, which also hosts the
        // empty view when there are no devices.
        RecyclerView lv = new RecyclerView(this);
        adapter = new DeviceListAdapter(this);
        // Stable ids let RecyclerView keep item identity across the full notifyDataSetChanged in
        // onDevicesLoaded.
        adapter.setHasStableIds(true);
        lv.setVerticalFadingEdgeEnabled(true);
        lv.setFadingEdgeLength(getResources().getDimensionPixelOffset(R.dimen.view_fade_h));
        lv.setAdapter(adapter);
        lv.setLayoutManager(new LinearLayoutManager(this));

        swipeRefreshLayout = (CircleSwipeRefreshLayout) findViewById(R.id.assignDevicesListContainer);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshListFromQuery());

        swipeRefreshLayout.addView(lv);

        continueButton = (Button)findViewById(R.id.btnAssignContinue);
        neutralButton = (Button)findViewById(R.id.btnAssignNeutral);
        // Sets the initial text and listener; the LiveData observer below replaces both each time
        // a checked count is emitted.
        setupButtons();

        headerView = (TextView)findViewById(R.id.assignDeviceHeader);
        CircleProfile profile = CircleProfile
                .getEditableInstance(this);
        String name = profile.getName();
        String header = getString(R.string.assigndevice_header, name);
        headerView.setText(header);

        // The observer is bound to this activity's lifecycle, so counts arrive only while the
        // activity is started.
        adapter.getCheckedLiveData().observe(this, count -> updateContinueButton(count));

        // Passes this activity's intent, which may carry the extra set by the landing screen's
        // skip path.
        DeviceUpdateHelper.Companion.showMacRandDialog(getIntent(), this, AssignDevicesActivity.class);
    }

    @Override
    public void onPause() {
        Context context = getApplicationContext();
        // Unregisters the async-update callback that onResume registered, so these refreshes stop
        // while the screen is not in front.
        DeviceUpdateHelper.Companion.registerForAsyncUpdates(false, context, () -> refreshListFromQuery());
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppLog.logDebug(TAG, "onResume");
        super.onResume();

        // Keeps the soft keyboard hidden when the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Reloads on every resume, so returning from another screen shows the current devices.
        refreshListFromQuery();

        Context context = getApplicationContext();
        DeviceUpdateHelper.Companion.registerForAsyncUpdates(true, context, () -> refreshListFromQuery());
    }

	/**
	 * Only the cache tasks run here, not the full set that the landing screen uses.
	 */
	@Override
    protected List<Task<Boolean>> createSyncTasks(Context context) {
	    return SyncManager.getCacheTasks(context);
    }

    /**
     * Called with false from onSyncFailed and with true from finishSync. On failure it only shows
     * a toast and leaves the user on this screen. On success it resets the editable profile,
     * clears its cached photo, prunes the profile cache by pid, deletes a stored value from the
     * media database and logs the remaining profiles. It then writes the cache to file and records
     * a profile-setup analytics event, and only after that navigates by profile count.
     */
    protected void handleSyncResult(boolean syncOk) {
	    Context context = getApplicationContext();
        if (!syncOk) {
            Toast.makeText(context, R.string.toast_couldnotupdateuser,
                    Toast.LENGTH_SHORT).show();
        } else {
            CircleUtils.notifyCacheUpdated(context);
            CacheMediator cm = CacheMediator.getInstance();
            CircleProfile curProfile = CircleProfile.resetEditableInstance(context);
            cm.clearCachedPhotoForProfile(curProfile);

            cm.removeProfileCacheWithPid("");

            CircleMediaDatabase circleDb = CircleMediaDatabase
                    .get(context);
            circleDb.deleteValue("lastAddedKidDeviceIOSVersion");
            List<CircleProfile> profiles = cm.getCachedProfiles();
            for (CircleProfile cp : profiles) {
                AppLog.logDebug(TAG,
                        "profiles now profile " + cp + " name: " + cp.getName()
                                + " pid " + cp.getPid() + " bmp "
                                + cp.getPhotoBitmap());
            }
            cm.saveInstanceToFile(context);

            AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.PROFILE_SETUP, context);
            UiHelper.navigateAfterProfileCount(this);
        }
    }

    @Override
    protected void onSyncFailed() {
	    handleSyncResult(false);
    }

    @Override
    protected void finishSync() {
        handleSyncResult(true);
    }

    private void applyStyleWithFlag() {
        UiHelper.applyStyle(this, true);
    }

    private void onNeutralClick(View v) {
        applyStyleWithFlag();
    }

    private void onContinueClick(View v) {
        onAssignCheckedDevices();
    }

    private void onAssignCheckedDevices() {
        assignCheckedDevices();
    }

    /**
     * On success, copies the cached devices before reversing them, so the cache's own list keeps
     * its order. It then either swaps in a fresh empty view, removing any earlier one, or removes
     * the empty view and hands the list to the adapter. On failure a connect error is shown. In
     * every case the refresh spinner is stopped.
     */
    private void onDevicesLoaded(Boolean success) {
        CacheMediator cm = CacheMediator.getInstance();
        if (success) {
            devices = new ArrayList<>(cm.getCachedDevices());
            Collections.reverse(devices);
            if (devices.isEmpty()) {
                if (emptyView != null) {
                    swipeRefreshLayout.removeView(emptyView);
                }
                emptyView = generateEmptyView();
                swipeRefreshLayout.addView(emptyView);
            } else {
                if (emptyView != null) {
                    swipeRefreshLayout.removeView(emptyView);
                }
                adapter.setDevices(devices);
                adapter.notifyDataSetChanged();
            }
        } else {
            UiHelper.showConnectError(this);
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Turns the spinner on, then runs a PermissionTask with onDevicesLoaded as its callback on a
     * new queue runner; each call creates its own runner.
     */
    private boolean refreshListFromQuery() {
        AppLog.logDebug(TAG, "refreshListFromQuery");
        Task task = new PermissionTask(this);
        swipeRefreshLayout.setRefreshing(true);

        task.setCallback((ResultCallback<Boolean>) b -> onDevicesLoaded(b));

        FragmentTaskRunner taskRunner = new QueueTaskRunner();
        taskRunner.addTask(task);
        taskRunner.execute();

        return true;
    }

    private void onHelpClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), HelpActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID",
                R.string.unbundleddevices_help_header);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID",
                R.string.unbundleddevices_help_body);
        startActivity(intent);
    }

    private void onSkipClick(View v) {
        showSkipConfirmDialog();
    }

    private void onCheckedContinueClick(View v) {
        onAssignCheckedDevices();
    }

    /**
     * Example: checking two devices emits 2, so the button reads continue and assigns them;
     * unchecking both emits 0, so it reads skip and asks for confirmation first. A null count is
     * treated as 0.
     */
    private void updateContinueButton(Integer count) {
        AppLog.logDebug(TAG, "getCheckedCount: " + count);
        final String text;
        if (count == null || count == 0) {
            text = getString(R.string.skip);
            continueButton.setOnClickListener(v -> onSkipClick(v));
        } else {
            text = getString(R.string.continue_txt);
            continueButton.setOnClickListener(v -> onCheckedContinueClick(v));
        }
        continueButton.setText(text);
    }

    /**
     * Yes on the skip dialog still runs the assignment, which with nothing checked gives the
     * profile an empty device list and syncs.
     */
    private void onSkipConfirmed(DialogInterface dialog, int which) {
        onAssignCheckedDevices();
        dialog.dismiss();
    }

    /**
     * No keeps the screen open and drops the extra from the intent.
     */
    private void onSkipCancelled(DialogInterface dialog, int which) {
        getIntent().removeExtra("com.telleria.circlehome.EXTRA_SHOWMACRAND");
        dialog.dismiss();
    }

    private void showSkipConfirmDialog() {
        DialogInterface.OnClickListener pos = (dialog, id) -> onSkipConfirmed(dialog, id);
        DialogInterface.OnClickListener neg = (dialog, id) -> onSkipCancelled(dialog, id);

        String msg = UiHelper.replaceResourceText(this,
                R.string.unbundleddevicesskipconfirm_msg,
                R.string.textreplace_name,
                CircleProfile.getEditableInstance(this).getName());
        AlertDialogHelper.showAlertWithMessage(
                this,
                R.string.areyousure,
                msg,
                R.string.yes,
                R.string.no,
                pos,
                neg);
    }

    /**
     * The neutral button is hidden only when hardware is present and no CircleGo device is
     * counted. Example: hardware with 0 CircleGo devices hides it; hardware with 1 shows it; no
     * hardware shows it.
     */
    private void setupButtons() {
        CacheMediator cm = CacheMediator.getInstance();
        boolean hasHardware = cm.hasHardware();
        boolean hasCircleGo = cm.getCircleGoDeviceCount() > 0;

        if (hasHardware && !hasCircleGo) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(v -> onNeutralClick(v));
        }
        continueButton.setText(R.string.assignnodevice_btncontinue);
        continueButton.setOnClickListener(v -> onContinueClick(v));
    }

    /**
     * Uses an empty title and the no-devices text; a new view is built each time the list loads
     * empty.
     */
    public View generateEmptyView() {
        View v = UiHelper.getFeatureEmptyView(this,
                R.drawable.image_devices_empty, "",
                getString(R.string.toast_nodevices), false, false);
        AppLog.logDebug(TAG, "generateEmptyView");
        return v;
    }

    /**
     * Returns true for the base class's background-refresh switch; this screen reloads through its
     * own triggers instead.
     */
    @Override
    protected boolean shouldDisableBgRefresh() {
        return true;
    }

    /**
     * This layout must contain the container, button and header ids looked up in onCreate.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_assigndevices;
    }
}
