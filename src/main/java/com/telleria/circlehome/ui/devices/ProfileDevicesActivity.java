/*
 * Shows a profile's device list. onCreate builds the list adapter for the editable profile's pid,
 * wires the add-device, iOS-restriction, back and help buttons, registers an anonymous
 * DevicesDataListener on a new DeviceListData, and shows a tip fragment. Each onResume starts a
 * background refresh through a fresh QueueTaskRunner, whose task asks CircleMediator to fill that
 * same DeviceListData. onResume also registers this same load as the callback for async updates,
 * and onPause undoes that registration. The managed-device flag is recomputed on resume and
 * decides where the add button leads.
 */
package com.telleria.circlehome.ui.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.Observer;

import app.control.QueueTaskRunner;
import app.devicedata.DeviceListData;
import app.launcher.DeviceSetupNavigator;
import app.ui.bottomsheet.Task;

import com.telleria.circlehome.logic.AbsAppEventProxy;
import com.telleria.circlehome.logic.AnalyticsLogger;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.HelpActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.telleria.circlehome.utils.DeviceUpdateHelper;
import com.telleria.circlehome.utils.SelfManageUtils;
import com.tornevan.circle.R;
import com.tornevan.core.model.AsyncData;
import com.tornevan.core.model.AsyncDataListener;
import com.tornevan.core.util.Validation;

import java.lang.ref.WeakReference;

public class ProfileDevicesActivity extends ToolbarActivity {
    private ViewGroup devicesListContainer;
    private DeviceListAdapter deviceListPresenter;
    private AsyncDataListener deviceListObserver;
    // async data
    private AsyncData asyncData;

    private Button addDeviceButton;
    /**
     * Replaced by a new runner on every load, so back handling only ever consults the most recent
     * one.
     */
    private QueueTaskRunner loader;

    private FragmentContainerView tipsContainer;
    private String[] tipTexts;
    private String[] tipLinks;
    private String [] tipIds;

    private Button restrictIosButton;
    /**
     * Set in onResume from the stored self-manage device id and read by the add-device click.
     */
    private boolean isManagedDevice = false;

    //----------------------------------------------------------------
    private void setRestrictButtonVisible(Boolean isVisible) {
        if (isVisible) {
            restrictIosButton.setVisibility(View.VISIBLE);
        } else {
            restrictIosButton.setVisibility(View.GONE);
        }
    }

    //---------------------------------------------------------------
    private void onRestrictButtonClick(View v) {
        UiHelper.showIosAppDeletionHelp(this);
    }

    /**
     * Creates a new one-task runner on each call, starts it against this activity, and always
     * returns true. It serves both onResume and the async-update callback.
     */
    private boolean startDataLoad() {
        DeviceRefreshTask deviceRefreshTask = new DeviceRefreshTask(this, asyncData);

        loader = new QueueTaskRunner();

        loader.addTask(deviceRefreshTask);
        loader.executeWithActivity(this, false);

        return true;
    }

    // Mobile Device table row click and Add mobile device button click
    private void openAssignSameDevice() {
        // The incoming intent is reused, so its existing extras travel to AssignSameDeviceActivity
        // along with the from-profile-device flag.
        Intent nIntent = getIntent();
        nIntent.setClass(ProfileDevicesActivity.this, AssignSameDeviceActivity.class);
        nIntent.putExtra("com.telleria.circlehome.EXTRA_FROMPROFILEDEVICE", true);
        startActivity(nIntent);
    }

