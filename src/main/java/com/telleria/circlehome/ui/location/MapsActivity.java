/*
 * Shows one device's location on a map card and asks the server to refresh it. The device comes
 * from the EXTRA_DEVICEID extra and is looked up in the cache by onCreate, which wires a
 * LocationCard to a DeviceLocationLoader and then requests the map asynchronously. onMapReady
 * gives the map to the card and starts a request. A request first loads the last known location,
 * then either passes on a background-refresh intent or sends locateChild and queues a 30-second
 * wait task that reports a timeout when it completes. Results arrive as local broadcasts, heard
 * only between onResume and onPause.
 */
package com.telleria.circlehome.ui.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.location.ui.LocationCard;
import app.ui.bottomsheet.Task;
import com.telleria.circlehome.logic.ErrorCodeException;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.model.location.DeviceLocationLoader;
import com.telleria.circlehome.model.location.LocationInfo;
import com.telleria.circlehome.net.ChildLocationApi;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.tornevan.circle.R;

import java.lang.ref.WeakReference;

import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;

/**
 * Displays a location card for the selected device.
 * If a valid location is retrieved, the location will be shown on a map.
 */
public class MapsActivity extends ToolbarActivity implements com.google.android.gms.maps.OnMapReadyCallback,com.google.android.gms.maps.OnMapsSdkInitializedCallback {

    private static final String TAG = MapsActivity.class.getName();

    /**
     * Created in startLocationRequest and cancelled by a matching broadcast, by the locateChild
     * failure callback or by back, so a real answer stops the pending timeout.
     */
    private Task<Boolean> refreshTask;
    private DeviceInfo currentDevice;
    private DeviceLocationLoader locationLoader;
    private LocationCard mapPresenter;
    private BroadcastReceiver locationReceiver;
    private IntentFilter receiverFilter;
    /**
     * Time in milliseconds when the last wait task was queued. It stays 0 until a server request
     * has run, and the receiver skips its timing report while it is 0.
     */
    private Long requestStartTime = 0L;

    static String getTag() {
        return TAG;
    }

    private void onHelpClicked(View v) {
        UiHelper.showHelpWithVideo(
                this,
                R.string.location_help_title,
                R.string.location_help_description,
                "https://vimeo.com/356031245/afcf716e65");
    }


    private void startLocationRequest() {
        locationLoader.loadLastLocation(this);

        // A background-refresh intent already carries the location, so it goes to
        // notifyLocationUpdated and no server request or wait task is started.
        String action = getIntent().getAction();
        if("com.telleria.circlehome.ACTION_NOTIFYLOCATIONUPDATED".equalsIgnoreCase(action)) {
            // check if this activity is started from background refresh:
            // in this case extract the location from the intent.
            CircleUtils.notifyLocationUpdated( getApplicationContext(), getIntent() );
            // Clearing the action means a later retry on the same intent takes the normal request
            // path instead of replaying this one.
            getIntent().setAction(null);
            AppLog.logDebug(TAG, "waitForRefresh returning early - bg refresh");
            return;
        }

        //Starts TaskRunner for waiting 30sec for results
        refreshTask = new MapsActivity.WaitForRefreshTask(this, locationLoader);
        FragmentTaskRunner taskRunner = new QueueTaskRunner();
        taskRunner.addTask(refreshTask);
        taskRunner.executeForActivity(this);
        // The receiver subtracts this timestamp to measure how long the location took to arrive
        // after the wait began.
        requestStartTime = System.currentTimeMillis();
    }

    private static class WaitForRefreshTask extends Task<Boolean> {
        /**
         * Held weakly so the task, which lives for 30 seconds, does not keep the activity strongly
         * reachable.
         */
        private WeakReference<MapsActivity> activityRef;
        private DeviceLocationLoader locationLoader;

