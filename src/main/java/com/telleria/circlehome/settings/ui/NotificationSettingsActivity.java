/*
 * Lets the user switch individual push notifications on or off and saves the choice. onCreate
 * copies the cached status's available notifications into a list of key/name entries, and its
 * active ids into a set. The adapter draws one switch row per entry and updates that set as
 * switches change. Nothing is written until done is pressed. Then the cached status's active ids
 * are replaced by the set, an update is sent through CircleMediator, and the screen closes. Back
 * closes without touching the cache, so unsaved toggles are lost.
 */
package com.telleria.circlehome.settings.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tornevan.circle.R;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.OverallCircleStatus;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.ToolbarActivity;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Screen for toggling which push notifications are active.
 */
public class NotificationSettingsActivity extends ToolbarActivity {
    private static final String TAG = NotificationSettingsActivity.class.getCanonicalName();

    private FrameLayout notificationContainer;
    private ListView listView;

    /**
     * Fixes the row order at onCreate, taken from the iteration order of the cached map's key set.
     */
    private ArrayList<NotificationEntry> availableNotifications;
    /**
     * Holds the working copy of active keys: the switches edit it, and done copies it into the
     * cached status.
     */
    private HashSet<String> activeNotificationKeys;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notificationsettings;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
            .setTitleRes(R.string.manage_pushnotifications)
            .setDoneRes(R.string.save));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached status is changed in place before the network call, so the cache
                // holds the new choice whatever the callback later reports; the callback only
                // logs.
                OverallCircleStatus status = CacheMediator.getInstance().getCachedOverallStatus();

                status.clearActiveNotificationIds();

                for (String key : activeNotificationKeys) {
                    status.addActiveNotificationId(key);
                    AppLog.logDebug(TAG, "adding notification: " + key);
                }

                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onFailure(String reason) {
                        AppLog.logDebug(TAG, "updateNotificationToggles onFailure: " + reason);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        AppLog.logDebug(TAG, "updateNotificationToggles onSuccess: " + msg);
                    }
                };

                // The request is sent and the screen closes at once, without waiting for the
                // callback.
                CircleMediator.updateActiveNotifications(getApplicationContext(), callback);

                onBackPressed();
            }
        });

        AccessibilityHelper.setDescription(doneView, getString(R.string.access_savechanges));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        availableNotifications = new ArrayList<>();
        activeNotificationKeys = new HashSet<>();

        // The cached status and its available-notification map are dereferenced without null
        // checks, so both must exist before this screen opens.
        OverallCircleStatus status = CacheMediator.getInstance().getCachedOverallStatus();

        HashMap<String, String> notificationMap = status.getAvailableNotifications();
        Set<String> notificationMapKeys = notificationMap.keySet();
        if (notificationMapKeys != null) {
            for (String key : notificationMapKeys) {
                NotificationEntry entry = new NotificationEntry(key, notificationMap.get(key));
                availableNotifications.add(entry);
            }
        }

        // A null active list leaves the set empty, so every switch starts off.
        ArrayList<String> activeNotifications = status.getActiveNotifications();
        if (activeNotifications != null) {
            for (String key : activeNotifications) {
                activeNotificationKeys.add(key);
            }
        }

        notificationContainer = findViewById(R.id.notificationListContainer);

        // The list is created in code and placed inside the layout's container.
        listView = new ListView(this);
        listView.setAdapter(new RowsAdapter());

        notificationContainer.addView(listView);
    }

    /**
     * The list's adapter. It is a separate class rather than the activity itself because
     * Adapter.getAutofillOptions() and Context.getAutofillOptions() have incompatible return types.
     */
    private class RowsAdapter implements ListAdapter {
    @Override
    public boolean areAllItemsEnabled() {
        // The rows report themselves disabled, so a tap on a row is not treated as an item click;
        // the only interaction is through each row's switch.
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return availableNotifications.size();
    }

    @Override
    public Object getItem(int position) {
        return availableNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, which stays stable as hasStableIds claims because the entry
        // list never changes after onCreate.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NotificationEntry entry = availableNotifications.get(position);

        ViewHolder holder;

        // A row is inflated and given a listener only once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_notificationtoggle, parent, false);
            holder = new ViewHolder();

            holder.nameView = convertView.findViewById(R.id.txtNotificationToggleName);
            // Selected state is what starts marquee scrolling on a TextView set to marquee
            // ellipsizing.
            holder.nameView.setSelected(true);
            holder.switchView = convertView.findViewById(R.id.imgNotificationToggleSwitch);

            boolean isActivated = activeNotificationKeys.contains(entry.getKey());
            holder.switchView.setChecked(isActivated);
            // The listener gets the holder through withHolder because the local holder is assigned
            // in both branches and so cannot be captured directly.
            holder.switchView.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        private ViewHolder holder;
                        CompoundButton.OnCheckedChangeListener withHolder(ViewHolder holder) {
                            this.holder = holder;
                            return this;
                        }

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Reads holder.position when the switch changes, so a recycled row
                            // acts on the entry it currently shows. The key's membership is
                            // set from isChecked.
                            NotificationEntry curEntry = availableNotifications.get(holder.position);
                            String curKey = curEntry.getKey();

                            if(!isChecked) {
                                activeNotificationKeys.remove(curKey);
                            } else {
                                activeNotificationKeys.add(curKey);
                            }

                            AppLog.logDebug(TAG, "onCheckedChanged mActiveOverallNotifications: " +
                                    activeNotificationKeys.toString());
                        }
                    }.withHolder(holder)
            );

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set before the setChecked below, so that if that call fires the listener, the listener
        // acts on this row's entry.
        holder.position = position;

        if (entry == null) {
            AppLog.logWarning(TAG, "mAvailableNotifications[" + position + "] == null!");
            return convertView;
        }

        // Checked state comes from the set. If this changes a recycled switch, the listener fires
        // with a value that already matches the set, so the set stays unchanged.
        holder.switchView.setChecked(activeNotificationKeys.contains(entry.getKey()));

        String uiName = entry.getValue();
        holder.nameView.setText(uiName);
        holder.switchView.setContentDescription(uiName);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row layout, so any recycled view fits any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() <= 0;
    }
    }

    /**
     * The key is the id kept in the active set; the value is the display name, shown as the row
     * text and as the switch's accessibility description.
     */
    private static class NotificationEntry {
        private String key;
        private String value;

        NotificationEntry(final String key, final String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    private static class ViewHolder {
        TextView nameView;
        SwitchCompat switchView;
        /**
         * Holds the adapter position currently bound to this row, which the switch listener reads.
         */
        int position;
    }
}