    // handle common scenarios for back press/click
    private void handleBackNavigation() {
        // If the screen was opened with a non-empty from-no-empty extra, back goes to
        // ProfileActivity (single-top) and this screen finishes. Otherwise a running loader gets
        // the first chance at the back press.
        if (hasFromNoEmptyExtra()) {
            final Context context = getApplicationContext();
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            if (loader != null && loader.isRunning()) {
                // A false result means the loader did not consume the press, so normal back
                // handling runs.
                if (!loader.handleBackPressed()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Reads the string extra and lets Validation.isValid decide whether it counts as present.
     */
    private boolean hasFromNoEmptyExtra() {
        Intent nIntent = getIntent();
        return Validation.isValid(
                nIntent.getStringExtra("com.circlemediia.circlehome.EXTRA_FROMNOEMPTY"));
    }

    private void onBackClick(View view) {
        // Sends the toolbar back button through onBackPressed, so it shares handleBackNavigation
        // with system back.
        onBackPressed();
    }

    private void onHelpClick(View view) {
        Intent helpIntent = new Intent();
        helpIntent.setClass(getApplicationContext(), HelpActivity.class);
        // The help screen receives string resource ids as int extras, not the texts themselves.
        helpIntent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID", R.string.devicelist_header);
        helpIntent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID", R.string.devicelist_body);
        startActivity(helpIntent);
    }

    private void onAddMobileDeviceClick(final Context applicationContext,
                                        final View button) {

        // Example: a self-managed profile with no stored self-manage device id goes to the
        // add-same-device flow. A stored id, or a profile that is not self-managed, opens the
        // general add-device instructions instead.
        if (SelfManageUtils.isSelfManageProfile(applicationContext) && !isManagedDevice) {
            // add-same-device feature
            openAssignSameDevice();
        } else {
            DeviceSetupNavigator.INSTANCE.openAddDevicesInstructions(this,false);
        }
    }

    // -----------------------------------------------------------------------
    @Override
    public void onReconnected() {
        // Recreating reruns onCreate and onResume, so views, listeners and the data load are all
        // rebuilt.
        recreate();
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarActivity.ToolbarConfig()
                .setTitleRes(R.string.devices));

        backButton.setOnClickListener(this::onBackClick);

        actionIconView.setVisibility(View.VISIBLE);
        actionIconView.setOnClickListener(this::onHelpClick);
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    @Override
    protected void onCreate(Bundle b) {
        // Fetched before super.onCreate and captured by the add-device click lambda below.
        final Context applicationContext = getApplicationContext();

        super.onCreate(b);

        // The editable profile's pid tells the adapter which profile the list belongs to.
        final int pid = CircleProfile.getEditableInstance(applicationContext).getPidAsInt();

        // ------------------
        // initialize list presenter
        devicesListContainer = findViewById(R.id.devicesListContainer);
        // The adapter receives the activity only wrapped in a WeakReference.
        WeakReference<Activity> rContext = new WeakReference<>(this);

        // initialize and set the views for the list
        deviceListPresenter = new DeviceListAdapter(rContext, devicesListContainer, pid);
        deviceListPresenter.initialize();

        addDeviceButton = findViewById(R.id.addgodevicecontainer);
        addDeviceButton.setText(R.string.add_mobile_device);
        addDeviceButton.setOnClickListener(view -> onAddMobileDeviceClick(applicationContext, view));

        // Mobile restriction button and logic
        restrictIosButton = findViewById(R.id.btnRestrictIosDeletion);
        // watch if we have ios devices or not ion the list
        Observer<Boolean> iosObs = this::setRestrictButtonVisible;
        // Observing with this activity as lifecycle owner delivers updates only while it is active
        // and drops the observer when it is destroyed.
        DeviceInfo.getLiveIosDevices().observe(this, iosObs);
        restrictIosButton.setOnClickListener(view -> onRestrictButtonClick(view));

        // ------------------
        // initialize and start the async loader for devices / device list data
        asyncData = new DeviceListData();
        // Anonymous subclass of the abstract listener with no overrides, so it behaves like
        // DefaultDevicesDataListener.
        deviceListObserver = new DevicesDataListener(deviceListPresenter) {
        };

        // The listener is attached here, before onResume starts the first load, so the first
        // result reaches the adapter.
        asyncData.addListener(deviceListObserver);
        asyncData.setContext(this);
        // -----------------

        // log event/analytics
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.CREATE_ACTIVITY_PROFILEDEVICES, applicationContext);

        tipsContainer = findViewById(R.id.fragment_container_view);

        tipTexts = getResources().getStringArray(R.array.devices_tips);
        // Single-entry array passed to showTipFragment alongside tipTexts and tipIds under the
        // tip_location_profile_device key.
        tipLinks = new String[] {
                "https://tips.example/blogs/stories/10-dos-and-donts-of-screen-time-success?app=true"
        };
        tipIds = new String[] {
                "246807"
        };

        UiHelper.showTipFragment(getApplicationContext(), "tip_location_profile_device", tipTexts,
                tipLinks, tipIds, tipsContainer, this);
    }

    //---------------------------------------------------
    // A task for refreshing data asynchronously, to load
    // data on a background thread
    private static class DeviceRefreshTask extends Task<Void> {
        /**
         * Holds the activity weakly, so a queued or running task does not keep it reachable.
         */
        private WeakReference<Activity> activityRef;
        private AsyncData asyncData;

        DeviceRefreshTask(ProfileDevicesActivity activity, AsyncData asyncData) {
            this.activityRef = new WeakReference<>(activity);
            this.asyncData = asyncData;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fills the same DeviceListData that the activity's listener is registered on. get()
            // yields null once the activity has been collected.
            CircleMediator.queryDevicesForActivity(activityRef.get(), (DeviceListData) asyncData);
            return null;
        }
    }

    // -----------------------------------------------------------------------
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_devices;
    }

    // -----------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // clean up resources
        devicesListContainer.removeAllViewsInLayout();

        // call parent
        super.onDestroy();
    }

    // -----------------------------------------------------------------------
    @Override
    public void onPause() {
        Context applicationContext = getApplicationContext();
        // Mirrors the onResume registration with false and the same callback, and does so before
        // super.onPause.
        DeviceUpdateHelper.Companion.registerForAsyncUpdates(false, applicationContext,
                this::startDataLoad);
        super.onPause();
    }

    @Override
    public void onResume() {
        // A load starts on every resume, so the list also refreshes when the user returns from the
        // add-device or assign screens.
        super.onResume();

        // Async DATA LOADER ---------------
        startDataLoad();
        Context applicationContext = getApplicationContext();
        DeviceUpdateHelper.Companion.registerForAsyncUpdates(true, applicationContext,
                this::startDataLoad);

        String lastDeviceId = SelfManageUtils.getSelfManageDeviceId(applicationContext);
        // Recomputed on each resume, so a device id stored while another screen was open is picked
        // up here.
        isManagedDevice = Validation.isValid(lastDeviceId);
    }
}