        private WaitForRefreshTask(MapsActivity activity, DeviceLocationLoader locationLoader) {
            activityRef = new WeakReference<>(activity);
            this.locationLoader = locationLoader;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AppLog.logDebug(TAG, "waitForRefresh doInBackground");
            MapsActivity activity = activityRef.get();

            // send request to refresh location and start monitoring for response.
            activity.sendLocateChildRequest();

            try {
                AppLog.logDebug(TAG, "Going to sleep");
                // This sleep is the timeout window itself; if it is interrupted, the catch only
                // logs, so the method still returns true.
                Thread.sleep(30*1000);
            } catch (InterruptedException e) {
                AppLog.logDebug(TAG, "waitForRefresh catch block " + e.toString());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            AppLog.logDebug(TAG, "waitForRefresh onPostExecute: 30000ms is up");
            //no location received within 30 seconds
            locationLoader.onLocationFailure(activityRef.get(), new ErrorCodeException(4));
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled() {
            AppLog.logDebug(TAG, "waitForRefresh onCancelled");
            super.onCancelled();
        }
    }

    private class LocationUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing coordinate extras both default to 4, so a broadcast without them has equal
            // values and takes the code-4 failure branch.
            final Double latitude = intent.getDoubleExtra("com.telleria.circlehome.EXTRA_LATITUDE", 4);
            final Double longitude = intent.getDoubleExtra("com.telleria.circlehome.EXTRA_LONGITUDE", 4);
            final Long timestamp = intent.getLongExtra("com.telleria.circlehome.EXTRA_TIMESTAMP", 4);
            final String uid = intent.getStringExtra("com.telleria.circlehome.EXTRA_DEVICEID");

            if(currentDevice == null) {
                AppLog.logDebug(TAG, "onReceive device null");
                return;
            }

            // The broadcast uid is compared, ignoring case, with the normalized MAC form of this
            // device's uid; broadcasts for any other device are only logged.
            if(uid != null && uid.equalsIgnoreCase(CircleUtils.normalizeMacAddress(currentDevice.getUid()))) {
                if(refreshTask != null) {
                    // Any matching answer, success or error code, cancels the wait task.
                    refreshTask.cancel(true);
                }
                if(latitude.equals(longitude)) { //equal values carry an error code
                    // Only the values 0, 1, 2 and 4 are handled as failure codes. Equal
                    // coordinates with any other value, e.g. 3.0 and 3.0, fall through and are
                    // treated as a real location.
                    if(latitude == 1) {
                        locationLoader.onLocationFailure(MapsActivity.this, new ErrorCodeException(1));
                        return;
                    }
                    else if(latitude == 2) {
                        locationLoader.onLocationFailure(MapsActivity.this, new ErrorCodeException(2));
                        return;
                    }
                    else if (latitude == 0) {
                        locationLoader.onLocationFailure(MapsActivity.this, new ErrorCodeException(0));
                        return;
                    }
                    else if(latitude == 4) {
                        locationLoader.onLocationFailure(MapsActivity.this, new ErrorCodeException(4));
                        return;
                    }
                }

                final LocationInfo location = new LocationInfo();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setTime(timestamp);
                // The fix is cached under the device's raw uid, not the normalized form used for
                // matching, and then passed to the loader for display on the card.
                CacheMediator.getInstance().updateLocation(currentDevice.getUid(), location);
                locationLoader.onLocationUpdated(MapsActivity.this, true, location.toString());
                AppLog.logDebug(TAG, "MapsActivity onReceive location updated: " + location);

                if (requestStartTime != 0L) {
                    Long timeTaken = System.currentTimeMillis() - requestStartTime;
                    AppLog.logDebug(TAG, "MapsActivity onReceive child location took: " + timeTaken + "ms");
                    // The elapsed time, e.g. 4200 for a reply 4.2 seconds after the wait began, is
                    // sent through reportCrash as an exception message, not only logged.
                    CircleUtils.reportCrash(new Exception("Time taken to receive successful child location: " + timeTaken + "ms"));
                }
            } else {
                AppLog.logDebug(TAG, "Got response from different device than the one you're checking");
            }
        }
    }

    /**
     * The current receiver is always unregistered first, so calling this with true twice still
     * leaves only one receiver registered, and calling it with false just removes it.
     */
    private void registerLocationReceiver(boolean bActivate) {
        AppLog.logDebug(TAG, "registerForAsyncUpdates mLocationUpdatedReceiver " + bActivate);
        androidx.localbroadcastmanager.content.LocalBroadcastManager bm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext());
        // unregister the previous receiver
        if (locationReceiver != null) {
            AppLog.logDebug(TAG, "unregister previous receiver");
            bm.unregisterReceiver(locationReceiver);
        }
        locationReceiver = null;
        receiverFilter = null;

