/*
 * Hardware setup screen that scans for WiFi networks through the home base and lists them so the
 * user can pick one. onCreate resolves the gateway address and device secret, then builds a
 * RecyclerView inside the swipe-refresh container. onResume, each pull and each snackbar Refresh
 * tap call scanWiFiNetworks. A successful scan reloads WiFiListData, whose parseJson rebuilds and
 * sorts the list from CacheMediator's cached signal-strength map. WiFiListController then
 * refreshes the adapter, or shows a snackbar for an empty list or a failure. Tapping a row opens
 * WiFiPasswordActivity with the chosen network name.
 */
package com.telleria.circlehome.hw.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.control.AsyncCallback;
import logging.Logger;
import app.network.NetworkUtils;
import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.CircleSwipeRefreshLayout;
import com.telleria.circlehome.ui.HelpActivity;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.android.material.snackbar.Snackbar;
import com.tornevan.circle.R;
import com.tornevan.core.model.AsyncData;
import com.tornevan.core.model.AsyncDataListener;
import com.tornevan.core.util.Validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ChooseWiFiActivity extends HardwareSetupActivity {

    private static final String TAG = "com.telleria.circlehome.hw.ui." + ChooseWiFiActivity.class.getSimpleName();
    /**
     * Home base identifier read from the launch intent. It keys the stored gateway address and is
     * handed on to WiFiPasswordActivity.
     */
    private String cuuid;
    /**
     * Address sent with each scan request: the value stored for this cuuid, or, when nothing is
     * stored, the circle.hw.address system property with its built-in default.
     */
    private String gatewayAddress;
    private String deviceId;
    /**
     * Holds the sorted network list; the adapter reads it live through getNetworks on every count,
     * id and bind call.
     */
    private WiFiListData data;
    private WiFiListAdapter adapter;
    private RecyclerView recyclerView;
    private CircleSwipeRefreshLayout refreshLayout;
    /**
     * The snackbar currently on screen, if any. It is kept so that a new message or a new scan can
     * dismiss it first, and it stays null until the first message.
     */
    private Snackbar snackbar2;

    private void onBackClicked(View view) {
        ChooseWiFiActivity.this.onBackPressed();
    }

    /**
     * Opens the generic help screen and passes the header and body text as string resource ids in
     * the extras.
     */
    private void onHelpClicked(View view) {
        Context context = this.getApplicationContext();
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID", R.string.hwob_choosewifi_help_title);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID", R.string.hwob_choosewifi_help_msg);
        this.startActivity(intent);
    }

    /**
     * Runs only from the snackbar's Refresh action, so snackbar2 is non-null here.
     */
    private void onRetryClicked(View view) {
        this.scanWiFiNetworks();
        this.snackbar2.dismiss();
    }

    /**
     * Shows the refresh spinner, hides any message, and asks CompatibilityTransport to scan
     * through gatewayAddress with deviceId. Both callbacks clear the spinner, so every path that
     * starts it also stops it.
     */
    private void scanWiFiNetworks() {
        // Copied into final locals because the anonymous callback uses them after this method has
        // returned.
        final WiFiListData listData = this.data;
        final ChooseWiFiActivity activity = this;
        Context context = activity.getApplicationContext();
        this.refreshLayout.setRefreshing(true);
        final Snackbar snackbar = this.snackbar2;
        if (snackbar != null) {
            snackbar.dismiss();
        }

        // record scan start and end times once
        final CircleMediaDatabase database = CircleMediaDatabase.get(context);
        // A stored value is never overwritten, so later scans leave the first timestamps in place;
        // for example, a scan at time 1000 followed by one at 5000 keeps 1000 under the start key.
        String debugStartKey = "debugHWOBScanStart";
        String debugEndKey = "debugHWOBScanEnd";
        String startValue = database.getValue(debugStartKey);
        if (!Validation.isNotEmpty(startValue)) {
            database.storeValue(debugStartKey, String.valueOf(System.currentTimeMillis()));
        }

        CompatibilityTransport.scanWiFiNetworks(context
                , new AsyncCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        Logger.debug(TAG, "scanWiFiNetworks " + result);
                        Logger.debug(TAG, "scanWiFiNetworks OK");

                        // The end time is stored only on success, so a failed first scan leaves
                        // the start key set and the end key empty until a later scan succeeds.
                        String value = database.getValue(debugEndKey);
                        if (!Validation.isNotEmpty(value)) {
                            database.storeValue(debugEndKey, String.valueOf(System.currentTimeMillis()));
                        }

                        // Asks WiFiListData to reload. Its parseJson takes the networks from
                        // CacheMediator's cached signal-strength map, and its listener here is
                        // WiFiListController.
                        listData.loadData(activity, false);
                        activity.refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.error(TAG, "scanWiFiNetworks", t);
                        // Wraps the Throwable in an Exception for AsyncData's error path, whose
                        // listener here is WiFiListController and its error snackbar.
                        listData.notifyError(activity, new Exception(t));
                        activity.refreshLayout.setRefreshing(false);
                    }
                }
                , this.gatewayAddress
                , this.deviceId
        );
    }

    /**
     * Replaces any current message with an indefinite snackbar, which stays until dismissed and
     * whose Refresh action rescans through onRetryClicked. Only one snackbar is tracked at a time.
     */
    private void showSnackbarMessage(int snackbarMessageResId) {
        if (this.snackbar2 != null) {
            this.snackbar2.dismiss();
        }
        final ChooseWiFiActivity activity = this;
        View parentView = this.findViewById(android.R.id.content);
        String message = this.getString(snackbarMessageResId);
        this.snackbar2 = Snackbar.make(parentView, message, Snackbar.LENGTH_INDEFINITE).setAction(this.getString(R.string.refresh), (view) -> activity.onRetryClicked(view));
        this.snackbar2.show();
    }

    @Override
    protected void initViews() {
        // Sets the toolbar's action icon to the help icon, then wires back to onBackPressed and
        // the icon to the help screen.
        this.applyToolbarConfig(new ToolbarActivity.ToolbarConfig().setActionIcon(R.drawable.ic_help));
        final ChooseWiFiActivity activity = this;
        this.backButton.setOnClickListener(view -> activity.onBackClicked(view));
        this.actionIconView.setOnClickListener(view -> activity.onHelpClicked(view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");

        final String key;
        final Context context = this.getApplicationContext();
        this.cuuid = this.getIntent().getStringExtra("com.telleria.circlehome.EXTRA_CUUID");
        // The gateway address is stored per cuuid, so each home base keeps its own entry.
        key = CircleUtils.ipTokenKey(this.cuuid);

        CircleMediaDatabase database = CircleMediaDatabase.get(context);
        this.gatewayAddress = database.getValue(key);
        // Null and empty both count as missing, and either one falls back to the system property
        // or its default.
        boolean ipEmpty = Validation.isNotEmpty(this.gatewayAddress) == false;
        if (ipEmpty) {
            this.gatewayAddress = System.getProperty("circle.hw.address", "10.123.234.1");
        }
        this.deviceId = CircleIdentity.getLocalSecret(context);

        // The listener is attached here, before any scan can start; scans begin only in onResume
        // or on refresh, and both come after onCreate.
        this.data = new WiFiListData();
        this.data.addListener(new WiFiListController());

        // The list view is built in code and added to the refresh container rather than taken from
        // the layout.
        this.recyclerView = new RecyclerView(context);
        this.adapter = new WiFiListAdapter(this.data, this);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.view_fade_h_sm));
        this.recyclerView.setVerticalFadingEdgeEnabled(true);

        final ChooseWiFiActivity activity = this;
        this.refreshLayout = this.findViewById(R.id.listContainer);
        // Pull-to-refresh runs the same scan as onResume.
        this.refreshLayout.setOnRefreshListener(() -> activity.scanWiFiNetworks());
        this.refreshLayout.addView(this.recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans every time the screen returns to the foreground, not only on first open.
        this.scanWiFiNetworks();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choosewifi;
    }

    /**
     * Binds WiFiListData's networks to rows. With stable ids enabled, each row's id is its SSID's
     * hashCode, so a network keeps its id across rescans and reorders as long as its name does not
     * change.
     */
    private class WiFiListAdapter extends RecyclerView.Adapter<ChooseWiFiActivity.WiFiListViewHolder> {
        private final String logTag = ChooseWiFiActivity.TAG + '.' + ChooseWiFiActivity.WiFiListAdapter.class.getSimpleName();
        ChooseWiFiActivity.WiFiListData data;
        Activity activity;

        public WiFiListAdapter(ChooseWiFiActivity.WiFiListData wiFiListData, Activity activity) {
            this.data = wiFiListData;
            this.activity = activity;
            this.setHasStableIds(true);
        }

        @Override
        public void onBindViewHolder(ChooseWiFiActivity.WiFiListViewHolder viewHolder, final int index) {
            // Each HostPair holds the SSID as key and the signal strength as a string value, which
            // must parse as a float; a non-numeric value throws NumberFormatException here.
            NetworkUtils.HostPair networkPair = this.data.getNetworks().get(index);
            viewHolder.titleView.setText(networkPair.key);
            final float strength = Float.parseFloat(networkPair.value);
            // The same float drives both the text label and the signal icon, so the two always
            // agree.
            viewHolder.strengthView.setText(UiHelper.getWifiStrengthLabel(strength));
            UiHelper.setSignalIcon(viewHolder.iconView, strength);
            Logger.debug(this.logTag, "onBindViewHolder");
        }

        @Override
        public ChooseWiFiActivity.WiFiListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                Logger.warn(this.logTag, "onCreateViewHolder inflater service null");
                return null;
            }
            View view = inflater.inflate(R.layout.item_wifinetwork, viewGroup, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            Logger.debug(this.logTag, "onCreateViewHolder");
            // Every holder gets this activity's cuuid so that a tap can pass it on.
            return new ChooseWiFiActivity.WiFiListViewHolder(view, this.activity, ChooseWiFiActivity.this.cuuid);
        }

        @Override
        public int getItemCount() {
            List<NetworkUtils.HostPair> list = this.data.getNetworks();
            int listSize = list.size();
            Logger.debug(this.logTag, "getItemCount " + listSize);
            return listSize;
        }

        @Override
        public long getItemId(int i) {
            List<NetworkUtils.HostPair> list = this.data.getNetworks();
            NetworkUtils.HostPair pair = list.get(i);
            String ssid = pair.key;
            long id = ssid.hashCode();
            Logger.debug(this.logTag, "getItemId " + id);
            return id;
        }

        @Override
        public int getItemViewType(int i) {
            Logger.debug(this.logTag, "getItemViewType");
            // All rows share one layout, so a single view type, 0, is returned.
            return 0;
        }
    }

    /**
     * Looks up the row's views once and puts the click listener on the whole entry layout. The
     * click reads the name back from titleView, so it sends whatever the latest bind wrote there.
     */
    private static class WiFiListViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        TextView strengthView;
        ConstraintLayout entryLayout;

        public WiFiListViewHolder(View v, final Activity activity, final String cuuid) {
            super(v);
            this.titleView = v.findViewById(R.id.txtTitle);
            this.iconView = v.findViewById(R.id.wifiIcon);
            this.strengthView = v.findViewById(R.id.wifiStrengthTxt);

            final WiFiListViewHolder viewHolder = this;
            this.entryLayout = v.findViewById(R.id.wifiEntry);
            this.entryLayout.setOnClickListener(view -> viewHolder.onNetworkClicked(activity, cuuid, view));
        }

        private void onNetworkClicked(Activity activity, String cuuid, View view) {
            CharSequence networkName = this.titleView.getText();
            String networkNameStr = networkName.toString();
            Logger.debug(ChooseWiFiActivity.TAG, "WiFiListVH click " + networkNameStr);
            // Reuses this activity's own launch intent with a new target class, so extras already
            // on it are carried to WiFiPasswordActivity along with the network name and cuuid; the
            // activity's intent object is changed as well.
            Intent intent = activity.getIntent();
            intent.setClass(activity, WiFiPasswordActivity.class);
            intent.putExtra("com.telleria.circlehome.EXTRA_NETWORK_NAME", networkNameStr);
            intent.putExtra("com.telleria.circlehome.EXTRA_CUUID", cuuid);
            activity.startActivity(intent);
        }
    }

    /**
     * Listener on WiFiListData that redraws the list after a load or a failure and decides which
     * message, if any, to show.
     */
    private class WiFiListController extends AsyncDataListener {
        private final String logTag = ChooseWiFiActivity.TAG + '.' + ChooseWiFiActivity.WiFiListController.class.getSimpleName();

        @Override
        public void onDataEvent(AsyncData.DataEvent event) {
            Logger.debug(this.logTag, "onDataEvent");
            ChooseWiFiActivity.this.adapter.notifyDataSetChanged();
            ChooseWiFiActivity.this.recyclerView.invalidate();
            ChooseWiFiActivity.this.refreshLayout.invalidate();

            // show "no networks found" message if needed
            int count = ChooseWiFiActivity.this.adapter.getItemCount();
            // Counted from the adapter after notifyDataSetChanged, and the adapter reads the live
            // list. An empty result keeps an indefinite message with a Refresh action on screen.
            if (count == 0) {
                ChooseWiFiActivity.this.showSnackbarMessage(R.string.hw_snackbar_nonetworks);
            }

        }

        @Override
        public void onError(Exception exc) {
            Logger.debug(this.logTag, "onError");
            ChooseWiFiActivity.this.adapter.notifyDataSetChanged();
            ChooseWiFiActivity.this.recyclerView.invalidate();
            ChooseWiFiActivity.this.refreshLayout.invalidate();

            // show "Failed to list networks" message
            ChooseWiFiActivity.this.showSnackbarMessage(R.string.hw_snackbar_wifilisterror);
        }
    }

    /**
     * Keeps the networks as HostPair entries sorted for display. The list reference is replaced on
     * each parse and emptied in place on invalidate or reset.
     */
    private static class WiFiListData extends AsyncData {

        private final String logTag = ChooseWiFiActivity.TAG + '.' + WiFiListData.class.getSimpleName();

        private List<NetworkUtils.HostPair> networks = new ArrayList<>();

        WiFiListData() {
        }

        /**
         * Example: strengths 80 and 30 with different labels give Float.compare(30, 80) < 0, so
         * the 80 network comes first. If both map to the same label, "alpha" sorts before "Beta"
         * and the raw strengths are not compared. Both values are parsed on every comparison, so
         * each must be numeric.
         */
        private static int compareSignal(NetworkUtils.HostPair pair1, NetworkUtils.HostPair pair2) {
            final float signalStrength1 = Float.parseFloat(pair1.value);
            final float signalStrength2 = Float.parseFloat(pair2.value);
            final int compareValue1 = UiHelper.getWifiStrengthLabel(signalStrength1);
            final int compareValue2 = UiHelper.getWifiStrengthLabel(signalStrength2);
            // Stronger signals come first; networks with the same strength label are ordered by
            // name, ignoring case.
            int diff = (compareValue1 != compareValue2)
                    ? Float.compare(signalStrength2, signalStrength1)
                    : pair1.key.compareToIgnoreCase(pair2.key);
            return diff;
        }

        @Override
        public void invalidateData() {
            Logger.debug(this.logTag, "invalidateData");
            this.networks.clear();
        }

        @Override
        protected void parseJson(boolean fromCache, JSONObject... data) {
            // The list is built from CacheMediator's cached signal-strength map, keyed by network
            // name, and each strength is stored as its String.valueOf text.
            Map<String, ?> networkMap = CacheMediator.getInstance().getCachedWifiSignalStrengthMap();
            Set<String> networkNames = networkMap.keySet();
            List<NetworkUtils.HostPair> pairs = new ArrayList<>();
            for (String networkName : networkNames) {
                Object signalStrength = networkMap.get(networkName);
                NetworkUtils.HostPair pair = new NetworkUtils.HostPair(networkName, String.valueOf(signalStrength));
                pairs.add(pair);
            }
            // A new list replaces the old one rather than refilling it, and it is sorted right
            // after the swap, so getNetworks returns the sorted list once parseJson finishes.
            this.networks = pairs;
            final WiFiListData dataRef = this;
            Collections.sort(this.networks, (pair1, pair2) -> dataRef.compareSignal(pair1, pair2));

            Logger.debug(this.logTag, "parseJson size=" + this.networks.size());
        }

        @Override
        public void resetData() {
            Logger.debug(this.logTag, "resetData");
            this.networks.clear();
        }

        /**
         * Returns the current list itself, not a copy, so a clear or a new parse shows up on the
         * adapter's next call.
         */
        public List<NetworkUtils.HostPair> getNetworks() {
            return this.networks;
        }
    }
}
