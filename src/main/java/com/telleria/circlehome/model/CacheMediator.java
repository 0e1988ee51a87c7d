/*
 * Holds the app's model of profiles, devices, hardware, connections, categories, off times, time
 * limits, rewards and feature flags as one Java-serialized object, reached through getInstance.
 * Non-transient fields travel with the object when it is saved and restored. The transient bitmap,
 * list-view and OUI maps come back null after deserialization, which is why most getters recreate
 * a null field before returning it. Lookups scan the lists in order, and the statistics methods
 * walk the profile cache while skipping unmanaged profiles. invalidateAllCaches empties most
 * caches under a lock, saves the empty state and then deletes the cache file, and readObject falls
 * back to it when reading fails.
 */
package com.telleria.circlehome.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.telleria.circlehome.DayType;
import com.telleria.circlehome.filter.model.CategoryInfo;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.model.devices.GoDeviceInfo;
import com.telleria.circlehome.model.location.LocationInfo;
import com.telleria.circlehome.model.reward.OffTimeRewardInfo;
import com.telleria.circlehome.model.reward.TimeLimitRewardInfo;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Singleton holding the app's cached data, serialized to disk
 */
@SuppressLint("UseSparseArrays")
public class CacheMediator extends AbsSerializable {

    /* Tag for logging */
    private static final String TAG = CacheMediator.class.getCanonicalName();

    /* Serial UID for serialization support */
    private static final long serialVersionUID = TAG.hashCode();

    public static final int SAVE_CACHE_THRESHOLD = 1000;

    /* Private lock object for synchronizing cache operations */
    private static final Object CACHE_LOCK = new Object();

    /**
     * The s-prefixed fields are not transient, so defaultReadObject restores them. A field read
     * back as null is recreated by the getter that guards it; fields without such a guard are used
     * as read.
     */
    private List<HWInfo> sHWCache = new ArrayList<HWInfo>();
    private List<ConnectionInfo> sConnectionsCache = new ArrayList<>();
    private List<CategoryInfo> sCategoryCache = new ArrayList<>();
    private List<CircleProfile> sProfileCache = new ArrayList<>();
    private List<DeviceInfo> sDeviceCache = new ArrayList<>();
    /**
     * Keys are the uid passed through CircleUtils.normalizeMacAddress and then lowercased, so
     * getGoDeviceInfo and updateGoDeviceInfo must both normalize the same way or lookups miss.
     */
    private HashMap<String, GoDeviceInfo> sGoDeviceCache = new HashMap<>();
    /**
     * Starts out as the same map object as FeatureRegistry.featureMap, so updateFeatureConfigCache
     * writes into the registry's map. After deserialization the field holds the map that was read
     * back instead.
     */
    private HashMap<String, FeatureInfo> sFeatureConfigCache = FeatureRegistry.featureMap;
    /**
     * Keyed by the device id exactly as callers pass it; neither updateLocation nor
     * getCachedLocation normalizes it.
     */
    private HashMap<String, LocationInfo> sDeviceLocationCache = new HashMap<>();
    /**
     * invalidateAllCaches swaps in a new object, so anyone still holding the old reference keeps
     * the old values.
     */
    private OverallCircleStatus sOverallStatusCache = new OverallCircleStatus();
    /**
     * getCachedWifiSignalStrength tries the key as given and then with its first and last
     * characters removed.
     */
    private HashMap<String, Integer> sWifiSignalStrengthCache = new HashMap<>();

    /**
     * A null bedtime means none is cached; invalidateAllCaches resets both back to null.
     */
    private BedTimeInfo sBedTimeInfoWeekdayCache = null;
    private BedTimeInfo sBedTimeInfoWeekendCache = null;
    /**
     * getApiWarning turns null into an empty string, so apiIncompatibilityExists never
     * dereferences null.
     */
    private String sApiWarning = null;

    private List<OffTimeInfo> sOffTimesList = new ArrayList<>();
    /**
     * The list the off-time adapter shows. New entries go in front of the first entry with a
     * negative id, which keeps negative-id entries at the end.
     */
    private List<OffTimeInfo> sAdapterOffTimesList = new ArrayList<>();

    /**
     * The setters replace these map references outright, while invalidateAllCaches clears
     * whichever maps are in place.
     */
    private Map<String, List<TimeLimitRewardInfo>> sTimeLimitRewardsMapCache = new HashMap<>();
    private Map<Integer, List<OffTimeRewardInfo>> sOffTimeRewardsMapCache = new HashMap<>();

    private List<String> sCreatedProfilePIDCache = new ArrayList<>();

    // Transient objects
    private transient HashMap<String, Bitmap> photoBitmapCache = new HashMap<>();
    /**
     * Transient, so it is null after deserialization; getInstance and getListViewCache recreate
     * it.
     */
    private transient HashMap<Integer, View> listViewCache = new HashMap<>();
    /**
     * addOUIDevice fills the set and the map together under the same uppercased key. isOUIDevice
     * answers from the set only and reads the map just for logging.
     */
    private transient HashSet<String> ouiDeviceIds = new HashSet<>();
    /**
     * Maps an uppercased id to its trimmed vendor string.
     */
    private transient HashMap<String, String> ouiDeviceMap = new HashMap<>();


    /**
     * Final, so invalidateAllCaches resets it in place with invalidate() rather than replacing it.
     */
    public final AdminAccountInfo sAdminAccountInfo = new AdminAccountInfo();
    /**
     * Public and unguarded; invalidateAllCaches sets it to null, so readers must handle null.
     */
    public byte[] sBlobCache = null;
    /**
     * invalidateFwVersionMapCache overwrites three fixed keys instead of clearing the map, and any
     * other keys are kept.
     */
    public HashMap<String, String> sFWVersionMapCache = new HashMap<>();

    //these objects are in the process of being restored
    private CircleProfile mProfileToRestore;
    /**
     * Not transient, so whatever is assigned here is written the next time the instance is saved.
     * updateDeviceToRestore and updateProfileToRestore save before they assign, so that save still
     * holds the previous value.
     */
    private DeviceInfo mDeviceToRestore;

    /**
     * getCachedProfile returns null for this pid, compared ignoring case, even when asked to
     * create one. That stops a removed profile from being recreated by lookups. Only
     * invalidateAllCaches clears it.
     */
    String mLastDeletedPid = null;

    /**
     * The file that saveInstanceToFile writes and CircleHomeApplication.restoreCache reads.
     */
    @Override
    protected String getFileName() {
        // deleteCacheFile builds this same file name itself, so both must change together.
        return "circle_cache.bin";
    }

    /**
     * Looks for the file directly under the app's data directory. The result of delete() is only
     * logged, so a failed delete leaves the file in place without any error reaching the caller.
     */
    private void deleteCacheFile(Context context) {
        String slash = "/";
        String localStorageDir =
                context.getApplicationInfo().dataDir + slash;
        File backupFile = new File(localStorageDir + "circle_cache.bin");
        if (backupFile.exists()) {
            AppLog.logDebug(TAG, "Cache path: "
                    + localStorageDir + "circle_cache.bin");
            AppLog.logDebug(TAG, "Cache deleted: " + backupFile.delete());
        }
    }