        // register and subscribe (if necessary)
        if(bActivate) {
            locationReceiver = new LocationUpdateReceiver();
            // Listens on the app-local broadcast manager for the same action that marks a
            // background-refresh intent.
            receiverFilter = new IntentFilter("com.telleria.circlehome.ACTION_NOTIFYLOCATIONUPDATED");
            bm.registerReceiver(locationReceiver, receiverFilter);
        }
    }

    /**
     * Sends a locateChild request to refresh the child location.
     */
    private void sendLocateChildRequest() {
        final Context context = getApplicationContext();
        // The request names the adult's circle, the child by normalized MAC, this app instance by
        // its id plus a fixed suffix, and the admin session token.
        final String adult_circleid = CircleIdentity.getCircleId(context);
        final String child_mac = CircleUtils.normalizeMacAddress(currentDevice.getUid());
        final String app_uuid = CircleIdentity.getAppId(context) + "_CIRCLEHOME";
        final String session_id = AdminAuthInfo.getToken(context);

        ChildLocationApi.locateChild(context,new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // Success only logs; the card changes only when a matching broadcast arrives or
                // the wait task ends.
                AppLog.logDebug(TAG, "onSuccess locateChild result: " + result);
            }

            @Override
            public void onFailure(String error) {
                AppLog.logDebug(TAG, "onFailure locateChild error: " + error);
                // A failed call reports code 4 along with the server's error text, then cancels
                // the wait task.
                locationLoader.onLocationFailure(MapsActivity.this, new ErrorCodeException(4, error));
                refreshTask.cancel(true);
            }
        }, adult_circleid, child_mac, app_uuid, session_id);
    }

    /**
     * Called when the MapSDK has been initialized with a preferred renderer.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only logs which renderer the SDK chose.
        switch (renderer) {
            case LATEST:
                AppLog.logDebug(TAG, "onMapsSDKInitialized The latest version of the renderer is used.");
                break;
            case LEGACY:
                AppLog.logDebug(TAG, "onMapsSDKInitialized The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Once the map is ready, displays the location for the given device.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap controller) {
        AppLog.logDebug(TAG, "onMapReady");
        mapPresenter.setMapController(controller);
        // The card holds the map controller before the request starts, so a location that arrives
        // can be drawn.
        startLocationRequest();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_maps;
    }

    /**
     * Sets up the map and location card view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getApplicationContext();

        // Requested before super.onCreate; the chosen renderer is reported back through
        // onMapsSdkInitialized.
        MapsInitializer.initialize(context, MapsInitializer.Renderer.LATEST, this);

        super.onCreate(savedInstanceState);

        View view = findViewById(R.id.bottomContainer);
        View listView = findViewById(R.id.bottomList);
        FrameLayout progressView = findViewById(com.tornevan.circle.R.id.loading_view);
        ImageView iconView = listView.findViewById(com.tornevan.circle.R.id.icon);
        TextView initialView = listView.findViewById(R.id.initial);
        ConstraintLayout listitem = listView.findViewById(R.id.listitem);
        TextView labelView = listitem.findViewById(R.id.label);
        TextView descriptionView = listitem.findViewById(com.tornevan.circle.R.id.description);
        Button button = listView.findViewById(R.id.button);

        String uid = getIntent().getStringExtra("com.telleria.circlehome.EXTRA_DEVICEID");
        AppLog.logDebug(TAG, "id to get device: " + uid);
        final CacheMediator cache = CacheMediator.getInstance();
        // The device is resolved from the cache by the uid passed in the intent; a null result is
        // handled once the card exists.
        currentDevice = cache.getCachedDevice(uid);
        UiHelper.setProfileAvatarView(context, cache.getDeviceOwner(currentDevice), iconView, initialView);

        //The retry click listener restarts the location request.
        View.OnClickListener retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocationRequest();
            }
        };

        // The same listener is also given to the card along with the button.
        button.setOnClickListener(retryClickListener);

        mapPresenter = new LocationCard(labelView,descriptionView,button, retryClickListener,this,currentDevice,
                progressView,iconView,view);
        locationLoader = new DeviceLocationLoader( currentDevice );
        // Attached before any failure is reported, so the card can show the null-device error
        // below.
        locationLoader.attachCard(mapPresenter);

        if (currentDevice == null) {
            // Without a device the map is never requested, so onMapReady and any location request
            // never run; the card shows error code 3 instead.
            locationLoader.onLocationFailure(this, new ErrorCodeException(3, "mCurrDevice is null"));
            return;
        }

        //getting map in non blocking asynchronous way on the UI thread
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onBackPressed() {
        //cancel refresh WaitForRefreshTask
        if (refreshTask != null && refreshTask.isActive()) {
            // Cancels the pending wait so that leaving the screen does not later report a timeout.
            refreshTask.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.feature_location));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //action icon opens the help screen
        actionIconView.setVisibility(View.VISIBLE);
        actionIconView.setOnClickListener(view -> onHelpClicked(view));
    }

    @Override
    protected boolean shouldDisableBgRefresh() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver exists only while the screen is resumed; a broadcast sent while paused is
        // not delivered here.
        registerLocationReceiver(true);
    }

    @Override
    protected void onPause() {
        registerLocationReceiver(false);
        super.onPause();
    }
}
