/*
 * Shows the home network's devices in a RecyclerView with a search box above it. The list holds
 * either all cached devices or one profile's devices, chosen by the static profileIndex.
 * reloadDevices reads the rows from CacheMediator and orders them with sortDevices into profile,
 * new and other groups with header rows, then may append a see-all row or an empty-state row.
 * updateDevices and initialize save that result into copies, which the search restores when the
 * query is cleared. DeviceFilter keeps the unfiltered list it was built on and swaps filtered
 * lists into devices. initialize must run before anything shows, since it creates the search view
 * and RecyclerView and adds them to the container.
 */
package com.telleria.circlehome.ui.devices;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.model.devices.GoDeviceInfo;
import com.telleria.circlehome.ui.CircleSwipeRefreshLayout;
import com.telleria.circlehome.ui.StringViewHolder;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.devices.settings.DeviceSettingsActivity;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.device.list.EmptyStateViewHolder;
import app.device.list.ListItemViewHolder;

/**
 * Row view types are 0 for a device row, 1 for the empty-state row and 2 for a group header,
 * matching the switch in onCreateViewHolder.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = DeviceListAdapter.class.getCanonicalName();
    /**
     * Static, so it is shared by every adapter instance. -1 lists all cached devices; 0 or more
     * lists the devices of the cached profile whose key is that number.
     */
    private static int profileIndex;
    /**
     * The profile index in effect before see-all switched to all devices. While it is 0 or more,
     * sortDevices lists the editable profile's devices first. Every new adapter resets it to -1.
     */
    private static int lastProfileIndex;
    private RecyclerView recyclerView;
    /**
     * The RecyclerView that was shown before initialize created a new one; attachRecyclerView
     * removes it from the swipe layout.
     */
    private RecyclerView previousRecyclerView;
    private DeviceFilter filter;
    private CircleSwipeRefreshLayout swipeRefreshLayout;
    /**
     * The rows currently bound, including header, see-all and empty-state rows; filter results
     * replace it while a query is active.
     */
    private List<DeviceInfo> devices;
    /**
     * When set, every device row uses this listener instead of the see-all and settings handlers.
     */
    private View.OnClickListener itemClickListener = null;
    private SearchView searchView;
    private ViewGroup container;
    private Context context;
    private Activity activity;
    /**
     * Set only in profile mode by reloadDevices; when non-null, the empty state names this
     * profile.
     */
    private CircleProfile selectedProfile;

    /**
     * Publishes the tapped device as the editable instance before starting the settings screen.
     * pos is the position captured when the row was bound.
     */
    private void openDeviceSettings(int pos, View v) {
        Intent intent = new Intent();
        intent.setClass(context, DeviceSettingsActivity.class);
        DeviceInfo.setEditableInstance(devices.get(pos), context);
        context.startActivity(intent);
    }

    private void clearSearchQuery() {
        searchView.setQuery("", false);
    }

    private static int compareByName(DeviceInfo deviceInfo1, DeviceInfo deviceInfo2) {
        // Case-insensitive, so "ipad" sorts before "Laptop".
        return deviceInfo1.getDisplayName().toLowerCase().compareTo(deviceInfo2.getDisplayName().toLowerCase());
    }

    /**
     * Devices without an owner in the cache sort after those with one.
     */
    private static int compareByOwner(DeviceInfo deviceInfo1, DeviceInfo deviceInfo2) {
        CacheMediator cache = CacheMediator.getInstance();
        CircleProfile owner1 = cache.getDeviceOwner(deviceInfo1);
        CircleProfile owner2 = cache.getDeviceOwner(deviceInfo2);
        // Two ownerless devices compare equal, so the stable owner sort keeps their name order.
        if (owner1 == null || owner2 == null)
            return owner1 == owner2 ? 0 : (owner1 == null ? 1 : -1);

        return owner1.getName().toLowerCase().compareTo(owner2.getName().toLowerCase());
    }

    /**
     * In profile mode the new filter searches profileDevices, which only setProfileDevices fills;
     * otherwise it searches the list now in devices. Clearing the query drops search text that
     * applied to the old rows.
     */
    private void rebuildFilter() {
        if (profileIndex >= 0) {
            filter = new DeviceFilter(profileDevices);
        } else {
            filter = new DeviceFilter(devices);
        }
        clearSearchQuery();
        notifyDataSetChanged();
    }

    DeviceListAdapter(Activity activity, ViewGroup container) {
        // Starts in all-devices mode (profile index -1).
        this(new WeakReference<>(activity), container, -1);
    }

    DeviceListAdapter(WeakReference<Activity> weakActivity, ViewGroup container, int derivedProfileIndex) {
        // The private constructor resets both static indexes before the given index is stored
        // below.
        this();

        // The weak reference is read once, and the activity is then held directly; context is the
        // same activity.
        this.activity = weakActivity.get();
        this.context = activity;
        this.devices = new ArrayList<>();
        this.container = container;
        this.swipeRefreshLayout = new CircleSwipeRefreshLayout(context, new ResultCallback() {

            @Override
            public void onSuccess(String status) {
                // A successful pull-to-refresh reloads the rows, which reloadDevices rebuilds from
                // the cache.
                updateDevices(devices);
            }

            @Override
            public void onFailure(String error) {
                AppLog.logDebug(TAG, "refresh failure: " + error);
            }
        });

        profileIndex = derivedProfileIndex;
    }

    /* constructors */
    private DeviceListAdapter() {
        profileIndex = -1;
        lastProfileIndex = -1;
    }

    /**
     * Stable partition done in place: [A, Bp, C, Dp], where p marks paused devices, becomes [Bp,
     * Dp, A, C].
     */
    private static void movePausedToTop(List<DeviceInfo> devices) {
        List<DeviceInfo> pausedDevices = new ArrayList<>();
        for (DeviceInfo info : devices)
            if (info.isPaused())
                pausedDevices.add(info);

        devices.removeAll(pausedDevices);
        devices.addAll(0, pausedDevices);
    }

    /**
     * Saved by initialize and by updateDevices outside show-all mode; restored in profile mode
     * when the search text is cleared.
     */
    private List<DeviceInfo> cachedDevicesCopy = new ArrayList<>(); // Copy of the displayed devices
    /**
     * Filled when see-all is tapped, and on updates while show-all mode is on.
     */
    private List<DeviceInfo> allDevicesCopy = new ArrayList<>(); // Copy of all devices shown in see-all mode

    private List<DeviceInfo> profileDevices = new ArrayList<>(); // Profile-centric devices

    /**
     * Becomes true once see-all is tapped and never goes back to false in this class.
     */
    private boolean showAllMode = false;
    private final View.OnClickListener seeAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remembers the profile so sortDevices still lists its devices first, then switches to
            // all devices. With profileIndex at -1, updateDevices reloads the whole cache and adds
            // no see-all row.
            DeviceListAdapter.lastProfileIndex = DeviceListAdapter.profileIndex;
            DeviceListAdapter.profileIndex = -1;

            updateDevices(devices);

            // Keep a copy of all devices
            copyDevicesInto(allDevicesCopy);
            showAllMode = true;
        }
    };


    /**
     * Sorts deviceList in place and returns a new list laid out as [edited-profile devices][New
     * header, new devices][Other header, other devices]. It also posts whether any device outside
     * the profile group is an iOS device. Example with no profile group, 2 new and 3 other
     * devices: [New header, 2 new, Other header, 3 other], 7 rows. With no new devices and no
     * profile group, just the 3 devices come back, without a header.
     */
    public static List<DeviceInfo> sortDevices(List<DeviceInfo> deviceList, Context context) {
        List<DeviceInfo> returnList = new ArrayList<>();
        // Null or empty input posts false, so the iOS button hides, and returns an empty list.
        if (deviceList == null || deviceList.size() <= 0) {
            AppLog.logWarning(TAG, "Tried sorting invalid list input (null/empty) deviceList=" + deviceList);
            DeviceInfo.getLiveIosDevices().postValue(false);
            return returnList;
        }

        // Devices of the edited profile
        List<DeviceInfo> deviceIdList = new ArrayList<>();

        CircleProfile profile = CircleProfile.getEditableInstance(context);
        // lastProfileIndex is only set by see-all, so the editable profile's devices form the
        // first group only after switching away from a profile.
        if (lastProfileIndex >= 0 && profile != null) {
            AppLog.logDebug(TAG, "Retrieving devices for PID: " + lastProfileIndex);

            deviceIdList = profile.getDeviceList();
        }

        // Sort list alphabetically
        Comparator<DeviceInfo> deviceInfoComparator = (deviceInfo1, deviceInfo2) -> compareByName(deviceInfo1, deviceInfo2);
        // A name sort followed by a stable owner sort groups devices by owner name, with names in
        // order inside each owner; ownerless devices come last. The profile group only gets name
        // order and the paused move.
        Collections.sort(deviceList, deviceInfoComparator);
        Collections.sort(deviceIdList, deviceInfoComparator);

        // Sort by owner name
        Collections.sort(deviceList, (profile1, profile2) -> compareByOwner(profile1, profile2));


        // Paused devices then go to the very top, ahead of the owner groups.
        movePausedToTop(deviceList);

        List<DeviceInfo> newIds = new ArrayList<>();
        List<DeviceInfo> otherIds = new ArrayList<>();

        boolean iosPresent = false;
        for (DeviceInfo omnit : deviceList) {
            // Devices already in the profile group are skipped here, so each appears once, and
            // they do not count toward iOS detection.
            if (!deviceIdList.contains(omnit)) {
                if (omnit.getIsNewlyAdded())
                    newIds.add(omnit);
                else
                    otherIds.add(omnit);

                if (omnit.isIOSDevice()) {
                    iosPresent = true;
                }
            }
        }

        AppLog.logDebug(TAG, "iOS devices in list: " + iosPresent);
        DeviceInfo.getLiveIosDevices().postValue(iosPresent);

        movePausedToTop(deviceIdList);

        if (!newIds.isEmpty()) {
            // Header for newly added devices
            DeviceInfo groupHeader = new DeviceInfo();
            // The header is a DeviceInfo of view type 2 whose uid is its own text, which gives it
            // a stable item id; search results leave it out.
            final String header = context.getString(R.string.device_list_header_new);
            groupHeader.setDisplayName(header);
            groupHeader.setUid(header);
            groupHeader.setViewType(2);

            movePausedToTop(newIds);

            newIds.add(0, groupHeader);
        }

        // The Other header appears only when other devices exist and some group sits above them; a
        // list of only other devices gets no header.
        if ((!otherIds.isEmpty() && !deviceIdList.isEmpty()) ||
                (!otherIds.isEmpty() && !newIds.isEmpty())) {
            // Header for the other devices
            DeviceInfo groupHeader = new DeviceInfo();
            String header = context.getString(R.string.device_list_header_other);
            groupHeader.setDisplayName(header);
            groupHeader.setUid(header);
            groupHeader.setViewType(2);

            movePausedToTop(otherIds);

            otherIds.add(0, groupHeader);
        }

        returnList.addAll(deviceIdList);
        returnList.addAll(newIds);
        returnList.addAll(otherIds);

        return returnList.isEmpty() ? deviceList : returnList;
    }

    private void reloadDevices() {
        CacheMediator cacheMediator = CacheMediator.getInstance();
        if (profileIndex < 0) {
            // All-devices mode reads the whole cache, replacing whatever list updateDevices
            // stored.
            devices = cacheMediator.getCachedDevices();
            devices = sortDevices(devices, context);
        } else {
            // The profile is looked up using its index as a string key. Its device list is copied
            // into a new list, so the rows added below do not change the profile's own list.
            selectedProfile = cacheMediator.getCachedProfile(String.valueOf(profileIndex));
            List<DeviceInfo> deviceList = selectedProfile.getDeviceList();
            devices = new ArrayList<>();
            if (deviceList != null) {
                devices.addAll(deviceList);
            }
            devices = sortDevices(devices, context);

            // For example, when 3 of 10 cached devices belong to the profile, a see-all row is
            // appended after those 3.
            if (devices.size() < cacheMediator.getCachedDeviceCount()) {
                // Fewer devices are shown than there are in total,
                // so add a special "See All Devices" item after the devices list
                DeviceInfo viewAllEndOption = new DeviceInfo();
                // onBindViewHolder recognises this row by its display name. Its empty uid makes
                // isEmptyState treat a list holding only this row as empty.
                viewAllEndOption.setDisplayName(context.getResources().getString(R.string.seealldevices));
                viewAllEndOption.setHostname("Hostname");
                viewAllEndOption.setIp("0.0.0.0");
                viewAllEndOption.setManufacturer("");
                viewAllEndOption.setMode("Filter");
                viewAllEndOption.setUid("");
                devices.add(viewAllEndOption);
            }
        }

        showSearchBar();

        // A profile with no devices while others exist yields [see-all], which counts as empty, so
        // the list becomes [see-all, empty state].
        if (isEmptyState()) {
            // Add default item to bring up empty state view
            DeviceInfo emptyStateItem = new DeviceInfo();
            emptyStateItem.setViewType(1);
            emptyStateItem.setHostname("Hostname");
            emptyStateItem.setIp("0.0.0.0");
            emptyStateItem.setManufacturer("");
            emptyStateItem.setMode("");
            emptyStateItem.setUid("");
            devices.add(emptyStateItem);
        }
    }

    /**
     * True for no rows, or for a single row with an empty uid, such as the see-all row; a null uid
     * counts as not empty.
     */
    private boolean isEmptyState() {
        // Is the list effectively empty?
        return (devices.size() == 1 && devices.get(0).getUid() != null && devices.get(0).getUid().equals("")) || (devices.size() == 0);
    }

    private void showSearchBar() {
        if (searchView == null) {
            AppLog.logWarning(TAG, "Cannot set visibility for null view");
        } else {
            searchView.setVisibility(View.VISIBLE);
        }
    }

    private void matchParentLayout() {
        // Set up swipeRefreshLayout
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Lets the swipe layout fill the container below the search view.
        swipeRefreshLayout.setLayoutParams(lp);
    }

    private void setupSearchView() {
        // Creates the search view and a filter over the current rows; initialize adds this view to
        // the container afterwards.
        searchView = new SearchView(context);

        filter = new DeviceFilter(devices);

        Resources res = context.getResources();
        int searchHeight = (int) res.getDimension(R.dimen.button_h);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, searchHeight);
        searchView.setLayoutParams(lp);

        String hint = res.getString(R.string.device_search);
        searchView.setQueryHint(hint);
        searchView.setIconifiedByDefault(false);

        // Remove open focus when it's created
        container.setFocusableInTouchMode(true);
        container.setLayoutTransition(new LayoutTransition());

        // Apply search query listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the unfiltered rows: in profile mode the copy for the
                // current mode, otherwise the list the filter was built on, which publishResults
                // never replaces.
                if (newText.isEmpty()) {
                    if (profileIndex >= 0)
                        setDevices(showAllMode ? allDevicesCopy : cachedDevicesCopy);
                    else
                        setDevices(filter.devices);

                    notifyDataSetChanged();
                } else
                    getFilter().filter(newText);

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                getFilter().filter(query);
                return false;
            }
        });
    }

    public void setDevices(List<DeviceInfo> devices) {
        // Stores the reference without copying or notifying; callers notify themselves.
        this.devices = devices;
    }

    public void setProfileDevices(List<DeviceInfo> devices) {
        // Copies the elements, so later changes to the caller's list do not reach the filter.
        profileDevices.clear();
        profileDevices.addAll(devices);
    }

    /* Replace the list of devices, re-sort it, then refresh the view */
    void updateDevices(List<DeviceInfo> deviceList) {
        // reloadDevices rebuilds devices from the cache in both modes, so the rows come from the
        // cache, not from deviceList. The result is then saved into the copy for the current mode.
        setDevices(deviceList);
        reloadDevices();

        {
            if (!showAllMode) {
                copyDevicesInto(cachedDevicesCopy);
            } else {
                copyDevicesInto(allDevicesCopy);
            }

            // Posting puts the filter rebuild and query reset on the swipe layout's message queue,
            // so they run after this call returns.
            swipeRefreshLayout.post(this::rebuildFilter);
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (devices == null) ? 0 : devices.size();
    }

    @Override
    public long getItemId(int i) {
        // Stable ids come from the uid's hash; header rows use their text as uid.
        return devices.get(i).getUid().hashCode();
    }

    private class DeviceFilter extends Filter {

        /**
         * The list this filter was created with. It stays the unfiltered source even after results
         * replace the adapter's rows.
         */
        private List<DeviceInfo> devices;

        DeviceFilter(List<DeviceInfo> deviceList) {
            devices = deviceList;
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence query) {
            // Runs on Filter's worker thread and checks every row except group headers. The query
            // goes through the MAC normaliser and is lowercased, then matched with contains
            // against the lowercased name, the normalised display name and the description; any
            // match keeps the row.
            FilterResults results = new FilterResults();
            List<DeviceInfo> filteredDevices = new ArrayList<>(devices.size());
            for (DeviceInfo info : devices) {
                // Group headers are left out of the results
                if (info.getViewType() != 2) {
                    String regex = CircleUtils.normalizeMacAddress(query.toString()).toLowerCase();

                    boolean matchesName = info.getDisplayName().toLowerCase().contains(regex);
                    boolean matchesDesignatedName =
                            CircleUtils.normalizeMacAddress(CircleUtils.getDeviceDisplayName(info))
                                    .toLowerCase()
                                    .contains(regex);
                    boolean matchesDescription =
                            UiHelper.getDeviceDescription(info, context).toLowerCase().contains(regex);
                    if (matchesName || matchesDesignatedName || matchesDescription) {
                        filteredDevices.add(info);
                    }
                }
            }
            results.values = filteredDevices;
            results.count = filteredDevices.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; the cast holds because performFiltering always stores an
            // ArrayList.
            ArrayList<DeviceInfo> deviceInfoList = (ArrayList<DeviceInfo>) results.values;
            setDevices(deviceInfoList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        AppLog.logDebug(TAG, "getItemViewType pos:" + position);
        // A null or empty list yields type 0.
        if (devices != null && !devices.isEmpty()) {
            return devices.get(position).getViewType();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, @SuppressLint("RecyclerView") final int position) {

        // Headers get only their text; the empty-state row and device rows are filled as described
        // below.
        int type = getItemViewType(position);
        AppLog.logDebug(TAG, "onBindViewHolder type=" + type);
        DeviceInfo current = devices.get(position);
        CacheMediator cacheMediator = CacheMediator.getInstance();
        CircleProfile assignedProfile = cacheMediator.getDeviceOwner(current);
        if (type == 2) {
            StringViewHolder idViewHolder = (StringViewHolder) itemViewHolder;
            idViewHolder.titleView.setText(current.getDisplayName());
        } else if (type == 1) {
            //TextViews, icon and its content description populated here
            EmptyStateViewHolder holder = (EmptyStateViewHolder) itemViewHolder;
            Context context = itemViewHolder.itemView.getContext();

            CharSequence msg = context.getText(R.string.unbundlednodevicesassigned_genmsg);
            CharSequence header = context.getText(R.string.nodevices_genheader);
            // With a profile selected, the header and message name it, and the message resource
            // depends on whether the cache holds any devices.
            if (selectedProfile != null) {
                String name = selectedProfile.getName();

                int msgId = CacheMediator.getInstance().getCachedDeviceCount() < 1 ? R.string.unbundlednodevices_msg : R.string.unbundlednodevicesassigned_msg;
                msg = UiHelper.replaceResourceText(context, msgId, R.string.textreplace_name, name);
                header = UiHelper.replaceResourceText(context, R.string.nodevices_header, R.string.textreplace_name, name);
            }

            Drawable drawable = context.getDrawable(R.drawable.image_devices_empty);

            holder.getEmptyImage().setImageDrawable(drawable);
            holder.getHeaderText().setText(header);
            holder.getMessageText().setText(msg);
        } else {
            ListItemViewHolder itemHolder = (ListItemViewHolder) itemViewHolder;

            StringBuilder contentDescriptionBuilder = new StringBuilder();

            String deviceName = current.getDisplayName();
            if (deviceName != null) {
                itemHolder.labelText.setText(deviceName);
                contentDescriptionBuilder.append(deviceName);
            }

            String deviceDescription = UiHelper.getDeviceDescription(current, context);
            if (itemHolder.descriptionText != null && Validation.isNotEmpty(deviceDescription)) {
                itemHolder.descriptionText.setText(deviceDescription);
                contentDescriptionBuilder.append(" ").append(deviceDescription);
            }

            // The last row hides its bottom divider.
            if (itemHolder.getAdapterPosition() == getItemCount() - 1) {
                itemHolder.bottomDivider.setVisibility(View.INVISIBLE);
            } else {
                itemHolder.bottomDivider.setVisibility(View.VISIBLE);
            }

            CacheMediator cacheMed = CacheMediator.getInstance();

            // Go devices show a status icon: a warning badge when the cached Go info reports
            // isAwol, otherwise a shield, also used when no Go info is cached.
            if (current.getIsGo()) {
                itemHolder.statusView.setVisibility(View.VISIBLE);
                GoDeviceInfo godevice = cacheMed.getGoDeviceInfo(current.getUid());
                if (godevice != null && godevice.isAwol())
                    itemHolder.statusView.setImageResource(R.drawable.ic_badge_warning);
                else
                    itemHolder.statusView.setImageResource(R.drawable.ic_vpn_shield);
            } else {
                itemHolder.statusView.setVisibility(View.GONE);
            }

            itemHolder.descriptionText.setVisibility(View.VISIBLE);

            // Paused styling is skipped for devices whose owner is an unmanaged profile.
            boolean hideButton = (assignedProfile != null && assignedProfile.isUnmanagedProfile());
            if (current.isPaused() && !hideButton) {
                itemHolder.pauseBadge.setVisibility(View.VISIBLE);

                int snowGray = context.getResources().getColor(R.color.text_over_light_disabled);
                itemHolder.imgChevron.setColorFilter(snowGray);
                itemHolder.itemView.setBackgroundResource(R.drawable.ripple_device_paused);

                // The description gets a fixed English word here, not a resource string.
                String pausedText = "Paused";
                contentDescriptionBuilder.append(" ").append(pausedText);


            } else {
                itemHolder.pauseBadge.setVisibility(View.GONE);

                int primStyle = context.getResources().getColor(R.color.secondary_variant);

                itemHolder.imgChevron.setColorFilter(primStyle);
                itemHolder.itemView.setBackgroundResource(R.drawable.ripple_device_normal);
            }

            // Content description of the item
            String contentDescription = contentDescriptionBuilder.toString();
            itemHolder.itemView.setContentDescription(contentDescription);

            // Devices with an owner show that profile's avatar and initial; the rest show a
            // generic icon with the initial hidden.
            if (assignedProfile != null) {
                itemHolder.initialText.setText(assignedProfile.getInitial());

                UiHelper.setProfileAvatarView(context, assignedProfile, itemHolder.iconView, itemHolder.initialText);
            } else {
                itemHolder.iconView.setImageResource(R.drawable.ic_devices);
                itemHolder.initialText.setVisibility(View.INVISIBLE);
            }

            // An external listener takes over from both the see-all handling and opening settings.
            if (itemClickListener != null) {
                itemHolder.iconView.setAlpha(1.0f);

                itemHolder.itemView.setOnClickListener(itemClickListener);

            } else {
                // Recognises the see-all row by comparing, ignoring case, its display name with
                // the same string reloadDevices gave it.
                if (context.getString(R.string.seealldevices).equalsIgnoreCase(current.getDisplayName())) {

                    itemHolder.iconView.setImageResource(R.drawable.ic_devices_flavor);
                    itemHolder.labelText.setTextColor(ContextCompat.getColor(context, R.color.text_over_light));

                    itemHolder.itemView.setOnClickListener(seeAllClickListener);
                    itemHolder.itemView.setContentDescription(context.getString(R.string.seealldevices));
                    itemHolder.initialText.setVisibility(View.INVISIBLE);
                    itemHolder.bottomDivider.setVisibility(View.INVISIBLE);
                    itemHolder.descriptionText.setVisibility(View.GONE);
                } else {
                    itemHolder.iconView.setAlpha(1.0f);
                    // The lambda captures the position from bind time.
                    itemHolder.itemView.setOnClickListener((v) -> openDeviceSettings(position, v));
                }
            }

            // This final call leaves the device name alone as the content description, replacing
            // the built text and the see-all text set above.
            itemHolder.itemView.setContentDescription(deviceName);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        // Inflates one layout per view type; any other type gets the device-row layout.
        AppLog.logDebug(TAG, "onCreateViewHolder viewType:" + viewType);
        Context context = container.getContext();
        RecyclerView.ViewHolder itemHolder;
        View holderView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (viewType) {
            case 2:
                holderView = inflater.inflate(R.layout.item_text_header, container, false);
                itemHolder = new StringViewHolder(holderView);
                holderView.setTag(itemHolder);
                break;
            case 1:
                holderView = inflater.inflate(R.layout.item_empty_state, container, false);
                itemHolder = new EmptyStateViewHolder(holderView);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The empty state's bottom margin uses the same dimension as the fading-edge
                // length set in initialize.
                int emptyStateMargin = (int) context.getResources().getDimension(R.dimen.view_fade_h);
                lp.setMargins(0, 0, 0, emptyStateMargin);
                holderView.setLayoutParams(lp);
                holderView.setTag(itemHolder);
                break;
            default:
                holderView = inflater.inflate(R.layout.item_list, container, false);
                itemHolder = new ListItemViewHolder(holderView);
                holderView.setTag(itemHolder);

                break;
        }

        return itemHolder;
    }

    public void copyDevicesInto(List<DeviceInfo> destination) {
        // Replaces the destination's contents with the current rows; both lists then share the
        // same DeviceInfo objects.
        destination.clear();
        destination.addAll(devices);
    }

    public void initialize() {
        // Order matters: the rows load first, the profile-mode copy is saved, then the search
        // view, whose filter covers those rows, is built before a new RecyclerView replaces the
        // old one.
        reloadDevices();

        {
            if (profileIndex >= 0) {
                copyDevicesInto(cachedDevicesCopy);
            }
        }

        // Apply changes to container
        setupSearchView();
        matchParentLayout();

        // Keep the existing recyclerView so it can be removed later
        previousRecyclerView = recyclerView;

        // Now replace with new instance
        recyclerView = new RecyclerView(context);
        // Pairs with getItemId's uid hashes.
        setHasStableIds(true);
        recyclerView.setContentDescription("Device List");

        recyclerView.setVerticalFadingEdgeEnabled(true);
        int fadeEdgeLength = context.getResources().getDimensionPixelOffset(R.dimen.view_fade_h);
        recyclerView.setFadingEdgeLength(fadeEdgeLength);
        // Attach recyclerView to adapter & layout here always
        recyclerView.setAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Attaching is posted while the search view and swipe layout are added right away, so both
        // are in the container before the RecyclerView goes into the swipe layout.
        container.post(() -> attachRecyclerView());

        container.addView(searchView);
        container.addView(swipeRefreshLayout);
    }

    private void attachRecyclerView() {
        // Attach new recyclerView
        if (previousRecyclerView != null) {
            // Removes the RecyclerView shown before. The new one is then recorded as previous, so
            // the next initialize removes it.
            swipeRefreshLayout.removeView(previousRecyclerView);
            previousRecyclerView = null;
        }

        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.addView(recyclerView, lps);
        previousRecyclerView = recyclerView;
        container.invalidate();

        // Only when there are no rows at all; an empty-state row counts as one.
        if (devices.size() <= 0)
            Toast.makeText(context, R.string.toast_nodevices, Toast.LENGTH_SHORT).show();
    }


}