    /**
     * Returns the first device whose uid matches ignoring case. uid must be non-null because it is
     * the receiver of equalsIgnoreCase; getCachedDevice checks this before calling.
     */
    private DeviceInfo findDeviceByUid(String uid) {
        if (sDeviceCache == null) return null;

        for (DeviceInfo device : sDeviceCache) {
            if (uid.equalsIgnoreCase(device.getUid())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the application's cache instance
     */
    public static CacheMediator getInstance() {
        // listViewCache is transient, so it is null after the instance is read back from disk and
        // is recreated here. The same application-held object is returned on every call.
        CacheMediator instance = CircleHomeApplication.cacheMediator;
        if (instance.listViewCache == null) {
            instance.listViewCache = new HashMap<>();
        }
        return CircleHomeApplication.cacheMediator;
    }

    public void addDeviceToCachedProfile(
            DeviceInfo dInfo, int profileId) {
        // getCachedProfile(String) creates and caches an empty profile for an unknown id, so the
        // device is added to that new profile instead of being dropped.
        CircleProfile cp = getCachedProfile(String.valueOf(profileId));
        cp.addDevice(dInfo);
    }

    /**
     * Both parts are trimmed and the id is uppercased with a fixed locale so it matches
     * isOUIDevice's key. Colons are not stripped, so the id must be six hex characters to match.
     * Example: "a45e60" is stored as "A45E60", and isOUIDevice("a4:5e:60:11:22:33") reduces to the
     * same "A45E60".
     */
    public void addOUIDevice(String id, String oem) {
        if ((id == null) || (oem == null)) {
            AppLog.logWarning(TAG, "addOUIDevice invalid pair");
            return;
        }
        String id2 = id.trim();
        String oem2 = oem.trim();
        id2 = id2.toUpperCase(Locale.ENGLISH);
        HashMap<String, String> m = getOUIDeviceMap();
        m.put(id2, oem2);
        HashSet<String> hs = getsOUIDeviceIds();
        hs.add(id2);
        AppLog.logDebug(TAG, String.format("addOUIDevice {%s, %s}", id2, oem2));
    }

    /**
     * Every entry with addMe's id gets addMe's values copied into it, which can be more than one
     * entry. Only when none matched is addMe itself inserted. Returns true for an update and false
     * for an insert. Example: ids [3, 5, -123] plus a new id 6 gives [3, 5, 6, -123].
     */
    public boolean addOrUpdateOffTimeToAdapterList(OffTimeInfo addMe) {
        AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList START addMe=" + addMe);

        int addMeId = addMe.getId();

        AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList addMe id:" + addMeId);
        // update entries with the same id, add the element if none is present
        boolean updated = false;
        int numUpdated = 0;
        List<OffTimeInfo> cachedAdapterList = getCachedAdapterOffTimeList();

        // Logging only; it does not change the list.
        for (OffTimeInfo ofi : cachedAdapterList) {
            int cId = ofi.getId();
            AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList START cId: " + cId);
        }
        for (OffTimeInfo oti : cachedAdapterList) {
            int cId = oti.getId();
            AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList cId: " + cId);
            if (cId == addMeId) {
                AppLog.logDebug(TAG,
                        "addOrUpdateOffTimeToAdapterList updating off time " + cId);
                oti.copy(addMe);
                AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList oti=" + oti);
                numUpdated++;
                updated = true;
            }
        }


        // Equivalent to !updated, since each match sets both variables.
        boolean shouldAddToList = (numUpdated <= 0);
        boolean addedToList = false;
        if (shouldAddToList) {
            AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList adding new off time");

            // insert before the first entry with a negative id,
            // else append to end of list

            for (int i = 0; i < cachedAdapterList.size(); i++) {
                OffTimeInfo offtimeInfo = cachedAdapterList.get(i);
                AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList idx: " + i + " offtimeInfo: " + offtimeInfo);
                if (offtimeInfo.getId() < 0) {
                    // when you find first invalid offtime, then update the list and break
                    AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList idx: " + i + " offtimeInfo: " + offtimeInfo);
                    AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList size before: " + cachedAdapterList.size());
                    // Returns the same list object as cachedAdapterList, so the size logged after
                    // reflects the insert. The break stops the index loop right after the list
                    // changes.
                    getCachedAdapterOffTimeList().add(i, addMe);
                    AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList size after: " + cachedAdapterList.size());
                    addedToList = true;
                    break;
                } else {
                    continue;
                }
            }

            if (!addedToList) {
                AppLog.logDebug(TAG, "no existing offtimes for other users, adding to end of the list");
                AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList size before: " + cachedAdapterList.size());
                cachedAdapterList.add(addMe);
                AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList size after: " + cachedAdapterList.size());
            }


        }
        for (OffTimeInfo ofi : cachedAdapterList) {
            int cId = ofi.getId();
            AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList END cId: " + cId);
        }
        AppLog.logDebug(TAG, "addOrUpdateOffTimeToAdapterList END addMe=" + addMe + " added? " + addedToList);
        return updated;
    }

    /**
     * Returns whether the cached api warning reports an api incompatibility
     */
    public boolean apiIncompatibilityExists() {
        // Compares ignoring case against one fixed phrase; any other warning text, including the
        // empty default, gives false.
        boolean retval = getApiWarning().equalsIgnoreCase("api incompatibility detected") ? true : false;
        AppLog.logDebug(TAG, "apiIncompatibilityExists: " + retval);
        return retval;
    }

    /**
     * Returns true, meaning the name is free, for a null or empty list or a null off. The
     * candidate and cached names both lose all spaces before an exact,
     * case-sensitive compare. An entry with off's own id is the off time being edited and does not
     * count.
     */
    public boolean checkOffTimeNameAvailableInAdapterList(OffTimeInfo off) {
        List<OffTimeInfo> currList = getCachedAdapterOffTimeList();
        if (currList == null) {
            return true;
        }
        if (currList.isEmpty()) {
            return true;
        }
        if (off == null) {
            return true;
        }
        int currId = off.getId();
        // off must have a non-null name. Trimming and then removing every space makes "Bed Time"
        // and " Bed  Time" collide, but "bedtime" does not, because the compare is case-sensitive.
        String name = off.getName().trim().replace(" ", "");
        for (OffTimeInfo o : currList) {
            int cid = o.getId();
            // These four ids are treated as special entries and never count as name clashes.
            if ((cid == -234) || (cid == -123) ||
                    (cid == -345) || (cid == -678)) {
                // skip hard-coded special values
                continue;
            }
            String currName = o.getName();
            if (currName == null) continue;

            if (name.equals(currName.trim().replace(" ", ""))) {
                // A match on off's own id is the entry being renamed to its current name.
                if (currId == cid) {
                    // name unchanged
                    continue;
                }
                AppLog.logDebug(TAG, "Found off time with name " +  name);
                return false;
            }
        }
        AppLog.logDebug(TAG, "Could not find off time with name " +  name);
        return true;
    }

    /**
     * Removes only the bitmap-cache entry for the profile's pid; the profile's own photo fields
     * are untouched.
     */
    public void clearCachedPhotoForProfile(CircleProfile profile) {
        if (profile == null) {
            AppLog.logWarning(TAG, "Tried to clear cache for null profile");
            return;
        }

        String pid = profile.getPid();
        getBitmapCache().remove(pid);
        AppLog.logDebug(TAG, "Cleared sRBDCache and sBitmapCache for pid " + pid);
    }

    public void clearOUICache() {
        getsOUIDeviceIds().clear();
        getOUIDeviceMap().clear();
    }

    public String getApiWarning() {

        // Stores the empty string back into the field, so later calls return the same object.
        if (sApiWarning == null) {
            sApiWarning = "";
        }
        return sApiWarning;
    }

    /**
     * Averages device counts over managed profiles that are not the home profile. Each such
     * profile counts even if it has no devices or a null device list. Example: devices 2, 0 and 1
     * give 3/3 = 1.0. Returns 0.0 when no such profile exists.
     */
    public float getAvgDeviceCountPerProfile() {

        if (sProfileCache == null) {
            AppLog.logWarning(TAG, "getAvgOffTimeCount null profile cache");
            return 0.0f;
        }

        float avg = 0.0f;
        int deviceCount = 0;
        int numUsersWithOffTimes = 0;
        for (CircleProfile circleProfile : sProfileCache) {
            if (circleProfile.isUnmanagedProfile()) {
                AppLog.logWarning(TAG, "getUserProfileCount skip unmanaged");
                continue;
            }
            if (circleProfile.isHomeProfile()) {
                AppLog.logWarning(TAG, "getUserProfileCount skip home");
                continue;
            }
            numUsersWithOffTimes++;
            List<DeviceInfo> deviceList = circleProfile.getDeviceList();
            if (deviceList != null) {
                deviceCount += deviceList.size();
            }
        }

        if (numUsersWithOffTimes > 0) {
            avg = (float) CircleUtils.safeDivide(deviceCount, numUsersWithOffTimes);
        }
        AppLog.logDebug(TAG, "getAvgDeviceCountPerProfile= " + avg +
                ", devices=" + deviceCount + "/" + numUsersWithOffTimes);
        return avg;
    }

    /**
     * Counts category and platform entries whose value is "Off", ignoring case. The average covers
     * only profiles with at least one such entry; home profiles are included. Example: profiles
     * with 3, 1 and 0 give 4/2 = 2.0.
     */
    public float getAvgFilterCount() {

        if (sProfileCache == null) {
            AppLog.logWarning(TAG, "getAvgFilterCount null profile cache");
            return 0.0f;
        }

        int count = 0;
        int numUsersWithFilters = 0;
        for (CircleProfile circleProfile : sProfileCache) {
            if (circleProfile.isUnmanagedProfile()) {
                continue;
            }
            int numFilters = 0;
            Map<String, String> categoryMap = circleProfile.getCategoryStateMap();
            Set<String> filterKeys = categoryMap.keySet();
            for (String filterKey : filterKeys) {
                if ("Off".equalsIgnoreCase(categoryMap.get(filterKey))) {
                    numFilters++;
                }
            }

            Map<String, String> platformMap = circleProfile.getPlatformStateMap();
            Set<String> platformKeys = platformMap.keySet();
            for (String platform : platformKeys) {
                if ("Off".equalsIgnoreCase(platformMap.get(platform))) {
                    numFilters++;
                }
            }

            if (numFilters > 0) {
                numUsersWithFilters++;
                count += numFilters;
            }
        }

        // The divisor is zero when no profile has a filter; the result then depends on
        // CircleUtils.safeDivide.
        float avg = (float) CircleUtils.safeDivide(count, numUsersWithFilters);
        AppLog.logDebug(TAG, "getAvgFilterCount " + avg);
        return avg;
    }

    /**
     * The average covers only profiles with at least one off time. Example: 4, 2 and 0 off times
     * give 6/2 = 3.0.
     */
    public float getAvgOffTimeCount() {
        if (sProfileCache == null) {
            AppLog.logWarning(TAG, "getAvgOffTimeCount null profile cache");
            return 0.0f;
        }

        int total = 0;
        int usersWithOffTimes = 0;
        for (CircleProfile circleProfile : sProfileCache) {
            if (circleProfile.isUnmanagedProfile()) {
                continue;
            }
            int count = circleProfile.getOffTimeList().size();
            if (count > 0) {
                total += count;
                usersWithOffTimes++;
            }
        }

        float avg = (float) CircleUtils.safeDivide(total, usersWithOffTimes);
        AppLog.logDebug(TAG, "getAvgOffTimeCount " + avg);
        return avg;
    }

    /**
     * Counts only weekday limits with a positive number of minutes, then averages over the
     * profiles that have at least one.
     */
    public float getAvgTimeLimitCount() {

        if (sProfileCache == null) {
            AppLog.logWarning(TAG, "getAvgTimeLimitCount null profile cache");
            return 0.0f;
        }

        int total = 0;
        int usersWithTimeLimits = 0;
        for (CircleProfile circleProfile : sProfileCache) {
            if (circleProfile.isUnmanagedProfile()) {
                continue;
            }
            int count = 0;
            List<TimeLimitInfo> timeLimitsList = circleProfile.getTimeLimitsList();
            for (TimeLimitInfo timeLimit : timeLimitsList) {
                int minsInt = timeLimit.getTimeLimitMinutesInt();
                if (minsInt <= 0) {
                    // Disabled for Day
                    continue;
                }
                if (!timeLimit.isWeekday()) {
                    continue;
                }
                count++;
            }

            if (count > 0) {
                total += count;
                usersWithTimeLimits++;
            }
        }

        float avg = (float) CircleUtils.safeDivide(total, usersWithTimeLimits);
        AppLog.logDebug(TAG, "getAvgTimeLimitCount " + avg);
        return avg;
    }

    /**
     * Per profile, only the first limit whose id is "T" (ignoring case) is read. If its minutes
     * are 0 or less, the profile is left out of both sums. Example: 120 and 60 minutes average to
     * 90.0, and a third profile at 0 does not lower it.
     */
    public float getAvgTotalTimeLimit() {

        if (sProfileCache == null) {
            AppLog.logWarning(TAG, "getAvgTotalTimeLimit null profile cache");
            return 0.0f;
        }

        int total = 0;
        int usersWithTimeLimits = 0;
        for (CircleProfile deviceProfile : sProfileCache) {
            if (deviceProfile.isUnmanagedProfile()) {
                continue;
            }
            List<TimeLimitInfo> timeLimitsList = deviceProfile.getTimeLimitsList();
            for (TimeLimitInfo timeLimit : timeLimitsList) {
                if (!"T".equalsIgnoreCase(timeLimit.getTimeLimitId())) {
                    continue;
                }

                int minsInt = timeLimit.getTimeLimitMinutesInt();
                if (minsInt <= 0) {
                    // disabled for day(weekday or weekend)
                    break;
                }

                usersWithTimeLimits++;
                total += minsInt;
                break;
            }

        }

        float avg = (float) CircleUtils.safeDivide(total, usersWithTimeLimits);
        AppLog.logDebug(TAG, "getAvgTotalTimeLimit " + avg);
        return avg;
    }

    public int[] getBedTimeCounts() {
        // Index 0 counts managed profiles with a weekday bedtime and index 1 those with a weekend
        // bedtime.
        int[] ret = new int[]{0, 0};
        if (sProfileCache == null) {
            AppLog.logWarning(TAG, "getBedTimeCounts null profile cache");
            return ret;
        }

        for (CircleProfile circleProfile : sProfileCache) {
            if (circleProfile.isUnmanagedProfile()) {
                continue;
            }

            ret[0] += circleProfile.getBedTimeInfoWeekday() == null ? 0 : 1;
            ret[1] += circleProfile.getBedTimeInfoWeekend() == null ? 0 : 1;
        }

        return ret;
    }

    public HashMap<String, Bitmap> getBitmapCache() {
        // The field is transient and therefore null after deserialization, so it is recreated on
        // first use.
        if (photoBitmapCache == null) {
            photoBitmapCache = new HashMap<>();
        }
        return photoBitmapCache;
    }

    /**
     * Returns the offtime list used by the adapter to display all user's offtimes
     */
    public List<OffTimeInfo> getCachedAdapterOffTimeList() {
        // May be null after deserialization; recreating it here lets every adapter-list method
        // skip its own null check.
        if (sAdapterOffTimesList == null) {
            sAdapterOffTimesList = new ArrayList<>();
        }

        return sAdapterOffTimesList;
    }

    public BedTimeInfo getCachedBedTimeInfoWeekday() {
        return sBedTimeInfoWeekdayCache;
    }

    public BedTimeInfo getCachedBedTimeInfoWeekend() {
        return sBedTimeInfoWeekendCache;
    }

    public List<CategoryInfo> getCachedCategories() {
        return sCategoryCache;
    }

    /**
     * Returns the first cached category whose id, as a string, equals categoryId and whose name is
     * set. An entry with a null name is logged and skipped, and the scan continues.
     */
    public CategoryInfo getCachedCategory(String categoryId) {
        if (categoryId == null) {
            AppLog.logWarning(TAG, "getCachedCategory Tried to get cached category with null id");
            return null;
        }

        // Rejects non-numeric ids before scanning. A numeric id still has to match
        // String.valueOf(getId()) exactly, so "007" parses but never matches id 7.
        try {
            // only numeric category ids are cached
            Integer.parseInt(categoryId);
        } catch (NumberFormatException nfe) {
            AppLog.logError(TAG, "getCachedCategory Tried to get cached category, invalid id " + categoryId);
            return null;
        }

        for (int idx = 0; idx < sCategoryCache.size(); idx++) {

            if (sCategoryCache.get(idx) == null) continue;

            if (categoryId.equals(String.valueOf(sCategoryCache.get(idx).getId()))) {
                if (sCategoryCache.get(idx).getName() != null) {
                    AppLog.logError(TAG, "getCachedCategory Category cache hit for id " + categoryId +
                            " found name=" + sCategoryCache.get(idx).getName() + ".");
                    return sCategoryCache.get(idx);
                } else {
                    Throwable t = new Exception();
                    AppLog.logWarningWithThrowable(TAG, "getCachedCategory Category cache hit for id " +
                            categoryId + " null name", t);
                }
            }
        }

        AppLog.logError(TAG, "getCachedCategory Category not allocated for id " + categoryId);
        return null;
    }

    /**
     * First connection whose service id matches ignoring case; a null serviceId short-circuits to
     * null.
     */
    public ConnectionInfo getCachedConnection(String serviceId) {
        if (serviceId == null) return null;

        if (getCachedConnections() == null) return null;
        for (ConnectionInfo info : getCachedConnections()) {
            if (serviceId.equalsIgnoreCase(info.getServiceId())) {
                AppLog.logDebug(TAG, "getCachedConnection found serviceId: " + serviceId);
                return info;
            }
        }

        return null;
    }

    public List<ConnectionInfo> getCachedConnections() {
        return sConnectionsCache;
    }

    /**
     * Tries the uid as given and then a reformatted copy. A null uid returns null before any
     * lookup, because findDeviceByUid needs a non-null receiver.
     */
    public DeviceInfo getCachedDevice(String uid) {
        AppLog.logDebug(TAG, "getCachedDevice uid=" + uid);
        if (uid == null) return null;

        DeviceInfo dinfo = findDeviceByUid(uid);
        if (dinfo != null) {
            return dinfo;
        }

        // retry with the uid formatted as a colon-separated device id
        if (!uid.contains(":") && (uid.length() == 12)) {
            String formattedUid = CircleUtils.formatDeviceId(uid);
            dinfo = findDeviceByUid(formattedUid);
            if (dinfo != null) {
                return dinfo;
            }
        }

        AppLog.logWarning(TAG, "getCachedDevice return null");
        return null;
    }

    public int getCachedDeviceCount() {
        // Goes through getCachedDevices, so a null device list is created rather than throwing.
        return getCachedDevices().size();
    }

    /**
     * Returns the live list, so callers that modify it change the cache.
     */
    public List<DeviceInfo> getCachedDevices() {
        if (sDeviceCache == null) {
            AppLog.logDebug(TAG, "getCachedDevices constructing sDeviceCache, was null");
            sDeviceCache = new ArrayList<>();
        }
        return sDeviceCache;
    }

    public LocationInfo getCachedLocation(String deviceId) {
        if (sDeviceLocationCache == null) {
            sDeviceLocationCache = new HashMap<>();
        }
        return sDeviceLocationCache.get(deviceId);
    }

    public Map<Integer, List<OffTimeRewardInfo>> getCachedOffTimeRewardsMap() {
        return sOffTimeRewardsMapCache;
    }

    public OverallCircleStatus getCachedOverallStatus() {
        return sOverallStatusCache;
    }

    /**
     * Null both for an unknown pid and for a pid stored with a null bitmap, which removeProfile
     * does.
     */
    public Bitmap getCachedPhotoBitmap(String pid) {
        return getBitmapCache().get(pid);
    }

    /**
     * Delegates to the creating variant, so an unknown numeric pid adds a new profile to the
     * cache.
     */
    public CircleProfile getCachedProfile(int pid) {
        return getCachedProfile(String.valueOf(pid));
    }

    /**
     * Unlike getCachedProfile, this never creates a profile and ignores mLastDeletedPid. The pid
     * comparison is case-sensitive.
     */
    public CircleProfile getCachedProfileByPid(String pid) {
        if (pid == null) {
            return null;
        }

        for (CircleProfile profile : sProfileCache) {
            if (pid.equals(profile.getPid())) {
                return profile;
            }
        }

        AppLog.logWarning(TAG, "getCachedProfileByPid unknown pid " + pid);
        return null;
    }

    public int getCachedProfileCount() {
        // Counts every cached profile, including unmanaged and home ones.
        int count = sProfileCache.size();
        AppLog.logDebug(TAG, "getCachedProfileCount count=" + count);
        return count;
    }

    /**
     * Returns a list of all devices in the circle
     */
    public List<DeviceInfo> getCachedProfileDevices() {

        // Builds a new list, but the DeviceInfo objects are the profiles' own. A device listed
        // under two profiles appears twice.
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

        if (sProfileCache != null) {
            for (CircleProfile p : sProfileCache) {
                devices.addAll(p.getDeviceList());
            }
        }
        return devices;
    }

    public List<CircleProfile> getCachedProfiles() {
        if (sProfileCache == null) {
            sProfileCache = new ArrayList<>();
        }
        return sProfileCache;
    }

    public Map<String, List<TimeLimitRewardInfo>> getCachedTimeLimitRewardsMap() {
        return sTimeLimitRewardsMapCache;
    }

    /**
     * key must be non-null and at least two characters long for the retry. Example: a miss on
     * "\"Net\"" is retried as "Net".
     */
    public Integer getCachedWifiSignalStrength(String key) {
        Integer ret = sWifiSignalStrengthCache.get(key);
        if (ret == null) {
            // retry without the first and last character (e.g. surrounding quotes)
            ret = sWifiSignalStrengthCache.get(key.substring(1, key.length() - 1));
        }
        AppLog.logDebug(TAG, "getCachedWifiSignalStrength " + key + "=" + ret);
        return ret;
    }

    public HashMap<String, Integer> getCachedWifiSignalStrengthMap() {
        return sWifiSignalStrengthCache;
    }

    public int getCircleGoDeviceCount() {
        if (sDeviceCache == null) {
            AppLog.logWarning(TAG, "getCircleGoDeviceCount null device cache");
            return 0;
        }

        int count = 0;
        for (DeviceInfo dinfo : sDeviceCache) {
            if (dinfo.getIsGo()) {
                count++;
            }
        }

        AppLog.logDebug(TAG, "getCircleGoDeviceCount " + count);
        return count;

    }

    /**
     * Recreated if null after deserialization; callers receive the live list.
     */
    public List<String> getCreatedProfilePids() {
        if (sCreatedProfilePIDCache == null) {
            sCreatedProfilePIDCache = new ArrayList<>();
        }
        return sCreatedProfilePIDCache;
    }

    /**
     * The profile with pid "1" is the fallback owner. Fetching it through getCachedProfile creates
     * it, named "Unmanaged", if it is missing, and gives null when "1" is the last deleted pid.
     * The first profile holding a device with the same uid, ignoring case, wins.
     */
    public CircleProfile getDeviceOwner(DeviceInfo device) {

        CircleProfile unassignedProfile = getCachedProfile("1");
        List<CircleProfile> profiles = getCachedProfiles();

        if (device == null) {
            AppLog.logWarning(TAG, "getDeviceOwner null device");
            return unassignedProfile;
        }

        // compare UIDs (mac)
        String deviceUID = device.getUid();
        if (deviceUID == null) {
            AppLog.logWarning(TAG, "getDeviceOwner Device has null UID");
            return unassignedProfile;
        }

        // Picks up the pid "1" profile from the list as it goes, so the fallback is the cached
        // object.
        for (CircleProfile profile : profiles) {
            if ("1".equals(profile.getPid())) {
                unassignedProfile = profile;
            }

            List<DeviceInfo> deviceList = profile.getDeviceList();
            if (deviceList == null) {
                continue;
            }

            for (DeviceInfo dinfo : deviceList) {
                if (dinfo == null || !deviceUID.equalsIgnoreCase(dinfo.getUid())) {
                    continue;
                }

                return profile;
            }
        }

        return unassignedProfile;
    }

    public DeviceInfo getDeviceToRestore() {
        return mDeviceToRestore;
    }

    /**
     * Returns null for an unknown name. It reads the field directly, so a null map is not
     * recreated here.
     */
    public FeatureInfo getFeatureByName(String featureName) {
        if (sFeatureConfigCache.containsKey(featureName)) {
            return sFeatureConfigCache.get(featureName);
        } else {
            return null;
        }
    }

    public GoDeviceInfo getGoDeviceInfo(String uid) {

        if (sGoDeviceCache == null) {
            sGoDeviceCache = new HashMap<>();
        }

        // Same normalization as updateGoDeviceInfo, so differently formatted forms of one MAC find
        // the same entry.
        String mac = CircleUtils.normalizeMacAddress(uid).toLowerCase();
        return sGoDeviceCache.get(mac);
    }

    public List<HWInfo> getHWCache() {
        if (sHWCache == null) {
            sHWCache = new ArrayList<HWInfo>();
        }
        return sHWCache;
    }

    public int getHWCount() {
        return getHWCache().size();
    }

    public HWInfo getHWInfo(String guid) {
        // Returns the first hardware entry whose CUUID matches ignoring case; guid must be
        // non-null.
        for (HWInfo hinfo : getHWCache()) {
            if (guid.equalsIgnoreCase(hinfo.getCUUID())) {
                return hinfo;
            }
        }

        return null;
    }

    public HWInfo getHwInfo() {
        List<HWInfo> hwList = getHWCache();
        if ((hwList == null) || (hwList.size() == 0)) {
            return null;
        }

        // Returns the first hardware entry; the list's order decides which one that is.
        return hwList.get(0);
    }

    /**
     * defaultValue is returned only when the key is absent. Every call logs each map entry before
     * the lookup.
     */
    public boolean getIsFeatureEnabled(String featureName, boolean defaultValue) {
        boolean retVal = defaultValue;
        if (sFeatureConfigCache == null) {
            AppLog.logError(TAG, "getIsFeatureEnabled sFeatureConfigCache null, create new one");
            sFeatureConfigCache = new HashMap<>();
        }
        for (HashMap.Entry entry : sFeatureConfigCache.entrySet()) {
            FeatureInfo fobj = sFeatureConfigCache.get(entry.getKey());
            AppLog.logError(TAG, "getIsFeatureEnabled map " + entry.getKey() + ","
                    + fobj.getName());
        }

        if (sFeatureConfigCache.isEmpty()) {
            AppLog.logError(TAG, "getIsFeatureEnabled sFeatureConfigCache empty");
        }

        if (sFeatureConfigCache.containsKey(featureName)) {
            FeatureInfo fobj = sFeatureConfigCache.get(featureName);
            retVal = fobj.getIsEnabled();
            AppLog.logError(TAG, String.format("getIsFeatureEnabled containsKey key=%s, defaultValue=%b, isEnabled=%b",
                    featureName, defaultValue, retVal));
        } else {
            AppLog.logError(TAG, String.format("getIsFeatureEnabled doesn't contain key key=%s, defaultValue=%b",
                    featureName, defaultValue));
        }
        return retVal;
    }

    /**
     * Returns a handle to the listview cache
     */
    public HashMap<Integer, View> getListViewCache() {
        if (listViewCache == null) {
            listViewCache = new HashMap<>();
        }
        return listViewCache;
    }

    /**
     * Collects the editable profile's weekday and weekend bedtimes together with every adapter off
     * time, sorts them by id and returns the largest id plus one, never below 0. Example: ids
     * -123, 2 and 5 give 6, and a single id -345 gives 0. Returns 0 when nothing is collected.
     */
    public int getNextOffTimeId(Context context) {
        // iterate through off time ids and return next valid id
        List<BedTimeInfo> offtimePids = new ArrayList<>();
        // getEditableInstance must return a profile here, because its bedtimes are read without a
        // null check.
        CircleProfile unmanaged = CircleProfile.getEditableInstance(context);
        BedTimeInfo bti = unmanaged.getBedTimeInfoWeekday();
        BedTimeInfo bte = unmanaged.getBedTimeInfoWeekend();
        if (bti != null) {
            offtimePids.add(bti);
        }
        if (bte != null) {
            offtimePids.add(bte);
        }

        List<OffTimeInfo> otiList = getCachedAdapterOffTimeList();
        // The adapter entries join a List<BedTimeInfo>, so OffTimeInfo is a BedTimeInfo subtype
        // and shares its getId.
        offtimePids.addAll(otiList);

        if (offtimePids.isEmpty()) {
            return 0;
        }
        Collections.sort(offtimePids, (lhs, rhs) -> {
            return lhs.getId() - rhs.getId();
        });

        int maxOfftimePid = offtimePids.get(offtimePids.size() - 1).getId();
        int defaultPid = Math.max(maxOfftimePid + 1, 0);
        return defaultPid;
    }

    public HashMap<String, String> getOUIDeviceMap() {
        if (ouiDeviceMap == null) {
            ouiDeviceMap = new HashMap<>();
        }
        return ouiDeviceMap;
    }

    /**
     * Gets the offtimeinfo object with the given id from the adapter list
     */
    public OffTimeInfo getOffTimeByIdFromAdapterList(int id) {

        // Returns the first entry with that id, or null when none matches.
        List<OffTimeInfo> currList = getCachedAdapterOffTimeList();

        if (currList == null)
            return null;
        if (currList.isEmpty())
            return null;

        for (OffTimeInfo o : currList) {
            if (o.getId() == id) {
                AppLog.logDebug(TAG, "Found off time with id " + id);
                return o;
            }
        }
        AppLog.logDebug(TAG, "Could not find off time with id " + id);
        return null;
    }

    /**
     * Returns the id of the first other adapter entry whose time intersects off, skipping the
     * special ids. Without an overlap it returns getNextOffTimeId, which is above every adapter id
     * and so never equals an existing entry's id. A null off goes straight to the next id.
     */
    public int getOverlappingOffTimeIdFromAdapterList(OffTimeInfo off, Context context) {
        AppLog.logDebug(TAG, "getOverlappingOffTimeIdFromAdapterList");

        if (off == null) {
            AppLog.logDebug(TAG, "getOverlappingOffTimeIdFromAdapterList 0");
            return getNextOffTimeId(context);
        }

        for (OffTimeInfo o : getCachedAdapterOffTimeList()) {
            int cid = o.getId();
            if ((cid == -234) || (cid == -123) ||
                    (cid == -345) || (cid == -678)) {
                // skip hard-coded special values
                continue;
            }

            boolean retval = off.intersects(o);
            if (!retval) {
                continue;
            }
            if (o.getId() == off.getId()) {
                // same off time
                continue;
            }
            AppLog.logDebug(TAG, "getOverlappingOffTimeIdFromAdapterList retval: " + o.getId());
            return o.getId();
        }
        return getNextOffTimeId(context);
    }

    public CircleProfile getProfileToRestore() {
        return mProfileToRestore;
    }

    /**
     * Iterates over cached profile timeLimitsList and returns the total count
     * of the weekday/weekend timeLimit depending on dayType
     *
     * @return int - sum of the type timeLimit for all users
     */
    public int getTimeLimitCountForDayType(DayType dayType) {

        // Counts limit entries, not profiles. Any dayType other than WEEKDAY counts the
        // non-weekday limits, and only limits with positive minutes count.
        if (sProfileCache == null) {
            AppLog.logWarning(TAG, "getAvgTimeLimitCount null profile cache");
            return 0;
        }
        int sum = 0;

        boolean countWeekday = (dayType == DayType.WEEKDAY);
        for (CircleProfile circleProfile : sProfileCache) {
            if (circleProfile.isUnmanagedProfile()) {
                continue;
            }

            List<TimeLimitInfo> timeLimitsList = circleProfile.getTimeLimitsList();

            for (TimeLimitInfo limit : timeLimitsList) {
                int minsInt = limit.getTimeLimitMinutesInt();
                if (minsInt <= 0) {
                    continue;
                }

                if (countWeekday && !limit.isWeekday()) {
                    continue;
                }

                if (!countWeekday && limit.isWeekday()) {
                    continue;
                }
                sum++;
            }
        }

        return sum;
    }

    public int getTotalOffTimeCount() {

        if (sProfileCache == null) {
            AppLog.logWarning(TAG, "getTotalOffTimeCount null profile cache");
            return 0;
        }

        // Sums the off-time list sizes of managed profiles; the count > 0 guard does not change
        // the sum.
        int total = 0;
        for (CircleProfile circleProfile : sProfileCache) {
            if (circleProfile.isUnmanagedProfile()) {
                continue;
            }
            int count = circleProfile.getOffTimeList().size();
            if (count > 0) {
                total += count;
            }
        }

        AppLog.logDebug(TAG, "getTotalOffTimeCount " + total);
        return total;
    }

    /**
     * Counts managed profiles that are not the home profile, the same set
     * getAvgDeviceCountPerProfile divides by.
     */
    public int getUserProfileCount() {

        if (sProfileCache == null) {
            AppLog.logWarning(TAG, "getUserProfileCount null profile cache");
            return 0;
        }

        int total = 0;
        for (CircleProfile circleProfile : sProfileCache) {
            if (circleProfile.isUnmanagedProfile()) {
                AppLog.logWarning(TAG, "getUserProfileCount skip unmanaged");
                continue;
            }
            if (circleProfile.isHomeProfile()) {
                AppLog.logWarning(TAG, "getUserProfileCount skip home");
                continue;
            }

            total++;
        }

        AppLog.logDebug(TAG, "getUserProfileCount " + total);
        return total;
    }

    /**
     * Iterates over cached profile timeLimitsList and returns the total count
     * of the weekday timeLimit
     *
     * @return total count of the weekday timeLimit for all users
     */
    public int getWeekdayTimeLimitCount() {
        return getTimeLimitCountForDayType(DayType.WEEKDAY);
    }

    /**
     * Iterates over cached profile timeLimitsList and returns the total count
     * of the weekend timeLimit
     *
     * @return total count of the weekend timeLimit for all users
     */
    public int getWeekendTimeLimitCount() {
        return getTimeLimitCountForDayType(DayType.WEEKEND);
    }

    public HashSet<String> getsOUIDeviceIds() {
        // Transient, so it is recreated after deserialization and starts empty until addOUIDevice
        // fills it.
        if (ouiDeviceIds == null) {
            ouiDeviceIds = new HashSet<>();
        }
        return ouiDeviceIds;
    }

    public boolean hasHardware() {
        return getHWCount() > 0;
    }

    public boolean hasPausedDevice() {
        // Reads sDeviceCache directly, without the null guard that getCachedDevices applies.
        for (DeviceInfo device : sDeviceCache) {
            if (device.isPaused()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists that exist are cleared in place, so references already handed out see them empty.
     * Hardware, connections, locations, feature config, firmware versions, adapter off times, OUI
     * data and the restore targets are left as they are.
     */
    public void invalidateAllCaches(Context context) {
        AppLog.logWarning(TAG, "invalidateAllCaches");
        synchronized (CACHE_LOCK) {
            sBlobCache = null;
            if (sCategoryCache != null) {
                sCategoryCache.clear();
            } else {
                sCategoryCache = new ArrayList<CategoryInfo>();
            }
            if (sDeviceCache != null) {
                sDeviceCache.clear();
            } else {
                sDeviceCache = new ArrayList<DeviceInfo>();
            }
            if (sGoDeviceCache != null) {
                sGoDeviceCache.clear();
            } else {
                sGoDeviceCache = new HashMap<String, GoDeviceInfo>();
            }
            mLastDeletedPid = null;
            sOverallStatusCache = new OverallCircleStatus();
            if (sProfileCache != null) {
                sProfileCache.clear();
            } else {
                sProfileCache = new ArrayList<CircleProfile>();
            }
            sBedTimeInfoWeekdayCache = null;
            sBedTimeInfoWeekendCache = null;
            sApiWarning = null;

            if (sOffTimesList != null) {
                sOffTimesList.clear();
            } else {
                sOffTimesList = new ArrayList<>();
            }

            if (sTimeLimitRewardsMapCache != null) {
                sTimeLimitRewardsMapCache.clear();
            } else {
                sTimeLimitRewardsMapCache = new HashMap<>();
            }

            if (sOffTimeRewardsMapCache != null) {
                sOffTimeRewardsMapCache.clear();
            } else {
                sOffTimeRewardsMapCache = new HashMap<>();
            }

            if (sCreatedProfilePIDCache != null) {
                sCreatedProfilePIDCache.clear();
            } else {
                sCreatedProfilePIDCache = new ArrayList<>();
            }

            if (sAdminAccountInfo != null) {
                sAdminAccountInfo.invalidate();
            }
            // invalidatePhotoCache clears the same map again. CACHE_LOCK is a plain Java monitor
            // and can be re-entered by the thread already holding it, so the nested synchronized
            // block does not block.
            getBitmapCache().clear();
            invalidatePhotoCache();
            invalidateWifiSignalStrengthCache();

            // The emptied state is written and the file is then deleted, so unless the delete
            // fails no cache file remains once this returns.
            saveInstanceToFile(context);
            deleteCacheFile(context);
        }
    }

    /**
     * Clears the cached categories without a full cache invalidation
     */
    public void invalidateCategoryCache() {
        // Runs without CACHE_LOCK and expects sCategoryCache to be non-null.
        sCategoryCache.clear();
    }

    public void invalidateFwVersionMapCache() {
        // Sets fixed entries for these three keys instead of removing them.
        sFWVersionMapCache.put("updater_ver", "0.0");
        sFWVersionMapCache.put("firmware_ver", "3.10.0.2");
        sFWVersionMapCache.put("database_ver", "1.10");
    }

    /**
     * Invalidates the photo cache
     */
    public void invalidatePhotoCache() {
        synchronized (CACHE_LOCK) {
            getBitmapCache().clear();
        }
    }

    /**
     * Clears the photo bytes, the bitmap and the cache entry of each profile with a pid above 1,
     * which leaves the pid "1" profile's own fields alone. The final call then empties the whole
     * bitmap cache anyway.
     */
    public void invalidateRestoredPhotos() {
        List<CircleProfile> cachedProfiles = getCachedProfiles();
        AppLog.logDebug(TAG, "invalidateRestoredPhotos cachedProfiles.size=" + cachedProfiles.size());
        for (CircleProfile cp : cachedProfiles) {
            if (cp.getPidAsInt() > 1) {
                cp.setPhotoData(null);
                cp.setPhotoBitmap(null);
                clearCachedPhotoForProfile(cp);
                AppLog.logDebug(TAG, "invalidateRestoredPhotos cleared cached for pid=" + cp.getPid());
            }
        }

        CacheMediator.getInstance().invalidatePhotoCache();
    }

    public void invalidateWifiSignalStrengthCache() {
        if (sWifiSignalStrengthCache == null) {
            sWifiSignalStrengthCache = new HashMap<>();
        } else {
            sWifiSignalStrengthCache.clear();
        }
    }

    /**
     * Exact, case-sensitive uid match with no reformatting, unlike getCachedDevice.
     */
    public boolean isCachedDevice(String uid) {
        if (uid == null) return false;

        for (DeviceInfo device : sDeviceCache) {
            if (uid.equals(device.getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive pid match, and no profile is created.
     */
    public boolean isCachedProfile(String pid) {
        if (pid == null) return false;

        for (CircleProfile profile : sProfileCache) {
            if (pid.equals(profile.getPid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The six-character minimum is checked before colons are removed. The key is the first six
     * remaining characters uppercased, so "a4:5e:60:11" looks up "A45E60".
     */
    public boolean isOUIDevice(String id) {
        if ((id == null) || (id.length() < 6)) {
            return false;
        }
        String id2 = id.replace(":", "");
        if (id2.length() > 6) {
            id2 = id2.substring(0, 6);
        }
        id2 = id2.toUpperCase(Locale.ENGLISH);
        HashMap<String, String> m = getOUIDeviceMap();
        String oem = m.get(id2);
        AppLog.logDebug(TAG, String.format("isOUIDevice oem for %s is %s", id2, oem));
        HashSet<String> hs = getsOUIDeviceIds();
        boolean exists = hs.contains(id2);
        AppLog.logDebug(TAG, String.format("isOUIDevice %s ? %b", id2, exists));
        return exists;
    }

    public boolean isServiceIdConnected(String serviceId) {
        return (getCachedConnection(serviceId) != null);
    }

    /**
     * pid must be non-null once a connection exists, because it is the receiver of
     * equalsIgnoreCase; the match ignores case.
     */
    public boolean isUserConnected(String serviceId, String pid) {
        AppLog.logDebug(TAG, "isUserConnected serviceId: " + serviceId + ", pid: " + pid);
        ConnectionInfo cinfo = getCachedConnection(serviceId);
        if (cinfo == null) {
            return false;
        }

        boolean retval = false;
        for (String connectedPid : cinfo.getConnectedPids()) {
            AppLog.logDebug(TAG, "isUserConnected connectedPid:" + connectedPid);
            if (pid.equalsIgnoreCase(connectedPid)) {
                AppLog.logDebug(TAG, "isUserConnected true for: " + pid);
                retval = true;
                break;
            } else {
                continue;
            }
        }
        AppLog.logDebug(TAG, "isUserConnected retval: " + retval);
        return retval;
    }

    /**
     * A valid cache has a created profile or a valid admin account.
     */
    public boolean isValid() {

        boolean profileCached = profileCreated();
        if (!profileCached) {
            if ((sAdminAccountInfo != null) && sAdminAccountInfo.isValid()) {
                return true;
            }
        }

        return profileCached;
    }
    /**
     * Called by Java serialization in place of the default read. Field initializers do not run for
     * a deserialized object, so fields are still null before defaultReadObject, and the transient
     * ones stay null afterwards. On any failure, invalidateAllCaches rebuilds the lists, saves and
     * deletes the file through the application context, and the size log after it then has a
     * non-null list.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        AppLog.logDebug(TAG, "readObject before default read sProfileCache=" + sProfileCache);
        try {
            in.defaultReadObject();
        } catch (Exception e) {
            // Catch-all for any exception during deserialization
            // end gracefully, cache is invalid, proceed with new login
            AppLog.logWarningWithThrowable(TAG, "", e);
            invalidateAllCaches(CircleHomeApplication.appContext);
        }
        AppLog.logDebug(TAG, "readObject after default read sProfileCache.size()=" + sProfileCache.size());
    }

    /**
     * Returns whether a named profile with a pid of 2 or higher is cached
     *
     * @return boolean
     */
    public boolean profileCreated() {
        // Stops at the first profile with a pid of 2 or more and a non-null name. The pid "1"
        // profile never counts, nor does a profile created by getCachedProfile that was never
        // named.
        boolean b = false;
        List<CircleProfile> profiles = getCachedProfiles();
        if (profiles == null || profiles.size() <= 0) return b;

        for (int idx = 0; idx < profiles.size(); idx++) {
            CircleProfile p = profiles.get(idx);
            b = p.getPidAsInt() >= 2 && p.getName() != null;
            if (b) {
                break;
            }
        }
        return b;
    }

    public boolean profileNameIsTaken(String name) {
        return profileNameIsTaken(name, null);
    }

    /**
     * Keeps only profiles that are neither deleted nor nameless and replaces the field with a new
     * list. Lists obtained earlier from getCachedProfiles keep their old contents. Example: five
     * profiles with one deleted and one unnamed leave three.
     */
    public void removeDeletedProfiles() {
        AppLog.logDebug(TAG, "removeDeletedProfiles START sProfileCache.size=" + sProfileCache.size());
        int delCount = 0;
        int noNameCount = 0;
        List<CircleProfile> newList = new ArrayList<>();
        for (CircleProfile profile : sProfileCache) {
            boolean deleted = profile.isDeleted();
            if(deleted){
                delCount++;
            }

            boolean noName = (profile.getName() == null);
            if(noName){
                noNameCount++;
            }

            if (deleted || noName) {
                continue;
            }
            newList.add(profile);
        }
        sProfileCache = newList;
        AppLog.logDebug(TAG, "removeDeletedProfiles END sProfileCache.size=" + sProfileCache.size());
        AppLog.logDebug(TAG, "removeDeletedProfiles deletedCount="+delCount+" invalidCount="+noNameCount);
    }

    /**
     * The result reflects only the removal from sDeviceCache, which uses equals. When the Go entry
     * for the same uid equals dInfo, it is set to null; the key stays, but getGoDeviceInfo then
     * returns null.
     */
    public boolean removeDevice(DeviceInfo dInfo) {

        boolean result = false;

        result |= sDeviceCache.remove(dInfo);

        DeviceInfo goDeviceInfo = getGoDeviceInfo(dInfo.getUid());
        if (goDeviceInfo != null && goDeviceInfo.equals(dInfo)) {
            updateGoDeviceInfo(dInfo.getUid(), null);
            syncProfilesWithCachedDevices();
        }

        return result;
    }

    public boolean removeHW(String guid) {
        // Removes the first match through the iterator, which avoids
        // ConcurrentModificationException, and then returns at once.
        for (Iterator<HWInfo> hit = getHWCache().iterator(); hit.hasNext(); ) {
            HWInfo hinfo = hit.next();
            if (guid.equalsIgnoreCase(hinfo.getCUUID())) {
                hit.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * removes off time from cached adapter list by offtimeId
     */
    public void removeOffTimeFromAdapterList(int removeMeId) {
        // Removes every entry with that id, not just the first; the second loop only logs what is
        // left.
        List<OffTimeInfo> cachedAdapterList = getCachedAdapterOffTimeList();

        if (cachedAdapterList == null) {
            AppLog.logWarning(TAG, "removeOffTimeFromAdapterList sAdapterOffTimesList NULL");
            return;
        }
        AppLog.logDebug(TAG, "removeOffTimeFromAdapterList size before removing=" + cachedAdapterList.size());
        Iterator<OffTimeInfo> i = cachedAdapterList.iterator();
        AppLog.logDebug(TAG, "removeOffTimeFromAdapterList removeMeId: " + removeMeId);
        while (i.hasNext()) {
            OffTimeInfo oti = i.next();
            int cId = oti.getId();
            AppLog.logDebug(TAG, "removeOffTimeFromAdapterList cId: " + cId);
            if (cId == removeMeId) {
                AppLog.logDebug(TAG,
                        "removeOffTimeFromAdapterList removing off time " + cId);
                i.remove();
            }
        }

        AppLog.logDebug(TAG, "removeOffTimeFromAdapterList size after removing=" + cachedAdapterList.size());
        Iterator<OffTimeInfo> iter = cachedAdapterList.iterator();
        while (iter.hasNext()) {
            OffTimeInfo oti = iter.next();
            AppLog.logDebug(TAG, "removeOffTimeFromAdapterList sAdapterOffTimesList after removing=" + oti.getName() + ", id: " + oti.getId());
        }
    }

    /**
     * Removes the first profile whose pid matches ignoring case and records it in mLastDeletedPid,
     * so getCachedProfile will not recreate it. The photo cache keeps the pid mapped to null. The
     * editable profile is marked deleted and listeners are notified even when no profile matched.
     */
    public boolean removeProfile(Context context, String profileId) {
        boolean result = false;
        if (profileId == null) {
            AppLog.logWarning(TAG, "Attempted to remove profile with null pid");
            return result;
        }

        for (CircleProfile profile : sProfileCache) {
            AppLog.logDebug(TAG, "Loop through profile cache");
            if (profileId.equalsIgnoreCase(profile.getPid())) {
                AppLog.logDebug(TAG, "Removing profile=" + profile.getName());
                mLastDeletedPid = profile.getPid();
                result |= sProfileCache.remove(profile);
                AppLog.logDebug(TAG, "removeProfile removed?=" + result + ", cached profiles size=" + sProfileCache.size());
                // The break is needed because removing from the list during a for-each loop would
                // throw on the next iteration.
                break;
            }
        }
        updatePhotoBitmapCache(profileId, null);
        CircleProfile.getEditableInstance(context).setDeleted(true);

        CircleUtils.notifyCacheUpdated(context);
        return result;

    }

    /**
     * pid is compared with equals, so each cached profile must have a non-null pid. This does not
     * set mLastDeletedPid, so a later getCachedProfile call can recreate the profile.
     */
    public void removeProfileCacheWithPid(String pid) {
        List<CircleProfile> profilesList = getCachedProfiles();
        for (int i = 0; i < profilesList.size(); i++) {
            if (profilesList.get(i).getPid().equals(pid)) {
                profilesList.remove(i);
            }
        }

        List<String> profilePIDList = getCreatedProfilePids();
        for (int i = 0; i < profilePIDList.size(); i++) {
            if (profilePIDList.get(i).equals(pid)) {
                profilePIDList.remove(i);
            }
        }
    }

    /**
     * For each profile with a pid, while the app context exists, the bitmap is built from the
     * stored photo bytes or set to null. The cache entry then takes that bitmap, or keeps the
     * bitmap already cached for that pid.
     */
    public void restorePhotos() {
        AppLog.logDebug(TAG, "restorePhotos creating bitmaps from serialized byte blobs ");
        for (CircleProfile cp : sProfileCache) {
            //restore photo to bitmap
            if (cp.getPid() == null) {
                AppLog.logDebug(TAG, "restorePhotos not creating bitmap - null pid");
                continue;
            } else if (CircleHomeApplication.appContext == null) {
                AppLog.logDebug(TAG, "restorePhotos not creating bitmap, null context");
                continue;
            }

            if (cp.getPhotoData() != null) {
                BitmapFactory.decodeByteArray(cp.getPhotoData(), 0, cp.getPhotoData().length);
                cp.setBitmapFromPhotoData(CircleHomeApplication.appContext, cp.getPhotoData());
            } else {
                cp.setPhotoBitmap(null);
            }

            // prefer the profile's bitmap, otherwise use the one already cached
            Bitmap b = (cp.getPhotoBitmap() != null) ? cp.getPhotoBitmap() : CacheMediator.getInstance().getCachedPhotoBitmap(cp.getPid());
            AppLog.logDebug(TAG, "restorePhotos " + b);
            CacheMediator.getInstance().updatePhotoBitmapCache(cp.getPid(), b);

        }
    }

    public void setApiWarning(String warning) {
        AppLog.logDebug(TAG, "setApiWarning:" + warning);
        sApiWarning = warning;
    }

    public void setCachedBedTimeInfoWeekday(BedTimeInfo btdInfo) {
        sBedTimeInfoWeekdayCache = btdInfo;
    }

    public void setCachedBedTimeInfoWeekend(BedTimeInfo btdInfo) {
        sBedTimeInfoWeekendCache = btdInfo;
    }

    /**
     * Replaces the list reference, so lists fetched earlier no longer belong to the cache; a null
     * argument is recreated by getCachedDevices.
     */
    public void setCachedDevices(List<DeviceInfo> dev) {
        sDeviceCache = dev;
    }

    /**
     * Accepts null, in which case getCachedOffTimeRewardsMap returns null until the next setter
     * call or invalidation.
     */
    public void setCachedOffTimeRewardsMap(Map<Integer, List<OffTimeRewardInfo>> rewardsMap) {
        sOffTimeRewardsMapCache = rewardsMap;
    }

    public void setCachedTimeLimitRewardsMap(Map<String, List<TimeLimitRewardInfo>> rewardsMap) {
        sTimeLimitRewardsMapCache = rewardsMap;
    }

    public void syncProfilesWithCachedDevices() {
        if (sDeviceCache == null) {
            // caches not loaded yet
            return;
        }

        List<DeviceInfo> profileDevices = getCachedProfileDevices();
        for (DeviceInfo devInfo : profileDevices) {
            for (DeviceInfo d2 : sDeviceCache) {
                if (d2.equals(devInfo)) {
                    devInfo = d2;
                }
            }
        }
    }

    /**
     * Removes the first entry with the same id and appends catInfo, so an update moves it to the
     * end. Example: ids [4, 7, 9] updated with 7 give [4, 9, 7]. Null entries are skipped.
     */
    public void updateCategoryCache(CategoryInfo catInfo) {
        int id = catInfo.getId();
        CategoryInfo toRemove = null;
        if (sCategoryCache == null) {
            sCategoryCache = new ArrayList<>();
        }

        for (int i = 0; i < sCategoryCache.size(); i++) {
            CategoryInfo c = sCategoryCache.get(i);
            if (c == null) {
                AppLog.logWarning(TAG, "null category info in cache");
                continue;
            }
            if (id != c.getId()) {
                continue;
            }

            toRemove = c;
            break;
        }

        if (toRemove != null) {
            AppLog.logError(TAG, "Replacing old cached category object: "
                    + toRemove.getId() + ", " + toRemove.getName());
            sCategoryCache.remove(toRemove);

        }

        AppLog.logError(TAG, "Caching new category object: "
                + catInfo.getId() + ", " + catInfo.getName());

        sCategoryCache.add(catInfo);
    }

    /**
     * Saves first and assigns afterwards, so the file written here holds the previous device. The
     * log runs only when both the old and the new device are set.
     */
    public void updateDeviceToRestore(
            DeviceInfo restoreMe, Context context) {

        saveInstanceToFile(context);
        if ((mDeviceToRestore != null) && (restoreMe != null)) {
            AppLog.logDebug(TAG, "updateDeviceToRestore\nmDeviceToRestore..." + mDeviceToRestore.getInfo()
                    + "\nrestoreMe..." + restoreMe.getInfo());
        }

        this.mDeviceToRestore = restoreMe;
    }

    /**
     * put overwrites any entry under the same key. fobj must be non-null, because its name is
     * logged.
     */
    public void updateFeatureConfigCache(String key, FeatureInfo fobj) {
        if (sFeatureConfigCache == null) {
            AppLog.logError(TAG, "updateFeatureConfigCache sFeatureConfigCache null, create new");
            sFeatureConfigCache = new HashMap<>();
        }
        AppLog.logError(TAG, "updateFeatureConfigCache key=" + key + ", " + fobj.getName());
        sFeatureConfigCache.put(key, fobj);
        AppLog.logError(TAG, "updateFeatureConfigCache sFeatureConfigCache.size()=" + sFeatureConfigCache.size());
    }

    public void updateGoDeviceInfo(String uid, GoDeviceInfo goDeviceInfo) {
        if (sGoDeviceCache == null) {
            sGoDeviceCache = new HashMap<>();
        }
        String mac = CircleUtils.normalizeMacAddress(uid).toLowerCase();
        // A null goDeviceInfo keeps the key mapped to null rather than removing it; removeDevice
        // relies on this.
        sGoDeviceCache.put(mac, goDeviceInfo);
    }

    public void updateLocation(String deviceId, LocationInfo newLocation) {
        // Uses the field directly with no null guard, unlike getCachedLocation.
        sDeviceLocationCache.put(deviceId, newLocation);
    }

    public Bitmap updatePhotoBitmapCache(String pid, Bitmap photoBitmap) {
        AppLog.logDebug(TAG, "Caching Bitmap for pid: " + pid + ", Bitmap=" + photoBitmap);
        synchronized (CACHE_LOCK) {
            // Returns the bitmap previously mapped to pid, or null, as HashMap.put does, while
            // holding the same lock as invalidatePhotoCache.
            return getBitmapCache().put(pid, photoBitmap);

        }
    }

    /**
     * When the pending profile has the same pid ignoring case, nothing is saved and the new object
     * is not stored. Otherwise the cache is saved first and the field is set afterwards, and null
     * is allowed.
     */
    public void updateProfileToRestore(CircleProfile restoreMe, Context context) {
        if ((mProfileToRestore != null) && (mProfileToRestore.getPid() != null) &&
                (restoreMe != null) && mProfileToRestore.getPid().equalsIgnoreCase(restoreMe.getPid())) {
            // same profile already being restored, do nothing
            AppLog.logDebug(TAG, "updateProfileToRestore not saving cache - same profile");
            return;
        }

        saveInstanceToFile(context);

        this.mProfileToRestore = restoreMe;
    }

    public Integer updateWifiSignalStrengthCache(String key, Integer value) {
        // Returns the previous value for the key, or null.
        return sWifiSignalStrengthCache.put(key, value);
    }

    public CircleProfile getCachedProfile(String pid) {
        // Uses the creating variant: unknown pids produce a new cached profile, and only a null
        // pid or the last deleted pid gives null.
        return getCachedProfile(pid, true);
    }

    /**
     * A null name counts as taken. Names compare trimmed and ignoring case. With currentProfileId
     * set, a match on that profile's own pid is ignored. Cached profiles without a name are
     * skipped.
     */
    public boolean profileNameIsTaken(String newProfileName, String currentProfileId) {
        if (newProfileName == null) {
            return true;
        } else {
            boolean editMode = (currentProfileId != null);
            // Only the candidate's surrounding spaces are removed. Example: " kids " clashes with
            // a profile named "Kids", unless that profile is the one being edited.
            String targetName = newProfileName.trim();
            for (CircleProfile p : sProfileCache) {
                if (p.getName() == null) continue;
                String pName = p.getName().trim();

                if (pName.equalsIgnoreCase(targetName)) {
                    if (!editMode) {
                        AppLog.logDebug(TAG, "profileNameIsTaken add profile dup name");
                        return true;
                    } else if (currentProfileId.equalsIgnoreCase(p.getPid())) {
                        // same profile being edited keeps its name
                        AppLog.logDebug(TAG, "profileNameIsTaken name of profile being edited");
                    } else {
                        AppLog.logDebug(TAG, "profileNameIsTaken true from edit of different profile");
                        return true;//name taken
                    }
                }
            }
            return false;
        }
    }

    /**
     * A null pid or the last deleted pid gives null even when creation is requested. Matching is
     * exact and case-sensitive. A created profile is appended to the cache with only its pid set,
     * plus the name "Unmanaged" for pid "1". Other new profiles stay nameless, so profileCreated
     * ignores them and removeDeletedProfiles drops them.
     */
    public CircleProfile getCachedProfile(String pid, boolean ifNeededCreateProfile) {
        AppLog.logDebug(TAG, "getCachedProfile pid=" + pid);
        if (pid == null) {
            return null;
        } else if (pid.equalsIgnoreCase(mLastDeletedPid)) {
            return null;
        }

        for (CircleProfile profile : sProfileCache) {
            if (pid.equals(profile.getPid())) {
                return profile;
            }
        }

        if (ifNeededCreateProfile) {
            CircleProfile profile = new CircleProfile();
            profile.setPid(pid);
            sProfileCache.add(profile);
            if ("1".equals(pid)) {
                profile.setName("Unmanaged");
            }
            return profile;
        } else {
            return null;
        }
    }
}
