/*
 * Turns JSON responses from the circle's query and account endpoints into app state: the shared
 * CacheMediator singleton (devices, profiles, categories, hardware, overall status), the
 * SecureStore returned by CircleMediaDatabase.get, CircleProfile objects, and list items for the
 * filter and time-limit screens. The parsing methods are static and keep no state of their own.
 * Most of them read one response object, log and return early when a field is missing, and deliver
 * their results as side effects on the cache or store. parseFullCache is the bulk entry point and
 * runs the loaders in a fixed order, so devices are cached before profiles link to them and the
 * cache is written to file last. Category lists go through populateSectionsWithResponse, which
 * sorts categories into a FilterBuckets holder and updates the category cache;
 * makeFilterSettingList or buildTimeLimitItems then lay those buckets out under headers.
 */
package com.telleria.circlehome.logic;

import android.content.Context;
import android.content.res.Resources;

import com.telleria.circlehome.filter.model.CategoryDescription;
import com.telleria.circlehome.filter.model.CategoryInfo;
import com.telleria.circlehome.filter.model.CategoryListHeader;
import com.telleria.circlehome.filter.model.CustomSwitch;
import com.telleria.circlehome.filter.model.FilterCategory;
import com.telleria.circlehome.filter.model.FilterPlatform;
import com.telleria.circlehome.filter.model.FilterSetting;
import com.telleria.circlehome.logic.parse.AccountStatusParser;
import com.telleria.circlehome.model.AdminAccountLoader;
import com.telleria.circlehome.model.BedTimeInfo;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.DaysInfo;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.model.OffTimeInfo;
import com.telleria.circlehome.model.OverallCircleStatus;
import com.telleria.circlehome.model.Profile;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.model.devices.GoDeviceInfo;
import com.telleria.circlehome.model.reward.OffTimeRewardInfo;
import com.telleria.circlehome.model.reward.TimeLimitRewardInfo;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.repositories.ProfileRepository;
import com.telleria.circlehome.ui.CircleHomeApplication;
import com.telleria.circlehome.ui.PlatformIconMap;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.test.TestOptionsActivity;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import account.AccountStatus;
import app.storage.SecureStore;
import usagemodel.UsageCategory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleResponseParser2 {
    /**
     * Log tag passed to every AppLog call in this class, so all of its messages share one tag.
     */
    private static final String TAG = "com.telleria.circlehome.logic.y";

    /**
     * Reads the circle UUID from the top-level "circleUUID" field and falls back to
     * "overall.circleUUID" when Validation.isValid rejects the first value. The result is stored
     * under "cuuid" whichever lookup produced it, so a response that carries neither still
     * overwrites the stored value with whatever optString returned.
     */
    public static void saveCircleUuid(Context context, JSONObject json) {
        String circleUuid = json.optString("circleUUID");
        if (!Validation.isValid(circleUuid)) {
            AppLog.logDebug(TAG, "parseCircleUUID query/all circleuuid null/empty");
            // The fallback applies only when an "overall" object exists. Without one, the invalid
            // top-level value is kept and stored.
            JSONObject overall = json.optJSONObject("overall");
            if (overall != null) circleUuid = overall.optString("circleUUID");
        }
        SecureStore secureStore = CircleMediaDatabase.get(context);
        secureStore.storeValue("cuuid", circleUuid);
    }

    /**
     * Writes the response's compatible-mode flag into the cached HWInfo and returns the raw field
     * text. The caller therefore sees what the server sent, even when it does not parse as "true".
     */
    public static String parseCompatibleMode(JSONObject json) {
        CacheMediator cm = CacheMediator.getInstance();
        HWInfo h = cm.getHwInfo();

        //save compatible mode into cache
        String compatibleModeString = json.optString("compatibleMode");
        // The match is exact and case-sensitive. "true" gives true, while "True", "1" or a missing
        // field give false.
        boolean compatibleMode = "true".equals(compatibleModeString);

        // When no HWInfo is cached yet, the flag is only returned and is not kept anywhere.
        if(h!= null) {
            h.setCompatibleMode(compatibleMode);
        }
        return compatibleModeString;
    }

    /**
     * optInt returns the fallback both when the key is absent and when its value cannot be read as
     * a number, so either case yields profile 1.
     */
    public static int parseDefaultAssignedProfile(JSONObject json) {
        return json.optInt("defaultAssignedProfile", Integer.valueOf("1"));
    }

    /**
     * Walks version.hardware.model. A missing "version" or "hardware" object gives null, but a
     * model that fails Validation.isValid is still returned after the warning, so callers must
     * check the value themselves.
     */
    public static String parseHardwareModel(JSONObject json) {
        JSONObject version = json.optJSONObject("version");
        if (version == null) {
            AppLog.logWarning(TAG, "parseFWVersion null version");
            return null;
        }
        JSONObject hardware = version.optJSONObject("hardware");
        if (hardware == null) {
            AppLog.logWarning(TAG, "parseFWVersion null hardware");
            return null;
        }
        String model = hardware.optString("model");
        if (!Validation.isValid(model)) AppLog.logWarning(TAG, "parseFWVersion bad model field");
        return model;
    }

    /**
     * Same walk as parseHardwareModel, one level shallower: version.firmware. It gives null when
     * "version" is missing, and returns the firmware text even when it fails validation.
     */
    public static String parseFirmwareVersion(JSONObject json) {
        JSONObject version = json.optJSONObject("version");
        if (version == null) {
            AppLog.logWarning(TAG, "parseFWVersion null version");
            return null;
        }
        String firmware = version.optString("firmware");
        if (!Validation.isValid(firmware)) AppLog.logWarning(TAG, "parseFWVersion bad firmware field");
        return firmware;
    }

    /**
     * Stores the minimum and suggested app versions independently. Each is written only when
     * Validation.isValid accepts it, so a response with just one of them leaves the other stored
     * value as it was.
     */
    public static void parseForcedUpdate(Context context, JSONObject json) {
        if (json == null) {
            AppLog.logWarning(TAG, "parseForcedUpdate not successful");
            return;
        }
        String minVersion = json.optString("minimum");
        AppLog.logDebug(TAG, "parseForcedUpdate minVersion: " + minVersion);
        if (Validation.isValid(minVersion)) {
            CircleMediaDatabase.get(context).storeValue("minAppVersion", minVersion);
        }
        else {
            AppLog.logWarning(TAG, "parseForcedUpdate returned null min version");
        }

        String suggestedVersion = json.optString("suggested");
        AppLog.logDebug(TAG, "parseForcedUpdate suggestedVersion: " + suggestedVersion);
        if (Validation.isValid(suggestedVersion)) {
            CircleMediaDatabase.get(context).storeValue("suggestedAppVersion", suggestedVersion);
        }
        else {
            AppLog.logWarning(TAG, "parseForcedUpdate returned null suggested version");
        }
    }

    /**
     * Runs the full Go-device parse only for its effects on CacheMediator. The counts array and
     * device list are scratch objects that are dropped on return.
     */
    public static void parseGoDevices(JSONObject userJSONObj) {
        parseGoDevicesInto(userJSONObj, new int[2], new ArrayList<GoDeviceInfo>());
    }

    /**
     * Fills out_counts with {totalDeviceCount, enabledDeviceCount}, fills out_devices with one
     * GoDeviceInfo per device, and mirrors each into CacheMediator. Devices the cache marks as Go
     * but the response left out are then added with "Unknown" state. The method also refreshes
     * each owner's awol status and finally syncs profiles with cached devices. Both out parameters
     * are checked before anything is touched.
     */
    public static void parseGoDevicesInto(JSONObject userJSONObj, int[] out_counts, ArrayList<GoDeviceInfo> out_devices) {
        // The array must have exactly two slots, because index 0 receives the total count and
        // index 1 the enabled count.
        if (out_counts == null || out_counts.length != 2) {
            AppLog.logWarning(TAG, "parseGoDevices Invalid out_counts, null/wrong size");
            return;
        }
        if (out_devices == null) {
            AppLog.logWarning(TAG, "parseGoDevices Invalid out_devices, null");
            return;
        }
        // The caller's list is emptied first, so it holds only this response's devices, even when
        // the method later returns early.
        out_devices.clear();

        String authStatus = userJSONObj.optString("authStatus");
        AppLog.logDebug(TAG, "parseGoDevices authStatus=" + authStatus);

        // Both counts default to 0 when absent, and they are written out before the device array
        // is checked. A response without "devices" still reports its counts.
        int totalCount = userJSONObj.optInt("totalDeviceCount", 0);
        int enabledCount = userJSONObj.optInt("enabledDeviceCount", 0);
        AppLog.logDebug(TAG, "parseGoDevices totalCount=" + totalCount + ", enabledCount=" + enabledCount);
        out_counts[0] = totalCount;
        out_counts[1] = enabledCount;

        JSONArray devices = null;
        try {
            devices = userJSONObj.getJSONArray("devices");
        } catch(JSONException je) {
            AppLog.logWarningWithThrowable(TAG, "parseGoDevices Error parsing devices", je);
            return;
        }
        if (devices == null) {
            AppLog.logWarning(TAG, "parseGoDevices Null/empty devices");
            return;
        }

        CacheMediator cm = CacheMediator.getInstance();

        JSONObject device = null;
        String deviceId = null;
        String circleId = "";
        String state = "";
        String lastTimeStr = null;
        GoDeviceInfo goDevice = null;
        // Collects the formatted uid of every device named in the response, including ones skipped
        // later. The second pass uses it to decide which cached Go devices were not reported.
        HashSet<String> gotUids = new HashSet<String>();
        DeviceInfo cachedDevice = null;

        int len = devices.length();
        for (int i = 0; i < len; i++) {
            try {
                device = devices.getJSONObject(i);
            } catch(JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "parseGoDevices Error getting device at "+i, je);
                continue;
            }
            try {
                deviceId = device.getString("deviceid");
            } catch(JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "parseGoDevices Error parsing device deviceid", je);
                continue;
            }
            // The uid is recorded before the deactivation and state checks. A device that is
            // skipped below therefore is not re-added by the second pass as an "Unknown" entry.
            String uid = CircleUtils.formatDeviceId(deviceId);
            gotUids.add(uid);
            cachedDevice = CacheMediator.getInstance().getCachedDevice(uid);
            if (cachedDevice == null) {
                AppLog.logWarning(TAG, "parseGoDevices Cannot locate device in cache with uid " + uid);
            }
            // A device that is cached but no longer flagged as Go is dropped. A device missing
            // from the cache entirely is still parsed and added.
            if (cachedDevice != null && !cachedDevice.getIsGo()) {
                AppLog.logWarning(TAG, "parseGoDevices device has been deactivated. uid=" + uid);
                continue;
            }

            try {
                state = device.getString("state");
            } catch(JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "parseGoDevices Error parsing device state", je);
                continue;
            }
            try {
                circleId = device.getString("circleid");
            } catch(JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "parseGoDevices Error parsing device circleid", je);
                // circleid and last are optional and become null on failure, while a missing
                // deviceid or state drops the whole entry.
                circleId = null;
            }
            try {
                lastTimeStr = device.getString("last");
            } catch(JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "parseGoDevices Error parsing device last", je);
                lastTimeStr = null;
            }

            // The entry goes into both the caller's list and the cache under the uid that
            // GoDeviceInfo derives itself.
            goDevice = new GoDeviceInfo(circleId, deviceId, state, lastTimeStr);
            out_devices.add(goDevice);
            cm.updateGoDeviceInfo(goDevice.getUid(), goDevice);

            AppLog.logDebug(TAG, "parseGoDevices Parsed go device: " + goDevice);
        }

        // The cached device list serves both to synthesize unreported Go devices and to match
        // owners for the awol update. With an empty cache both steps and the final profile sync
        // are skipped.
        List<DeviceInfo> cachedGoDevices = cm.getCachedDevices();

        if (cachedGoDevices == null || cachedGoDevices.isEmpty()) {
            AppLog.logWarning(TAG, "Device cache is null/empty!");
            return;
        }

        for (DeviceInfo cachedGoDevice : cachedGoDevices) {
            String uid = cachedGoDevice.getUid();
            if (cachedGoDevice.getIsGo() && !gotUids.contains(uid)) {
                // Synthesized entries pass the uid where a device id is expected and use "Unknown"
                // for state and last time. They take circleId from whatever the loop left in that
                // variable: "" if no device reached the circleid step, or the last parsed device's
                // value (null if its circleid failed).
                goDevice = new GoDeviceInfo(circleId, uid, "Unknown", "Unknown");
                out_devices.add(goDevice);
                // Adding the uid here keeps a second cached entry with the same uid from producing
                // a duplicate synthesized device.
                gotUids.add(uid);
                cm.updateGoDeviceInfo(uid, goDevice);
            }
        }

        //update device's awol status
        for(GoDeviceInfo goDevice1 : out_devices){
            // Every reported or synthesized Go device is compared with every cached device. Each
            // pair that equals() reports as matching makes the owning profile refresh its awol
            // device state, so the cost grows with the product of the two list sizes.
            for(DeviceInfo device1 : cachedGoDevices){
                if (goDevice1.equals(device1)){
                    CircleProfile matchingProfile = cm.getDeviceOwner(device1);
                    matchingProfile.updateAwolDevice();
                }
            }
        }

        // Runs last so that the profile sync sees the Go-device info and awol updates made above.
        cm.syncProfilesWithCachedDevices();
    }

    /**
     * Rebuilds the shared hardware list in place and returns that same list object, so earlier
     * callers holding the list see the new contents. Entries without a valid "cuuid" are skipped.
     * Every other field is optional and is set only when present and valid, which leaves HWInfo
     * defaults for the rest.
     */
    public static List<HWInfo> parseHardware(JSONObject json) {
        List<HWInfo> hwCache = CacheMediator.getInstance().getHWCache();
        // Clearing first means a response with no "hardware" array leaves the cache empty (apart
        // from the mock entry), not stale.
        hwCache.clear();

        // With the test option on, a fixed mock unit is put at the front of the list before the
        // real entries are parsed.
        if(TestOptionsActivity.mockHwEnabled) {
            HWInfo mock = new HWInfo();
            mock.setCUUID("MOCK-CUUI");
            mock.setIsOnline(true);
            mock.setEnabled(true);
            mock.setNetworkStatus("online");
            mock.setHotspotSSID("Hotspot-1234");
            mock.setHotspotPW("hotspotpass");
            mock.setPairedSSID("HomeNetwork");
            mock.setRSSI(-20);
            mock.setFWVersion("3.2.1.0");
            hwCache.add(mock);
            AppLog.logDebug(TAG, "parseHardware added mock " + mock.toString());
        }

        JSONArray hardware = json.optJSONArray("hardware");
        if (hardware == null) {
            AppLog.logWarning(TAG, "parseHardware no hardware");
            return hwCache; //might be empty
        }
        // toString(2) is only for the debug log. A failure there is logged and does not stop
        // parsing.
        try {
            AppLog.logDebug(TAG, "parseHardware " + hardware.toString(2));
        } catch(JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "", je);
        }

        JSONObject elem = null;
        String cuuid = null;
        int len = hardware.length();
        for (int i = 0; i < len; i++) {
            //get element
            elem = hardware.optJSONObject(i);
            if (elem == null) {
                AppLog.logWarning(TAG, "parseHardware null element at " + i);
                continue;
            }
            cuuid = elem.optString("cuuid");
            if (!Validation.isValid(cuuid)) {
                AppLog.logWarning(TAG, "parseHardware bad cuuid at " + i);
                continue;
            }

            //create data object
            HWInfo hw = new HWInfo();
            hw.setCUUID(cuuid);

            // isOnline and isEnabled compare case-insensitively, so "TRUE" counts as true.
            // compatibleMode below uses a case-sensitive match, so "True" counts as false there.
            String isOnline = elem.optString("isOnline");
            if (!Validation.isValid(isOnline)) {
                AppLog.logWarning(TAG, "parseHardware bad isOnline at " + i);
            } else {
                hw.setIsOnline("true".equalsIgnoreCase(isOnline));
            }

            String isEnabled = elem.optString("isEnabled");
            if (!Validation.isValid(isEnabled)) {
                AppLog.logWarning(TAG, "parseHardware bad isEnabled at " + i);
            } else {
                hw.setEnabled("true".equalsIgnoreCase(isEnabled));
            }

            //save compatible mode into cache
            String compatibleModeString = elem.optString("compatibleMode");
            if (!Validation.isValid(compatibleModeString)) {
                AppLog.logWarning(TAG, "parseHardware bad compatibleMode at " + i);
            }
            else{
                boolean compatibleMode = "true".equals(compatibleModeString);
                hw.setCompatibleMode(compatibleMode);
            }

            // The nested network object supplies three separate optional values: its status,
            // hotspot ssid/password, and the paired wifi ssid. A missing inner object only skips
            // its own fields.
            JSONObject network = elem.optJSONObject("network");
            if (network == null) {
                AppLog.logWarning(TAG, "parseHardware bad network at " + i);
            } else {
                String status = network.optString("status");
                if (!Validation.isValid(status)) AppLog.logWarning(TAG, "parseHardware bad network status at " + i);
                else hw.setNetworkStatus(status);

                JSONObject hotspot = network.optJSONObject("hotspot");
                if (hotspot == null) {
                    AppLog.logWarning(TAG, "parseHardware bad hotspot at " + i);
                } else {
                    String ssid = hotspot.optString("ssid");
                    if (!Validation.isValid(ssid)) AppLog.logWarning(TAG, "parseHardware bad hotspot ssid at " + i);
                    else hw.setHotspotSSID(ssid);
                    String password = hotspot.optString("password");
                    if (!Validation.isValid(password)) AppLog.logWarning(TAG, "parseHardware bad hotspot pw at " + i);
                    else hw.setHotspotPW(password);
                }

                JSONObject wifi = network.optJSONObject("wifi");
                if (wifi == null) {
                    AppLog.logWarning(TAG, "parseHardware bad network wifi at " + i);
                } else {
                    String ssid = wifi.optString("ssid");
                    if (!Validation.isValid(ssid)) AppLog.logWarning(TAG, "parseHardware bad paired ssid at " + i);
                    else hw.setPairedSSID(ssid);
                }
            }

            JSONObject stats = elem.optJSONObject("stats");
            if (stats == null) {
                AppLog.logWarning(TAG, "parseHardware bad stats at " + i);
            } else {
                JSONObject wifi = stats.optJSONObject("wifi");
                if (wifi == null) {
                    AppLog.logWarning(TAG, "parseHardware bad wifi stats at " + i);
                } else {
                    // RSSI arrives as text and is parsed as a double, so "-20" becomes -20.0. A
                    // non-numeric value is logged and the RSSI stays unset.
                    String rssi = wifi.optString("rssi");
                    if (!Validation.isValid(rssi)) AppLog.logWarning(TAG, "parseHardware bad rssi at " + i);
                    else {
                        try {
                            hw.setRSSI(Double.parseDouble(rssi));
                        } catch (NumberFormatException nfe) {
                            AppLog.logWarningWithThrowable(TAG, "", nfe);
                        }
                    }
                }
            }

            JSONObject version = elem.optJSONObject("version");
            if (version == null) {
                AppLog.logWarning(TAG, "parseHardware bad version at " + i);
            } else {
                String fw = version.optString("firmware");
                if (!Validation.isValid(fw)) AppLog.logWarning(TAG, "parseHardware bad fw version at " + i);
                else hw.setFWVersion(fw);
            }

            //add to cache
            hwCache.add(hw);
            AppLog.logDebug(TAG, "parseHardware added " + hw.toString());
        }
        // The returned list is the cache's own list, not a copy.
        return hwCache;
    }

    /**
     * Returns the "host" field and persists it under "vccHost" only when it passes validation. A
     * null response returns "" and stores nothing.
     */
    public static String parseVccHost(Context context, JSONObject json) {
        String host = "";
        if (json != null) {
            host = json.optString("host");
        }
        if (Validation.isValid(host)) {
            SecureStore secureStore = CircleMediaDatabase.get(context);
            secureStore.storeValue("vccHost",host);
        }
        return host;
    }

    /**
     * Replaces the cached profile's platform switch map with a platform-to-state map built from
     * "platformSwitches". The profile is looked up by pid in CacheMediator.
     */
    public static void parsePlatformSwitches(JSONObject userJSONObj, String pid) {
        CacheMediator cm = CacheMediator.getInstance();
        CircleProfile userProfile = cm.getCachedProfile(pid);

        AppLog.logDebug(TAG,  "parsePlatformSwitches");
        try {
            JSONArray platformSwitches = userJSONObj.getJSONArray("platformSwitches");

            // The map is handed to the profile only after every entry has parsed. A JSONException
            // on any entry, or a missing array, leaves the previous map in place. A platform
            // listed twice keeps its last state.
            if(platformSwitches != null) {
                int size = platformSwitches.length();
                String platform = "";
                String state = "";
                HashMap<String, String> platformSwitchesMap = new HashMap<>();
                AppLog.logDebug(TAG, "Loading platform switches for user. count=" + size);
                for (int i = 0; i < size; i++) {
                    platform = platformSwitches.getJSONObject(i).getString("platform");
                    state = platformSwitches.getJSONObject(i).getString("state");
                    platformSwitchesMap.put(platform, state);
                    AppLog.logError(TAG, "Loaded platform switch. "+ platform + "=" + state);
                }
                AppLog.logError(TAG,  "Loaded platform switches.");
                userProfile.setPlatformStateMap(platformSwitchesMap);
            }
        }
        catch (JSONException je) {
            AppLog.logDebug(TAG, "Error getting platform switches from response for user "+pid +" " + je.getMessage());
        }
    }

    /**
     * Sets the profile's weekend day string straight from the response and derives the weekday
     * string as its complement over the seven days. Null arguments return without changes.
     */
    public static void parseProfileWeekendDays(JSONObject userJSONObj, CircleProfile userProfile){
        if(userJSONObj == null) {
            AppLog.logDebug(TAG, "parseProfileWeekendDays userJSONObj null");
            return;
        }
        if(userProfile == null) {
            AppLog.logDebug(TAG, "parseProfileWeekendDays userProfile null");
            return;
        }

        AppLog.logDebug(TAG,  "parseProfileWeekendDays");
        String weekendDays = "";
        try {
            weekendDays = userJSONObj.getString("weekend");
            // A literal "null" value is treated as no weekend days, which makes every day a
            // weekday.
            weekendDays = weekendDays != null && !"null".equalsIgnoreCase(weekendDays)? weekendDays : "";
            DaysInfo weekdaysDaysInfo = new DaysInfo();
            DaysInfo weekendDaysInfo = new DaysInfo();

            weekendDaysInfo.setApplicableDays(weekendDays);
            // Both arrays have seven slots, one per day. DaysInfo fills the weekend flags from the
            // string, and the loop below inverts them.
            boolean [] weekendApplicableDaysArray = new boolean[7];
            boolean [] weekdayApplicableDaysArray = new boolean[7];
            weekendDaysInfo.getApplicableDays(weekendApplicableDaysArray);

            // Example: weekend flags {F,F,F,F,F,T,T} invert to weekday flags {T,T,T,T,T,F,F}, and
            // DaysInfo turns those back into the weekday string.
            for (int i = 0; i < 7; i++){
                weekdayApplicableDaysArray[i]  = !weekendApplicableDaysArray[i];
            }

            weekdaysDaysInfo.setApplicableDays(weekdayApplicableDaysArray);
            String weekdayDays = weekdaysDaysInfo.getDaysString();
            AppLog.logDebug(TAG,  "parseProfileWeekendDays weekdayDays=" +weekdayDays);
            AppLog.logDebug(TAG,  "parseProfileWeekendDays weekendDays=" +weekendDays);

            // Both strings are set together, and only after the derivation succeeded. A missing
            // "weekend" field jumps to the catch and changes neither.
            userProfile.setTimeLimitWeekdayString(weekdayDays);
            userProfile.setTimeLimitWeekendString(weekendDays);
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "parseProfileWeekendDays Error getting weekend days from response", je);
        }
    }

    /**
     * Picks the session token from "token" and falls back to "access-token" when the first fails
     * validation. It saves the chosen value through AdminAuthInfo and returns it. The refresh
     * token is read only for the presence log.
     */
    public static String parseTokensResponse(Context context, JSONObject json) {
        String token = json.optString("token");
        String accessToken = json.optString("access-token");
        String refreshToken = json.optString("refresh-token");
        AppLog.logDebug(TAG, String.format(Locale.US, "parseTokensResponse hasToken=%b, hasAccessToken=%b, hasRefreshToken=%b",
                Validation.isValid(token), Validation.isValid(accessToken), Validation.isValid(refreshToken)));
        if (!Validation.isValid(token)) {
            token = accessToken;
        }
        // Saved even when both fields were invalid, in which case the access-token value is what
        // gets saved.
        AdminAuthInfo.saveToken(context, token);

        return token;
    }

    /**
     * Copies version.platforms into the cached overall status and returns that cached object. The
     * same cached object comes back whether or not parsing succeeded, so a failed parse leaves the
     * previous version in it.
     */
    public static OverallCircleStatus parsePlatformsDbVersion(JSONObject json) {
        OverallCircleStatus overall = CacheMediator.getInstance().getCachedOverallStatus();

        //success, query/all<version.platforms>
        JSONObject version = null;
        try {
            version = json.getJSONObject("version");
        } catch(JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error getting versions from response", je);
            return overall;
        }

        try {
            String platformsVersion = version.getString("platforms");
            overall.setPlatformsDbVersion(platformsVersion);
            AppLog.logDebug(TAG,  "setPlatformsDbVersion: " + platformsVersion);
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error parsing fw version from response", je);
        }
        return overall;
    }

    /**
     * Holds the four lists that populateSectionsWithResponse sorts categories into. Each list is
     * created empty, so callers can check sizes without null checks.
     */
    private static class FilterBuckets {
        ArrayList<FilterCategory> privacyAndSafety;
        ArrayList<FilterPlatform> popularPlatforms;
        ArrayList<FilterCategory> categories;
        ArrayList<FilterCategory> hiddenCategories;

        FilterBuckets() {
            privacyAndSafety = new ArrayList<FilterCategory>();
            popularPlatforms = new ArrayList<FilterPlatform>();
            categories = new ArrayList<FilterCategory>();
            hiddenCategories = new ArrayList<FilterCategory>();
        }
    }

    /**
     * Shorthand for the general-filter case, in which the selected-platforms rules below are not
     * applied.
     */
    private static void populateSections(Context context, FilterBuckets buckets, JSONObject response, String filterType){
        populateSectionsWithResponse(context, buckets, response, filterType, false);
    }

    /**
     * Reads the "categories" array and builds one FilterPlatform or FilterCategory per entry, in
     * name order. It puts each item into a bucket according to its id range and visibility rules,
     * and updates the category cache for most placed items. It then links every cached category to
     * its parent. filterType null means no level filtering: every item in range is treated as
     * visible.
     */
    private static void populateSectionsWithResponse(Context context, FilterBuckets buckets, JSONObject response, String filterType, boolean selectedPlatformsResponse) {
        // The editable profile is consulted for platform, category and switch membership, and in
        // selected-platforms mode its platform state map is also written.
        CircleProfile userProfile = CircleProfile.getEditableInstance(context);
        CacheMediator cm = CacheMediator.getInstance();
        // An empty or failed response returns before anything is changed, so the buckets stay
        // empty.
        if (response == null || response.length() <= 0) {
            AppLog.logWarning(TAG, "Tried creating category array from invalid response data");
            return;
        }

        if (!isSuccessResponse(response)) {
            AppLog.logWarning(TAG, "Tried to parse data from unsuccessful response");
            return;
        }

        //success, query/all<categories>
        JSONArray cats = null;
        try {
            cats = response.getJSONArray("categories");
        } catch (JSONException je) {
            AppLog.logWarning(TAG, "No categories in response");
            return;
        }

        int size = cats.length();

        // This should keep the categories sorted by name
        Set<String> categoryNames = new TreeSet<String>();
        JSONObject jo = null;
        // Names are lowercased with the default locale before they serve as keys. Two entries
        // whose names differ only in case collapse into one, and the later entry in the array
        // wins.
        HashMap<String, JSONObject> categoriesMap = new HashMap<String, JSONObject>();
        for (int i = 0; i < size; i++) {
            try {
                jo = cats.getJSONObject(i);
                String catName = jo.getString("name").toLowerCase(Locale.getDefault());
                categoryNames.add(catName);
                categoriesMap.put(catName, jo);
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "Error getting JSON object from response array", je);
            }

        }

        SecureStore secureStore = CircleMediaDatabase.get(context);
        // Any value that passes validation turns on the show-all behaviour. Its content is not
        // inspected.
        String isShowAllPlatforms= secureStore.getValue("showAllPlatforms");

        Iterator<String> categorienames_itr = categoryNames.iterator();
        AppLog.logDebug(TAG, "populateSectionsWithResponse category size=" + categoryNames.size());
        while(categorienames_itr.hasNext()){
            FilterSetting filterItem = null;
            String next = categorienames_itr.next();
            // Get the object
            jo = categoriesMap.get(next);
            String idStr = null;
            int id = -1;
            try {
                idStr = jo.getString("id");
                id = Integer.parseInt(idStr);

                // Hidden categories are skipped before any field beyond the id is read. The check
                // uses the id string as sent, not the parsed number.
                if(CategoryInfo.HIDDEN_CATEGORIES.contains(idStr)){
                    continue;
                }

            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "Error getting category id from response", je);
                continue;
            }

            //bucketize cat/plat
            if (UiHelper.isInRangeB(id)) {
                // Ids accepted by UiHelper.isInRangeB become platform items with view type 1. This
                // test comes first, so it wins over the category ranges for any id that satisfies
                // both.
                filterItem = new FilterPlatform();
                filterItem.setViewType(1);
            } else if((id >= 2 && id <= 62)||(id >= 192 && id <= 255)||(id==63)){
                // Category ids are 2 to 63 and 192 to 255, and anything else is skipped. Example:
                // id 200 becomes a FilterCategory with view type 2 here and later lands in
                // privacyAndSafety.
                filterItem = new FilterCategory();
                filterItem.setViewType(2);
                String name = "";
                try {
                    name = jo.getString("name");
                    AppLog.logError(TAG, "populateSectionsWithResponse id: "+id+", name: "+name);
                } catch (JSONException je) {
                    AppLog.logWarningWithThrowable(TAG, "Error getting category name from response", je);
                }
            } else{
                AppLog.logDebug(TAG, "Not within valid range CatId: "+id);
                continue;
            }

            // -1 means no parent. It is used when mainCategory is "None" (any case) or is not a
            // number. A missing mainCategory field drops the item altogether.
            int parentCatId = -1;
            try {
                String mainCategory = jo.getString("mainCategory");
                if("None".equalsIgnoreCase(mainCategory)){
                    AppLog.logError(TAG, "Setting no parent for category id=" + id);
                }
                else {
                    try {
                        parentCatId = Integer.parseInt(mainCategory);
                        AppLog.logError(TAG, "Setting valid parent category id=" + parentCatId);
                    } catch (NumberFormatException e) {
                        AppLog.logWarningWithThrowable(TAG, "", e);
                    }
                }
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "Error getting category name from response", je);
                continue;
            }

            filterItem.setParentCatId(parentCatId);
            filterItem.setId(id);

            // name, timeLimits and description are required: any of them missing drops the item
            // via continue. visibleFor, defaultOffFor and website are optional.
            String name = "";
            try {
                name = jo.getString("name");
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "Error getting category name from response", je);
                continue;
            }
            filterItem.setName(name);

            JSONArray jsonArray;
            try {
                // The JSON array is copied into a String[] of the same length and order. A missing
                // "visibleFor" stores null rather than an empty array.
                jsonArray = jo.getJSONArray("visibleFor");
                ArrayList<String> visibleForArrayList = new ArrayList<String>();
                for(int j = 0; j < jsonArray.length(); j++) {
                    visibleForArrayList.add(j, jsonArray.getString(j));
                }


                String [] visibleForStringArr = new String[visibleForArrayList.size()];
                int k = 0;
                Iterator<String> visibleForArrayList_itr = visibleForArrayList.iterator();
                while(visibleForArrayList_itr.hasNext()){
                    visibleForStringArr[k] = visibleForArrayList_itr.next();
                    k++;
                }
                filterItem.setVisibleFor(visibleForStringArr);

                AppLog.logError(TAG, "filterItem " + filterItem.getName() + " is visible for " + visibleForStringArr.length + " age levels");
            }
            catch (JSONException je) {
                AppLog.logDebug(TAG, "Null visiblefor. Name: " + filterItem.getName());
                 filterItem.setVisibleFor(null);
            }

            try{
                jsonArray = jo.getJSONArray("defaultOffFor");



                ArrayList<String> defaultOffForArrayList = new ArrayList<String>();
                for(int j = 0; j < jsonArray.length(); j++) {
                    defaultOffForArrayList.add(j, jsonArray.getString(j));
                }

                String [] defaultOffForStringArr = new String[defaultOffForArrayList.size()];
                int k = 0;
                Iterator<String> defaultOffForArrayList_itr = defaultOffForArrayList.iterator();
                while(defaultOffForArrayList_itr.hasNext()){
                    defaultOffForStringArr[k] = defaultOffForArrayList_itr.next();
                    k++;
                }
                filterItem.setDefaultOffFor(defaultOffForStringArr);
            }
            catch(JSONException je){
                AppLog.logError(TAG, "Null defaultofffor. Name: " + filterItem.getName()+ " id="+filterItem.getId());
                filterItem.setDefaultOffFor(null);
            }

            String timeLimits = "";
            try {
                timeLimits = jo.getString("timeLimits");
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "Error getting category time limits from response", je);
                continue;
            }
            filterItem.setTimeLimits(timeLimits);


            String website = "";
            // The website is set only when the key exists. If reading it fails, an empty string is
            // set.
            if(jo.has("website")) {
                try {
                    website = jo.getString("website");
                    AppLog.logError(TAG, "WWW website: " + website);
                } catch (JSONException je) {
                    AppLog.logWarningWithThrowable(TAG, "Error getting category website from response", je);
                }
                filterItem.setWebsite(website);
            }

            String description = "";
            try {
                description = jo.getString("description");
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG, "Error getting category description from response", je);
                continue;
            }

            filterItem.setDescription(description);

            AppLog.logError(TAG,  "populateSectionsWithResponse customizedPlatformList="+selectedPlatformsResponse);
            // Selected-platforms mode (time-limit screens) keeps a platform the profile lacks even
            // when its level hides it, as long as show-all is on. In this mode a platform shown
            // without the profile having it also gets a state entry added to the profile.
            if(selectedPlatformsResponse) {
                if (UiHelper.isInRangeB(id)) {
                    // Hidden only when all three hold: a level is given, the profile lacks the
                    // platform, and the level does not make it visible. Otherwise the else branch
                    // shows it.
                    if (filterType!= null && !userProfile.hasPlatform(id) && !filterItem.isVisibleForFilterLevel(filterType)) {
                        //user doesn't have platforms in the category and currently in hidden bucket
                        if (Validation.isValid(isShowAllPlatforms)) {
                            buckets.popularPlatforms.add((FilterPlatform) filterItem);
                            cm.updateCategoryCache(filterItem);
                        }
                    } else {
                        buckets.popularPlatforms.add((FilterPlatform) filterItem);
                        cm.updateCategoryCache(filterItem);

                        // Platforms shown but not yet in the profile are added to its state map
                        // under their id with the item's own state. This is the one place here
                        // that mutates the profile.
                        if(!userProfile.hasPlatform(id)){
                            userProfile.getPlatformStateMap().put(Integer.toString(id), filterItem.getState());
                        }
                    }
                } else if (id >= 192 && id <= 255) {
                    if (filterType == null || filterItem.isVisibleForFilterLevel(filterType)) {
                        buckets.privacyAndSafety.add((FilterCategory) filterItem);
                        cm.updateCategoryCache(filterItem);
                    }
                } else {
                    //user doesn't have the category and currently in hidden bucket
                    if (filterType!= null && !userProfile.hasCategory(id) && !filterItem.isVisibleForFilterLevel(filterType)) {
                        // Hidden categories are bucketed but not written to the category cache.
                        buckets.hiddenCategories.add((FilterCategory) filterItem);
                    } else {
                        buckets.categories.add((FilterCategory) filterItem);
                        cm.updateCategoryCache(filterItem);
                    }
                }
            }
            else {
                // General mode: a platform shows when no level is given or the level makes it
                // visible. Otherwise it still shows when it is visible on request and switched on
                // for the profile, when its id is switched on as a category switch, or when
                // show-all is set. filterType cannot be null in the else branch, because null
                // takes the first branch.
                if (UiHelper.isInRangeB(id)) {
                    if(filterType == null || filterItem.isVisibleForFilterLevel(filterType)) {
                        buckets.popularPlatforms.add((FilterPlatform) filterItem);
                        cm.updateCategoryCache(filterItem);
                    }
                    else {
                        // When the filter level is "None", the switch-based fallbacks are skipped
                        // and only show-all can bring the platform back.
                        if(!filterType.equalsIgnoreCase("None") && filterItem.isVisibleOnRequest()
                                && userProfile.isPlatformSwitch(String.valueOf(filterItem.getId()))) {
                            buckets.popularPlatforms.add((FilterPlatform) filterItem);
                            cm.updateCategoryCache(filterItem);
                        }
                        else if(!filterType.equalsIgnoreCase("None") && userProfile.isCategorySwitch(String.valueOf(filterItem.getId()))){
                            buckets.popularPlatforms.add((FilterPlatform) filterItem);
                            cm.updateCategoryCache(filterItem);
                        }
                        else if (Validation.isValid(isShowAllPlatforms)) {
                            buckets.popularPlatforms.add((FilterPlatform) filterItem);
                            cm.updateCategoryCache(filterItem);
                        }
                    }
                }
                else if(id>=192 && id<=255){
                    if (filterType == null || filterItem.isVisibleForFilterLevel(filterType)) {
                        buckets.privacyAndSafety.add((FilterCategory) filterItem);
                        cm.updateCategoryCache(filterItem);
                    }
                }
                else{
                    // Remaining ids (2 to 63 outside the platform test) go to categories when
                    // visible. Otherwise they go to hiddenCategories without a cache update.
                    if(filterType == null || filterItem.isVisibleForFilterLevel(filterType)) {
                        buckets.categories.add((FilterCategory) filterItem);
                        cm.updateCategoryCache(filterItem);
                    }
                    else{
                        buckets.hiddenCategories.add((FilterCategory) filterItem);
                    }
                }
            }
            // The running bucket sizes are recomputed on each item for the log only.
            int catSize = buckets.categories.size();
            int platformListSize = buckets.popularPlatforms.size();
            int privacyAndSafetySize = buckets.privacyAndSafety.size();
            AppLog.logError(TAG,  String.format(Locale.ENGLISH,"populateSectionsWithResponse catSize=%d, platformSize=%d,privacyAndSafetySize=%d", catSize, platformListSize, privacyAndSafetySize));

        }

        // Runs after the loop so that every parent from this response is already cached. It walks
        // all cached categories, including ones from earlier responses. A parent id of -1 only
        // links if the cache holds an entry under "-1".
        for (CategoryInfo curr : cm.getCachedCategories()) {
            CategoryInfo parent = cm.getCachedCategory(String.valueOf(curr.getParentCatId()));
            if (parent != null) {
                curr.setParentCategory(parent);
                parent.addChildCategory(curr);
            }
        }
    }

    /**
     * Gives bedtime days a form that marks the disabled state with an N or n prefix. Example: null
     * with the toggle on gives "0123456"; null with it off gives "N0123456"; "06" with it off
     * gives "N06"; "n06" with it off stays "n06"; a non-null string with the toggle on is returned
     * unchanged.
     */
    private static String normalizeBedTimeDays(String daysField, boolean oldBedTimeFormat){
        if(daysField == null){
            if(oldBedTimeFormat) {
                AppLog.logWarning(TAG, "Undefined days field for bed time. Defaulting to everyday/enabled.");
                daysField = "0123456";
            }
            else {
                AppLog.logWarning(TAG, "Undefined days field for bed time. Defaulting to everyday/disabled.");
                daysField = "N0123456";
            }
        }
        else{
            if(oldBedTimeFormat) {
                AppLog.logDebug(TAG, "days field for bed time, toggle on.");
             }
            else {
                AppLog.logDebug(TAG, "days field for bed time, toggle off.");
                // The check looks for n or N anywhere in the string, not only as a prefix.
                if(!daysField.contains("n")&&!daysField.contains("N")){
                    daysField = "N"+daysField;
                    AppLog.logWarning(TAG, "Old bedtime format, prepending n to bedtime days");
                }
            }
        }

        return daysField;
    }

    /**
     * Adds each id/name pair from "notifications" to the cached overall status and returns that
     * object. An entry missing id or name stops the loop, but pairs added before it are kept.
     */
    public static OverallCircleStatus parseNotifications(JSONObject json) {
        OverallCircleStatus overall = CacheMediator.getInstance().getCachedOverallStatus();

        try {
            JSONArray notif = json.getJSONArray("notifications");
            if (notif == null) AppLog.logWarning(TAG, "notifications json array is null!");
            else for (int i = 0; i < notif.length(); i++) {
                JSONObject obj = notif.getJSONObject(i);
                String id = obj.getString("id");
                String name = obj.getString("name");
                overall.addAvailableNotificationId(id, name);
                AppLog.logDebug(TAG, "Added available notification " + name + ", id=" + id);
            }
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error getting available notifications from response", je);
        }
        return overall;
    }

    /**
     * Delegates to the CircleResponseParser singleton for the given context, so the overall-status
     * cache is updated there.
     */
    public static OverallCircleStatus parseDeviceStatus(JSONObject json, Context context) {
        return CircleResponseParser.getInstance(context).parseOverallStatus(json, context);
    }

    /**
     * Writes each scanned SSID's signal into the cache and returns the cache's whole
     * SSID-to-signal map, not just this scan's entries. A malformed entry ends the loop, and
     * earlier entries stay applied.
     */
    public static HashMap<String, Integer> parseWifiScan(JSONObject json) {

        try {
            JSONArray notif = json.getJSONArray("scan");
            if (notif == null) AppLog.logWarning(TAG, "wifi scan json array is null!");
            else for (int i = 0; i < notif.length(); i++) {
                JSONObject obj = notif.getJSONObject(i);

                String ssid = obj.getString("ssid");
                String signal = obj.getString("signal");
                // The signal arrives as text and is converted with Integer.valueOf, so "-60" is
                // stored as -60.
                CacheMediator.getInstance().updateWifiSignalStrengthCache(ssid, Integer.valueOf(signal));
                AppLog.logDebug(TAG, "Added wifi ssid=" + ssid + ", signal=" + signal);
            }
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error getting available notifications from response", je);
        }
        return CacheMediator.getInstance().getCachedWifiSignalStrengthMap();
    }

    /**
     * Case-insensitive match against three accepted words. "success", "OK", "ok" and "TRUE" give
     * true, while "1", "" and null give false.
     */
    public static boolean isSuccessValue(String value) {
        boolean flag = false;

        flag |= "success".equalsIgnoreCase(value);
        flag |= "OK".equalsIgnoreCase(value);
        flag |= "true".equalsIgnoreCase(value);
        return flag;
    }


    /**
     * Success is judged only by the "result" field. The HTTP status plays no part here.
     */
    public static boolean isSuccessResponse(JSONObject json) {
        return isSuccessField(json, "result");
    }

    /**
     * A 200 status short-circuits, so the body is not consulted at all in that case.
     */
    public static boolean isSuccessOrCode(JSONObject json, int statusCode) {
        return statusCode == 200 || isSuccessResponse(json);
    }

    /**
     * Returns false for a null response, a missing field, or a value isSuccessValue rejects. The
     * JSONException for a missing field is swallowed and logged at debug level.
     */
    public static boolean isSuccessField(JSONObject json, String fieldName) {
        if (json == null) {
            AppLog.logWarning(TAG, "Tried parsing null response");
            return false;
        }

        boolean success = false;
        String result;
        try {
            result = json.getString(fieldName);
            success = isSuccessValue(result);
        } catch (JSONException e) {
            AppLog.logDebug(TAG,  "Error getting success from response data " + json.toString());
        }

        return success;
    }

    /**
     * Finds the user entry whose pid matches the profile's pid, ignoring case. It copies back the
     * server's pid and fills the weekend/weekday strings. Only the first match is used, and an
     * unsuccessful or user-less response leaves the profile untouched.
     */
    public static void parseNewProfileInfo(JSONObject userJSONObj, CircleProfile profile) {
        String targetPid = profile.getPid();
        if (userJSONObj == null) {
            String msg = "getInfoForNewProfile null response";
            AppLog.logWarning(TAG, msg);
            return;
        }

        boolean success = isSuccessResponse(userJSONObj);
        if (!success) {
            String msg = "getInfoForNewProfile unsuccessful response";
            AppLog.logWarning(TAG, msg);
            return;
        }

        //success, query/users
        JSONArray users = null;
        try {
            users = userJSONObj.getJSONArray("users");
        } catch (JSONException je) {
            String msg = "getInfoForNewProfile No users in query users response";
            AppLog.logWarning(TAG, msg);
            return;
        }

        int size = users.length();
        for (int i = 0; i < size; i++) {
            JSONObject jo = users.optJSONObject(i);
            if (jo == null) continue;
            String pid = jo.optString("pid");
            if (pid == null) {
                AppLog.logWarning(TAG, "getInfoForNewProfile pid null");
                continue;
            }
            // Because the comparison ignores case, re-reading the pid lets the profile take the
            // server's exact spelling.
            if (pid.equalsIgnoreCase(targetPid)) {
                AppLog.logDebug(TAG,  "getInfoForNewProfile pid match for " + targetPid);
                pid = jo.optString("pid");
                if (Validation.isValid(pid)) {
                    AppLog.logDebug(TAG,  "getInfoForNewProfile pid match for " + targetPid + ", pid=" + pid);
                    profile.setPid(pid);
                }
                // defaultPlatforms is read only for logging. It is not stored on the profile.
                JSONObject toggles = jo.optJSONObject("toggles");
                if (toggles != null) {
                    String defaultPlatforms = toggles.optString("defaultPlatforms");
                    AppLog.logDebug(TAG,  "getInfoForNewProfile pid match for " + targetPid + ", defaultPlatforms=" + defaultPlatforms);
                }
                parseProfileWeekendDays(jo, profile);
                break;
            }
        }
    }

    /**
     * Returns "newPid", or null when the response is null or lacks the field.
     */
    public static String parseNewPid(JSONObject json) {
        if (json == null) {
            AppLog.logWarning(TAG, "Tried parsing null response");
            return null;
        }

        String id = null;
        try {
            id = json.getString("newPid");
        } catch (JSONException e) {
            AppLog.logWarningWithThrowable(TAG,  "Error getting token from response data", e);
        }

        return id;
    }

    /**
     * Returns the "error" field's text, or "" when the response is null or has no such field.
     * Callers cannot tell those two cases apart.
     */
    public static String parseErrorMessage(JSONObject json) {
        if (json == null) {
            AppLog.logWarning(TAG, "Tried parsing null response");
            return "";
        }

        String errorMessage = "";
        try {
            errorMessage = json.getString("error");
        } catch (JSONException e) {
            //no error message or not json response
        }

        return errorMessage;
    }

    /**
     * Returns the "T" entry of report[0].data as an int, matching the key case-insensitively, or
     * -1 when any level is missing. Example: data {"3":"40","T":"90"} gives 90.
     */
    public static int parseUsageTotal(JSONObject json) {
        int total = -1;
        JSONArray report = null;
        try {
            report = json.getJSONArray("report");
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error getting report from response", je);
            return total;
        }

        JSONObject reportItem = null;
        try {
            reportItem = report.getJSONObject(0);
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error parsing report from response", je);
            return total;
        }

        JSONObject data = null;
        JSONArray keys = null;

        try {
            data = reportItem.getJSONObject("data");
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error parsing report from response", je);
            return total;
        }

        try {
            // names() is null for an empty data object, which returns -1 like the other failure
            // cases.
            keys = data.names();
            if (keys == null) return total;
            String key = null;
            for (int i = 0; i < keys.length(); i++) {
                key = keys.getString(i);
                if (key.equalsIgnoreCase("T")) {
                    total = Integer.valueOf(data.getString(key));
                    AppLog.logDebug(TAG, "Got usage total: "+total);
                    return total;
                }
            }
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error parsing report from response", je);
            return total;
        }
        return total;
    }

    /**
     * Returns wifi.status from a successful response, or null for an empty, unsuccessful or
     * incomplete one.
     */
    public static String parseWifiStatus(JSONObject response) {
        if (response == null || response.length() <= 0) {
            AppLog.logWarning(TAG, "Tried getting wifi status from invalid response data");
            return null;
        }

        if (!isSuccessResponse(response)) {
            AppLog.logWarning(TAG, "Tried to parse data from unsuccessful response");
            return null;
        }

        JSONObject wifi = null;
        try {
            wifi = response.getJSONObject("wifi");
        } catch (JSONException e) {
            AppLog.logWarning(TAG,  "No wifi properties in response");
            return null;
        }
        String status = null;

        try {
            status = wifi.getString("status");
        } catch (JSONException e) {
            AppLog.logWarning(TAG,  "No wifi properties in response");
            return null;
        }

        return status;
    }

    /**
     * Loads every cache section from one successful full query response, then persists the cache.
     * Order matters. Devices come first because loadProfileCache resolves each profile's related
     * device uids against the device cache. Categories come before the filter and status passes.
     * saveInstanceToFile runs last so the file holds all of the updates.
     */
    public static void parseFullCache(JSONObject response, Context context, boolean invalidateCache) {
        if (response == null || response.length() <= 0) {
            String msg = "Tried parsing full cache from invalid response data";
            AppLog.logWarning(TAG, msg);
            return;
        }

        boolean success = isSuccessResponse(response);
        if (!success) {
            String msg = "Tried to parse full cache from unsuccessful response";
            AppLog.logWarning(TAG, msg);
            return;
        }

        // Each step re-checks its own part of the response. A section that is absent is skipped
        // and the following steps still run.
        loadDeviceCache(response, context);
        loadProfileCache(response, context, invalidateCache);
        loadCategoriesCache(response, context);
        parseDeviceStatus(response,context);
        parsePlatformsDbVersion(response);
        parseFilterSettings(response, context);
        AdminAccountLoader.loadAdminAccount(context, response);
        parseAccountStatus(context, response);
        parseNotifications(response);
        saveCircleUuid(context, response);
        parseHardware(response);
        CacheMediator.getInstance().saveInstanceToFile(context);
    }

    /**
     * Writes the raw "categories" array to a text file in the app's data directory, reloads it
     * through CircleUtils.loadCachedCategories, and builds the filter list from it. Building the
     * list is what refreshes the in-memory category cache via populateSections.
     */
    public static void loadCategoriesCache(JSONObject response, Context context) {
        AppLog.logDebug(TAG, "loadCategoriesCache");

        JSONArray cats = null;
        try {
            cats = response.getJSONArray("categories");
        } catch (JSONException je) {
            AppLog.logDebug(TAG, "loadCategoriesCache error getting categories from response");
            cats = null;
        }
        if (cats == null) {
            AppLog.logDebug(TAG, "loadCategoriesCache error getting categories from response");
            return;
        }

        //cache categories
        CircleUtils.invalidateCachedCategories(context);
        // The file path is fixed, so each call replaces the previous copy. If the write fails, the
        // reload still runs against whatever the file then holds.
        String directory = context.getApplicationInfo().dataDir;
        String fileName = "circle_categories_cache.txt";
        String filePath = directory + "/" + fileName;

        FileWriter writer = null;
        try {
            writer = new FileWriter(filePath);
            writer.write(cats.toString());
            writer.flush();
            writer.close();
            AppLog.logDebug(TAG, "loadCategoriesCache finished writing to file");
        }
        catch (IOException e) {
            AppLog.logDebug(TAG, "loadCategoriesCache Error caching categories to file");
        }

        JSONObject categories = CircleUtils.loadCachedCategories(context);
        // The hidden flag is false, so the full bucketing runs and updates the category cache.
        ArrayList<CategoryInfo> filterSettings = makeFilterSettingList(categories, context, false);

        // PlatformIconMap.getPlatformIcon is called once per item id from the built list; the icon
        // it returns is not kept here.
        for(CategoryInfo filterItem : filterSettings){
            //assign platform icons
            PlatformIconMap.getPlatformIcon(context, filterItem.getId());
        }
    }

    /**
     * Checks success, then hands the whole response to the CircleResponseParser singleton, which
     * fills the device cache.
     */
    public static void loadDeviceCache(JSONObject response, Context context) {
        if (response == null || response.length() <= 0) {
            String msg = "Tried loading device cache from invalid response data";
            AppLog.logWarning(TAG, msg);
            return;
        }

        boolean success = isSuccessResponse(response);
        if (!success) {
            String msg = "Tried to parse data from unsuccessful response";
            AppLog.logWarning(TAG, msg);
            return;
        }

        CircleResponseParser.getInstance(context).parseDevices(response);
    }

    /**
     * Rebuilds the profile repository and the cached CircleProfile objects from the "users" array.
     * For each user it sets identity, devices, switches, bedtimes and off times, filter toggles,
     * weekend days, time limits and extensions in turn. Each part is parsed in its own try block,
     * so a bad section skips only that section for that user. invalidateCache drops existing
     * profiles first; otherwise users are merged into what is cached.
     */
    public static void loadProfileCache(JSONObject response, Context context, boolean invalidateCache) {

        try {
            AppLog.logDebug(TAG, "loadProfileCache: resp: " + response.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logDebug(TAG, "loadProfileCache invalidateCache=" + invalidateCache);

        if (response == null || response.length() <= 0) {
            String msg = "Tried loading profile cache from invalid response data";
            AppLog.logWarning(TAG, msg);
            return;
        }

        boolean success = isSuccessResponse(response);
        if (!success) {
            String msg = "Tried to parse data from unsuccessful response";
            AppLog.logWarning(TAG, msg);
            return;
        }

        JSONArray users = null;
        try {
            users = response.getJSONArray("users");
        } catch (JSONException je) {
            AppLog.logWarning(TAG, "No users in query users response");
            return;
        }

        CacheMediator cm = CacheMediator.getInstance();

        // The repository gets the whole users array in one parse and update, before the per-user
        // cache loop and independent of it.
        ProfileRepository profileRepository = Profile.getProfileRepository((CircleHomeApplication) context.getApplicationContext());
        // Clearing happens only after the response has been judged usable. A failed response keeps
        // the old profiles.
        if(invalidateCache) {
            cm.getCachedProfiles().clear();
            profileRepository.deleteProfiles();
        }
        profileRepository.updateProfiles(profileRepository.parseProfiles(users));

        int size = users.length();
        AppLog.logDebug(TAG, String.format("Caching %d user profiles", size));

        for (int i = 0; i < size; i++) {
            JSONObject jo = null;
            try {
                jo = users.getJSONObject(i);
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG,  "Error getting JSON object from response array", je);
                continue;
            }

            String pid = null;
            try {
                pid = jo.getString("pid");
                // A user without a pid is skipped entirely, because the pid is the cache key for
                // everything below.
                if (pid == null) throw new JSONException("Invalid null value for pid");
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG,  "Error getting user pid from response", je);
                continue;
            }

            // All later fields are written onto the profile object the cache returns for this pid.
            CircleProfile profile = cm.getCachedProfile(pid);

            String name = null;
            try {
                name = jo.getString("name");
                profile.setName(name);
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG,  "Error getting user name from response", je);
            }

            String ageCategory = null;
            try {
                ageCategory = jo.getString("ageCategory");
                profile.setAgeCategory(ageCategory);
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG,  "Error getting user age category from response", je);
            }

            JSONArray devicesInternalIdJson = null;
            DeviceInfo dev = null;
            try {
                devicesInternalIdJson = jo.getJSONArray("relatedDevices");

                if (devicesInternalIdJson != null) {
                    // The profile's devices are replaced only when "relatedDevices" is present.
                    // Uids not yet in the device cache are logged and dropped, which is why
                    // devices must be loaded before this runs.
                    profile.removeAllDevices();

                    String dInternalId = null;
                    int jsonDeviceInternalIdSize = devicesInternalIdJson.length();
                    for (int j = 0; j < jsonDeviceInternalIdSize; j++) {
                        dInternalId = devicesInternalIdJson.getJSONObject(j).getString("uid");
                        dev = cm.getCachedDevice(dInternalId); //cached devices

                        if (dev == null) {
                            AppLog.logWarning(TAG, "loadProfileCache device null");
                        } else profile.addDevice(dev);
                    }
                }
            } catch (JSONException je) {
                AppLog.logDebug(TAG, "Error getting related devices from response " + je.getMessage());
            }

            // pid and role are set with optString, so a missing role is written as an empty
            // string.
            profile.setPid(jo.optString("pid"));
            profile.setRole(jo.optString("role"));

            String mode = null;
            try {
                mode = jo.getString("mode");
                profile.setMode(mode, context);
            } catch (JSONException je) {
                AppLog.logWarningWithThrowable(TAG,  "Error getting user mode from response", je);
            }

            // Custom switches are replaced on every load. A missing array yields an empty list,
            // which clears the profile's switches.
            ArrayList<CustomSwitch> customSwitchList = parseCustomSwitches(jo);
            profile.setCustomSwitchList(customSwitchList);

            // The category switch map follows the same rule as parsePlatformSwitches: it is
            // replaced only when every entry parses, and a repeated category keeps its last state.
            try {
                JSONArray categorySwitches = jo.getJSONArray("categorySwitches");

                if(categorySwitches != null) {
                    int tempSize = categorySwitches.length();
                    String category = "";
                    String state = "";
                    HashMap<String, String> categorySwitchesMap = new HashMap<>();
                    AppLog.logDebug(TAG, "Loading category off switches for user. count=" + tempSize);
                    for (int j = 0; j < tempSize; j++) {
                        category = categorySwitches.getJSONObject(j).getString("category");
                        state = categorySwitches.getJSONObject(j).getString("state");
                        categorySwitchesMap.put(category, state);
                        AppLog.logError(TAG, "Loaded category switch. "+ category + "=" + state);
                    }
                    AppLog.logError(TAG,  "Loaded category switches.");
                    profile.setCategoryStateMap(categorySwitchesMap);
                }
                else{
                    AppLog.logDebug(TAG, "Null category switches for user " +profile.getPid());
                }
            }
            catch (JSONException je) {
                AppLog.logDebug(TAG, "Error getting user category switches from response for user "+profile.getPid() +" " + je.getMessage());
            }

            parsePlatformSwitches(jo,profile.getPid());

            // Off times count as enabled for any "offTimes" toggle value other than "Off" (any
            // case). A missing toggles object or field gives false. The flag decides how
            // normalizeBedTimeDays fills in or prefixes the days string.
            boolean bedTimeEnabled ;
            try {
                JSONObject toggles = jo.getJSONObject("toggles");
                bedTimeEnabled = !"Off".equalsIgnoreCase(toggles.getString("offTimes"));
            } catch (JSONException je) {
                AppLog.logDebugWithThrowable(TAG,  "Error getting user toggles from response", je);
                bedTimeEnabled = false;
            }
            AppLog.logDebug(TAG, "bedtime enabled "+ bedTimeEnabled);
            try {
                //Parse the new unified 'flex off times'
                JSONArray offTimesJSONArray = jo.getJSONArray("flexOffTimes");
                int attrCount;
                if (offTimesJSONArray != null) {
                    attrCount = offTimesJSONArray.length();
                    AppLog.logDebug(TAG, "Parsing off times START attrCount=" + attrCount + ", flexOffTimeEnabled=" + bedTimeEnabled);
                    // Each entry becomes a weekday bedtime, a weekend bedtime, or a flexible off
                    // time. The two bedtime variables remember which kinds this response has
                    // supplied so far, which drives both the fallback typing of typeless entries
                    // and the final unsetBedTimeDays call.
                    if (attrCount > 0) {
                        JSONObject off_time_obj = null; //holds an "Off Time"
                        // the following are assigned as they're parsed (from the "off times" json array), in case they're explicitly defined
                        BedTimeInfo bedTimeWeekdayInfo = null;
                        BedTimeInfo bedTimeWeekendInfo = null;
                        for (int j = 0; j < attrCount; j++) { //gets each attr of an off time: name, id, start, end, type, days
                            off_time_obj = offTimesJSONArray.getJSONObject(j);
                            AppLog.logDebug(TAG, "RESPONSE JSON OFFTIME" + off_time_obj.toString());
                            String attrStartTime, attrEndTime;
                            String attrDays;
                            String attrName;
                            String attrId = "";
                            String attrIdString="";
                            String attrType = "";

                            // A missing or non-numeric id gives -1 and an empty id string.
                            int attrIdNumber = -1;

                            try {
                                attrIdString = off_time_obj.getString("id");
                                AppLog.logDebug(TAG, "RESPONSE JSON OFFTIME ID STR:"+attrIdString);
                                attrId = attrIdString;
                                attrIdNumber = Integer.parseInt(attrId);
                            } catch (JSONException | NumberFormatException je) {
                                AppLog.logDebugWithThrowable(TAG, "Error getting off time id", je);
                                attrIdString = "";
                                attrIdNumber = -1;
                            }

                            try {
                                attrName = off_time_obj.getString("name");
                            } catch (JSONException je) {
                                attrName = "";
                                AppLog.logDebugWithThrowable(TAG, "Error getting off time name", je);
                            }

                            try {
                                attrType = off_time_obj.getString("type");
                            } catch (JSONException je) {
                                attrType = "";
                                AppLog.logDebugWithThrowable(TAG, "Error getting off time type", je);
                            }

                            // start and end are required. A missing one throws out of the loop to
                            // the outer catch and abandons the remaining entries and the
                            // unsetBedTimeDays step for this user.
                            attrStartTime = off_time_obj.getString("start");
                            attrEndTime = off_time_obj.getString("end");

                            try {
                                attrDays = off_time_obj.getString("days");
                            } catch (JSONException je) {
                                attrDays = null;
                                AppLog.logDebugWithThrowable(TAG, "Error getting off time days", je);
                            }

                            // offTimeDays is the normalized days string used for flexible off times
                            boolean dayStringNotEmpty = true;
                            // offTimeDays is the normalized string for flexible off times.
                            // dayStringNotEmpty is true when the raw days are absent or carry no
                            // n/N marker, so "0123456" enables an off time and "N0123456" disables
                            // it.
                            String offTimeDays = normalizeBedTimeDays(attrDays, bedTimeEnabled);
                            if(offTimeDays != null){
                                dayStringNotEmpty = attrDays == null || (!attrDays.contains("n") && !attrDays.contains("N"));
                            }
                            else{
                                dayStringNotEmpty = true;
                                AppLog.logWarning(TAG, "No days string present for weekday bed time");
                            }

                            // Bedtimes use the raw days string for both the stored days and the
                            // enabled flag, unlike flexible off times. Missing days leave a
                            // bedtime enabled and store null days.
                            boolean bedTimeDayStringNotEmpty = true;
                            if(attrDays != null) {
                                bedTimeDayStringNotEmpty = !attrDays.contains("n") && !attrDays.contains("N");
                            }

                            String toggleType = attrType;

                            // Typeless entries are assigned by order: the first becomes the
                            // weekday bedtime and the second the weekend bedtime, and later ones
                            // stay flexible off times. Example: three typeless entries give
                            // weekday, weekend, then one off time.
                            if(toggleType == null || toggleType.trim().isEmpty()) {
                                if (bedTimeWeekdayInfo == null) {
                                    AppLog.logWarning(TAG, "Old bed time format, assuming weekday bed time");
                                    toggleType = "bedtime_weekday";
                                } else if (bedTimeWeekendInfo == null) {
                                    AppLog.logWarning(TAG, "Old bed time format, assuming weekend bed time");
                                    toggleType = "bedtime_weekend";
                                } else {
                                    AppLog.logWarning(TAG, "Old bed time format, assuming flexible off time");
                                }
                            }

                            AppLog.logDebug(TAG, String.format("Parsing offtime {%s, %s, %s, %s, %s, %s, %s, %s}",
                                    attrName, toggleType, attrStartTime, attrEndTime,
                                    attrDays, 0, 0, dayStringNotEmpty));

                            // The legacy form, type "bedtime" with the name "bedtime_weekday", is
                            // also accepted. The stored type is normalized to "bedtime_weekday"
                            // either way.
                            if ("bedtime_weekday".equalsIgnoreCase(toggleType) ||
                                    (attrName.equalsIgnoreCase("bedtime_weekday")&& toggleType.equalsIgnoreCase("bedtime"))){

                                AppLog.logDebug(TAG, "Parsing bedtime weekday: id: "+attrIdNumber+", idStr: "+attrIdString);
                                // A fresh object replaces the profile's weekday bedtime. If the
                                // response lists two weekday bedtimes, the later one wins.
                                BedTimeInfo bedTimeWeekdayInfoCurrent = new BedTimeInfo();
                                bedTimeWeekdayInfo = bedTimeWeekdayInfoCurrent;

                                bedTimeWeekdayInfoCurrent.setId(attrIdNumber);
                                bedTimeWeekdayInfoCurrent.setIdString(attrIdString);
                                bedTimeWeekdayInfoCurrent.setName(attrName);
                                bedTimeWeekdayInfoCurrent.setType("bedtime_weekday");
                                bedTimeWeekdayInfoCurrent.setBedTime(attrStartTime);
                                bedTimeWeekdayInfoCurrent.setAwakeTime(attrEndTime);
                                bedTimeWeekdayInfoCurrent.setApplicableDays(attrDays);
                                AppLog.logDebug(TAG, "weekday bed time offTimeEnabled? " + dayStringNotEmpty+ ", " + attrDays);
                                bedTimeWeekdayInfoCurrent.setEnabled(bedTimeDayStringNotEmpty);
                                profile.setBedTimeInfoWeekday(bedTimeWeekdayInfoCurrent);

                            } else if ("bedtime_weekend".equalsIgnoreCase(toggleType) ||
                                    (attrName.equalsIgnoreCase("bedtime_weekend")&& toggleType.equalsIgnoreCase("bedtime"))){

                                BedTimeInfo bedTimeWeekendInfoCurrent = new BedTimeInfo();
                                bedTimeWeekendInfo = bedTimeWeekendInfoCurrent;
                                bedTimeWeekendInfoCurrent.setId(attrIdNumber);
                                bedTimeWeekendInfoCurrent.setIdString(attrIdString);
                                bedTimeWeekendInfoCurrent.setName(attrName);
                                bedTimeWeekendInfoCurrent.setType("bedtime_weekend");
                                bedTimeWeekendInfoCurrent.setBedTime(attrStartTime);
                                bedTimeWeekendInfoCurrent.setAwakeTime(attrEndTime);
                                bedTimeWeekendInfoCurrent.setApplicableDays(attrDays);
                                AppLog.logDebug(TAG, "weekend bed time offTimeEnabled? " + dayStringNotEmpty+ ", " + attrDays);
                                bedTimeWeekendInfoCurrent.setEnabled(bedTimeDayStringNotEmpty);
                                profile.setBedTimeInfoWeekend(bedTimeWeekendInfoCurrent);

                            } else {

                                // The off time is built with the profile's age category, which is
                                // why ageCategory is set on the profile before this loop.
                                OffTimeInfo offTimeInfoCurrent = new OffTimeInfo(null, profile.getAgeCategory());
                                offTimeInfoCurrent.setId(attrIdNumber);
                                offTimeInfoCurrent.setIdString(attrIdString);
                                offTimeInfoCurrent.setName(attrName);
                                // The original type is stored here, not the inferred toggleType,
                                // so a typeless third entry keeps an empty type.
                                offTimeInfoCurrent.setType(attrType);
                                offTimeInfoCurrent.setBedTime(attrStartTime);
                                offTimeInfoCurrent.setAwakeTime(attrEndTime);
                                offTimeInfoCurrent.setApplicableDays(offTimeDays);
                                AppLog.logDebug(TAG, "off time offTimeEnabled? " + dayStringNotEmpty+ ", " + offTimeDays);
                                offTimeInfoCurrent.setEnabled(dayStringNotEmpty);

                                AppLog.logDebug(TAG, "off time name: " + attrName + " startMins:0");

                                offTimeInfoCurrent.setId(attrIdNumber);
                                AppLog.logDebug(TAG, "offtime info: " + offTimeInfoCurrent.toString());
                                // Off times are merged into the profile's list rather than
                                // replacing it. Entries the response no longer lists are not
                                // removed here.
                                profile.addOrUpdateOffTime(offTimeInfoCurrent);
                            }
                        }

                        //updates global days appropriately depending on which of the bedtimes weekday/weekend are enabled
                        final boolean processBedTimeInfosFlag = (bedTimeWeekdayInfo != null && bedTimeWeekendInfo != null);
                        // Both bedtimes must have come from this response. With only one present,
                        // the profile's day assignments are left as the setters left them.
                        if(processBedTimeInfosFlag)  {
                            CircleProfile.unsetBedTimeDays(bedTimeWeekdayInfo, bedTimeWeekendInfo);
                        }
                    }
                    AppLog.logDebug(TAG, "Parsing off times END");
                }
            } catch (JSONException je) {
                AppLog.logDebug(TAG, "Error getting user off times from response " + je.getMessage());
            }


            // Filter settings
            JSONObject toggles = jo.optJSONObject("toggles");
            // Time limits and safe search are enabled for any value other than "Off", so a missing
            // key (optString gives "") enables them.
            if (toggles != null) {
                profile.setTimeLimitsEnabled(!"Off".equalsIgnoreCase(toggles.optString("timeLimits")));

                String safeSearchState  = toggles.optString("safeSearch");
                if (safeSearchState != null) {
                    profile.setSafeSearchEnabled(!"Off".equalsIgnoreCase(safeSearchState));
                }
                String defaultPlatforms = toggles.optString("defaultPlatforms");
            }

            // Weekend/weekday strings are derived after the toggles, from the same user object.
            parseProfileWeekendDays(jo, profile);

            // The profile's time-limit list is replaced only when the whole array parses. A
            // missing category or minutes field in any entry keeps the previous list.
            try {
                JSONArray timeLimits = jo.getJSONArray("timeLimits");

                if (timeLimits != null) {
                    ArrayList<TimeLimitInfo> timeLimitsList = new ArrayList<TimeLimitInfo>();
                    int tlSize = timeLimits.length();
                    JSONObject tlKey = null;
                    String category = null;
                    String minStr = null;
                    int minIntNp = -1;
                    String daysStr = null;

                    for (int k = 0; k < tlSize; k++) {
                        tlKey = timeLimits.getJSONObject(k);
                        category = tlKey.getString("category");
                        minStr = tlKey.getString("minutes");
                        daysStr = null;
                        try {
                            daysStr = tlKey.getString("days");
                        } catch (JSONException je) {
                        }
                        // An entry without "days" applies to "weekdays". Example:
                        // {"category":"3","minutes":"60"} becomes limit id "3", 60 minutes, days
                        // "weekdays".
                        daysStr = daysStr == null ? "weekdays" : daysStr;
                        // Non-numeric minutes are stored as -1 rather than skipping the entry.
                        try {
                            minIntNp = Integer.parseInt(minStr);
                        } catch (NumberFormatException x) {
                            AppLog.logWarningWithThrowable(TAG, "Circle had invalid value for time limit " + minStr, x);
                            minIntNp = -1;
                        }

                        // The limit's id is the category string from the response, not a number.
                        TimeLimitInfo limit = new TimeLimitInfo(0, category, -1);
                        limit.setTimeLimitId(category);
                        limit.setTimeLimit(minIntNp);
                        limit.setTimeLimitDaysStr(daysStr);

                        AppLog.logDebug(TAG, "loadProfileCache" + limit);
                        timeLimitsList.add(limit);
                    }

                    profile.setTimeLimitsList(timeLimitsList);
                }
            } catch (JSONException je) {
                String msg = "Error getting user time limits from response ";
                AppLog.logDebug(TAG, msg);
            }

            AppLog.logDebug(TAG, "parsing extensions");

            // Extensions are grouped into per-key lists: time-limit extensions by category id
            // string, off-time extensions by numeric off-time id. Each group is parsed separately,
            // so a failure in one leaves the other intact.
            try {
                JSONObject extensions = jo.getJSONObject("extensions");
                HashMap<String, List<TimeLimitRewardInfo>> timeLimitsRewardMap = new HashMap<>();

                if (extensions != null) {
                    //get the time limit extension
                    try {
                        JSONArray limits = extensions.getJSONArray("limits");

                        if(limits != null){
                            //iterate through limits and get time limit extensions
                            for(int j = 0; j<limits.length(); j++){
                                // A missing category, minutes or date field in any entry abandons
                                // the rest of the limits, and the reward map is then not set on
                                // the profile.
                                JSONObject exObj = limits.getJSONObject(j);
                                List<TimeLimitRewardInfo> timeLimitRewardExtensions = new ArrayList<TimeLimitRewardInfo>();

                                if(exObj != null) {
                                    String catId = exObj.getString("category");
                                    String minutes = exObj.getString("minutes");
                                    String date = exObj.getString("date");

                                    // Unparseable minutes become 0. Example: two entries for
                                    // category "3" with 10 and 15 minutes give a list of two
                                    // rewards under "3".
                                    int minuteLimit = 0;
                                    try {
                                        minuteLimit = Integer.parseInt(minutes);
                                    } catch (NumberFormatException nfe) {
                                        AppLog.logWarningWithThrowable(TAG, "Circle had invalid value for time limit " + minutes, nfe);
                                    }
                                    AppLog.logDebug(TAG, "Parsing extension catId: " + catId + ", date: "+date+" minutes: " + (minutes));
                                    TimeLimitRewardInfo timeLimitExtension = new TimeLimitRewardInfo(catId, minuteLimit, date);

                                    // Entries with an empty category are logged and left out of
                                    // the map.
                                    if (catId != null && !catId.isEmpty()) {
                                        if (timeLimitsRewardMap.get(catId) == null) {
                                            timeLimitRewardExtensions.add(new TimeLimitRewardInfo(catId, minuteLimit, date));
                                            timeLimitsRewardMap.put(catId, timeLimitRewardExtensions);
                                        } else {
                                            timeLimitsRewardMap.get(catId).add(timeLimitExtension);
                                        }
                                    }
                                    else{
                                        AppLog.logDebug(TAG, "Catid invalid");
                                    }
                                }
                            }

                            // Set even when empty, which clears earlier rewards when the response
                            // lists no usable limits.
                            profile.setTimeLimitsRewardsMap(timeLimitsRewardMap);

                            for(String key : timeLimitsRewardMap.keySet()) {
                                AppLog.logDebug(TAG, "RESPONSE FACTORY: "+key+ ", "+timeLimitsRewardMap.get(key).get(0).toString());
                            }
                        }
                    }
                    catch(JSONException e){
                        String msg = "Error getting user time limit extensions from response " + e.getMessage();
                        AppLog.logDebugWithThrowable(TAG, msg, new Exception());
                    }


                    // get the users offtimes
                    try {
                        HashMap<Integer, List<OffTimeRewardInfo>> offTimesRewardMap = new HashMap<>();
                        JSONArray offTimesReward = null;
                        offTimesReward = extensions.getJSONArray("offTimes");
                        if(offTimesReward != null) {
                            for(int j = 0; j<offTimesReward.length(); j++) {

                                List<OffTimeRewardInfo> offTimesRewardInfo = new ArrayList<>();
                                JSONObject offTimesRewardsObj = offTimesReward.getJSONObject(j);

                                if(offTimesRewardsObj != null) {

                                    String offTimeId = offTimesRewardsObj.getString("offTimeId");
                                    // An unparseable off-time id becomes -1, so all such entries
                                    // share the -1 key. Unparseable start or end minutes become 0.
                                    int offTimeIdNo = -1;

                                    try{
                                        offTimeIdNo = Integer.parseInt(offTimeId);
                                    }
                                    catch (NumberFormatException e){
                                        AppLog.logWarning(TAG, "Circle had invalid value for offtime id" + offTimeId);
                                    }

                                    String startMinutes = offTimesRewardsObj.getString("startMinutes");

                                    int startMinutesNo = 0;
                                    try{
                                        startMinutesNo = Integer.parseInt(startMinutes);
                                    }
                                    catch (NumberFormatException e){
                                        AppLog.logWarning(TAG, "Circle had invalid value for extension start Minutes" + startMinutes);
                                    }

                                    String endMinutes = offTimesRewardsObj.getString("endMinutes");

                                    int endMinutesNo = 0;
                                    try{
                                        endMinutesNo = Integer.parseInt(endMinutes);
                                    }
                                    catch (NumberFormatException e){
                                        AppLog.logWarning(TAG, "Circle had invalid value for extension end Minutes" + startMinutes);
                                    }

                                    String date = offTimesRewardsObj.getString("date");

                                    OffTimeRewardInfo offTimeExtension = new OffTimeRewardInfo(offTimeIdNo, startMinutesNo, endMinutesNo, date);

                                    // The first reward for an id starts that id's list, and later
                                    // ones are appended in response order.
                                    if(offTimesRewardMap.get(offTimeIdNo) == null) {
                                        offTimesRewardInfo.add(offTimeExtension);
                                        offTimesRewardMap.put(offTimeIdNo, offTimesRewardInfo);
                                    }
                                    else {
                                        offTimesRewardMap.get(offTimeIdNo).add(offTimeExtension);
                                    }

                                }
                            }

                            profile.setOffTimeRewardsMap(offTimesRewardMap);
                            for(Integer ofId : offTimesRewardMap.keySet()){
                                AppLog.logDebug(TAG, "RESPONSE FACTORY: offtimeRewardMap"+ofId);
                                List<OffTimeRewardInfo> offTimeRewardInfoList = offTimesRewardMap.get(ofId);
                                for(int k=0;k<offTimeRewardInfoList.size();k++){
                                    AppLog.logDebug(TAG, "RESPONSE FACTORY: offtimeRewardMap"+offTimeRewardInfoList.get(k).toString());
                                }
                            }
                        }

                    }
                    catch (JSONException e) {
                        String msg = "Error getting user offtime extensions " + e.getMessage()+", "+profile.getName()+", "+profile.getPid();
                        AppLog.logDebug(TAG, msg);
                    }
                }


            } catch (JSONException je) {
                String msg = "Error getting user extensions from response " + je.getMessage();
                AppLog.logDebugWithThrowable(TAG,  msg, je);
            }
        }

        // The count covers every cached profile, including ones kept from before when
        // invalidateCache is false.
        int profileCount = cm.getCachedProfileCount();
        AppLog.logDebug(TAG, "loadProfileCache end profileCount=" + profileCount);
    }

    /**
     * Builds the time-limit screen rows. The list opens with a whole-profile row keyed "T" and a
     * blank description row. Then come a popular-platforms section and a categories section, each
     * with a limit row and a description row per item, and two footer rows at the end.
     * timeLimitslookupMap maps limit ids to the values passed to setTimeLimitByNpIdx. A null
     * context or response returns an empty list.
     */
    public static ArrayList<CategoryInfo> buildTimeLimitItems(Context context, JSONObject response, HashMap<String, Integer> timeLimitslookupMap) {
        ArrayList<CategoryInfo> items = new ArrayList<CategoryInfo>();
        if (context == null) {
            String msg = "Cannot make time limits list, null context";
            AppLog.logDebug(TAG, msg);
            return items;
        }
        if (response == null) {
            String msg = "Cannot make time limits list, null json response";
            AppLog.logDebug(TAG, msg);
            return items;
        }

        CircleProfile userProfile = CircleProfile.getEditableInstance(context);
        String ageCategory = userProfile.getAgeCategory();

        FilterBuckets buckets = new FilterBuckets();
        // Uses selected-platforms mode with the profile's age category as the filter level, so
        // platforms the profile lacks can still appear here.
        populateSectionsWithResponse(context, buckets, response, ageCategory, true);

        Resources res = context.getResources();
        // Items whose category or platform state is "Off" or "Unmanaged" (any case) get no limit
        // row.
        Map<String, String> categoriesStateMap = userProfile.getCategoryStateMap();
        Map<String, String> platformsStateMap = userProfile.getPlatformStateMap();

        TimeLimitInfo limitProfile = new TimeLimitInfo(0, userProfile.getName(), -1);
        limitProfile.setTimeLimitId("T");
        // The whole-profile row takes its value from the "T" key when the map has one. Otherwise
        // it keeps the default from its constructor.
        if(timeLimitslookupMap != null && timeLimitslookupMap.get("T")!= null) {
            limitProfile.setTimeLimitByNpIdx(timeLimitslookupMap.get("T"));
        }
        items.add(limitProfile);

        CategoryInfo catgoryDescriptionItem = new CategoryDescription(0, "FILTERITEMNAME_CATEGORYDESCRIPTION", "");
        catgoryDescriptionItem.setViewType(4);
        items.add(catgoryDescriptionItem);

        // The header is added whenever the bucket is non-empty, even if every platform in it is
        // then skipped by the state checks.
        if (buckets.popularPlatforms.size() > 0) {
            CategoryInfo header = new CategoryListHeader();
            header.setName(res.getString(R.string.popularplatforms));
            header.setViewType(0);
            items.add(header);

            for (FilterPlatform item : buckets.popularPlatforms) {
                String id = String.valueOf(item.getId());
                // A platform is checked against the category state map first and then the platform
                // state map, both keyed by the id string. Either one being Off or Unmanaged hides
                // it.
                if(categoriesStateMap!=null) {
                    String currCategoryState = categoriesStateMap.get(id);
                    if(currCategoryState != null &&(
                            currCategoryState.equalsIgnoreCase("Off")||
                                    currCategoryState.equalsIgnoreCase("Unmanaged"))){
                        String msg = "Skipping "+ item.getName() + ":"+currCategoryState;
                        AppLog.logDebug(TAG, msg);
                        continue;
                    }
                }

                if(platformsStateMap!=null) {
                    String currPlatformState = platformsStateMap.get(id);
                    if(currPlatformState != null &&(
                            currPlatformState.equalsIgnoreCase("Off")||
                                    currPlatformState.equalsIgnoreCase("Unmanaged"))){
                        String msg = "Skipping "+ item.getName() + ":"+currPlatformState;
                        AppLog.logDebug(TAG, msg);
                        continue;
                    }
                }
                TimeLimitInfo limit = new TimeLimitInfo(item.getId(), item.getName(), -1);
                limit.setTimeLimitId(String.valueOf(item.getId()));
                limit.setParentCatId(item.getParentCatId());
                limit.setViewType(1);

                // Ids missing from the lookup map keep the constructor's default limit.
                if(timeLimitslookupMap != null && timeLimitslookupMap.get(limit.getTimeLimitId()) != null){
                    limit.setTimeLimitByNpIdx(timeLimitslookupMap.get(limit.getTimeLimitId()));
                }

                items.add(limit);

                CategoryInfo catgoryItem = new CategoryDescription(item.getId(), "FILTERITEMNAME_CATEGORYDESCRIPTION", item.getDescription());
                catgoryItem.setViewType(4);
                items.add(catgoryItem);
            }
        }

        if (buckets.categories.size() > 0) {
            CategoryInfo header = new CategoryListHeader();
            header.setName(res.getString(R.string.categories));
            header.setViewType(0);
            items.add(header);

            for (FilterCategory item : buckets.categories) {
                int id = item.getId();
                // These three ids are skipped for time limits even though they pass bucketing.
                if (id == 62 || id == 63 || id == 19) {
                    AppLog.logDebug(TAG, "Skipping time limit item for ux-invalid category " + id);
                    continue;
                }

                if(categoriesStateMap!=null) {
                    String currCategoryState = categoriesStateMap.get(String.valueOf(item.getId()));
                    if (currCategoryState != null && (
                            currCategoryState.equalsIgnoreCase("Off") ||
                                    currCategoryState.equalsIgnoreCase("Unmanaged"))) {
                        String msg = "Skipping " + item.getName() + ":" + currCategoryState;
                        AppLog.logDebug(TAG, msg);
                        continue;
                    }
                }
                TimeLimitInfo limit = new TimeLimitInfo(id, item.getName(), -1);
                limit.setTimeLimitId(String.valueOf(id));
                limit.setParentCatId(item.getParentCatId());
                limit.setViewType(2);

                if(timeLimitslookupMap != null && timeLimitslookupMap.get(limit.getTimeLimitId()) != null){
                    limit.setTimeLimitByNpIdx(timeLimitslookupMap.get(limit.getTimeLimitId()));
                }

                items.add(limit);
                CategoryInfo catgoryItem = new CategoryDescription(item.getId(), "FILTERITEMNAME_CATEGORYDESCRIPTION", item.getDescription());
                catgoryItem.setViewType(4);
                items.add(catgoryItem);
            }
        }

        // The same footer object is added twice, so the list ends with two footer rows.
        TimeLimitInfo footer = new TimeLimitInfo();

        items.add(footer);
        items.add(footer);

        return items;
    }

    /**
     * Builds the sorted custom switch list from "customSwitches". Entries missing site or toggle
     * are skipped one by one, and a missing array returns an empty list.
     */
    public static ArrayList<CustomSwitch> parseCustomSwitches(JSONObject userJSONObj) {
        ArrayList<CustomSwitch> customSwitchArrayList = new ArrayList<CustomSwitch>();

        try {
            JSONArray customSwitches = userJSONObj.getJSONArray("customSwitches");
            if (customSwitches == null)
                AppLog.logWarning(TAG, "custom switches json array is null!");
            else {
                for (int i = 0; i < customSwitches.length(); i++) {
                    try {
                        JSONObject obj = customSwitches.getJSONObject(i);
                        String site = obj.getString("site");
                        String toggle = obj.getString("toggle");

                        CustomSwitch customSwitch = new CustomSwitch(site,toggle);
                        customSwitchArrayList.add(customSwitch);
                        AppLog.logDebug(TAG, "Added custom switch site=" + site + ", toggle=" + toggle);
                    } catch (JSONException je) {
                        AppLog.logDebugWithThrowable(TAG,  "Error getting custom switch", je);
                    }
                }
                // Sorted by site, ignoring case, so "Example.com" and "example.com" compare as
                // equal and keep their relative order.
                Collections.sort(customSwitchArrayList, new Comparator<CustomSwitch>() {
                    @Override
                    public int compare(CustomSwitch lhs, CustomSwitch rhs) {
                        return lhs.getSite().compareToIgnoreCase(rhs.getSite());
                    }
                });
            }
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error getting custom switches", je);
        }
        return customSwitchArrayList;
    }

    /**
     * Delegates to the CircleResponseParser singleton, which also updates the device cache.
     */
    public static List<DeviceInfo> parseDevices(JSONObject response, Context context) {
        return CircleResponseParser.getInstance(context).parseDevices(response);
    }


    /**
     * General filter list for the full-cache load: no hidden-bucket shortcut and no filter level.
     */
    public static ArrayList<CategoryInfo> parseFilterSettings(JSONObject response, Context context) {
        ArrayList<CategoryInfo> filterArrayList = makeFilterSettingList(response, context, false);

        return filterArrayList;
    }



    /**
     * Lays out the filter settings screen. It starts with a filter-levels row (view type 5),
     * followed by privacy-and-safety, popular-platforms and categories sections, each with a
     * header when non-empty. hiddenBucketFlag returns only the levels row, but populateSections
     * has already run by then and updated the category cache either way.
     */
    public static ArrayList<CategoryInfo> makeFilterSettingList(JSONObject json,
                                                                Context context, boolean hiddenBucketFlag) {
        AppLog.logDebug(TAG,  "makeFilterSettingList hidePlatformsCategories"+ hiddenBucketFlag);
        ArrayList<CategoryInfo> items = new ArrayList<CategoryInfo>();

        FilterBuckets buckets = new FilterBuckets();

        // A null filter type treats every in-range item as visible, so hiddenCategories stays
        // empty on this path.
        populateSections(context, buckets, json, null);

        CategoryInfo header = new CategoryListHeader();
        CategoryInfo levels = new FilterCategory();
        levels.setViewType(5);
        levels.setName("VIEWTYPE_FILTERLEVELS");
        items.add(levels);

         if(hiddenBucketFlag){
            //return the filter levels item only
            return items;
        }
        else {
             // Section order is fixed here: privacy and safety, then platforms, then categories.
             // Items are added in the name order the buckets were filled in.
             if (buckets.privacyAndSafety.size() > 0) {
                 header = new CategoryListHeader();
                 header.setName(context.getString(R.string.privacyandsafety));
                 header.setViewType(0);
                 items.add(header);
                 items.addAll(buckets.privacyAndSafety);
             }

             if (buckets.popularPlatforms.size() > 0) {

                 header = new CategoryListHeader();
                 header.setName(context.getString(R.string.popularplatforms));
                 header.setViewType(0);
                 items.add(header);
                 items.addAll(buckets.popularPlatforms);
             }

             if (buckets.categories.size() > 0) {
                 header = new CategoryListHeader();
                 header.setName(context.getString(R.string.categories));
                 header.setViewType(0);
                 items.add(header);
                 items.addAll(buckets.categories);
             }
         }
        return items;
    }


    /**
     * Updates ids on off times and bedtimes already cached for the profile, matching each response
     * entry by exact name and type. It creates and removes nothing, so entries without a cached
     * counterpart are ignored. The "offTimes" toggle is read only for logging.
     */
    public static void makeOffTimesList(JSONObject json, String pid) {

        AppLog.logDebug(TAG, "RESPONSE FACTORY makeOffTimesList");
        CacheMediator cacheMediator = CacheMediator.getInstance();
        CircleProfile currentProfile = cacheMediator.getCachedProfile(pid);

        boolean toggleOn = false;
        try {
            JSONObject toggles = json.getJSONObject("toggles");
            toggleOn = !"Off".equalsIgnoreCase(toggles.getString("offTimes"));
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error getting user toggles from response", je);
        }
        AppLog.logDebug(TAG, "bedtime enabled "+ toggleOn);

        try {
            //Parse the new unified 'flex off times'
            JSONArray offTimesJSONArray = json.getJSONArray("flexOffTimes");
            int attrCount=0;
            if(offTimesJSONArray != null) {
                attrCount = offTimesJSONArray.length();
                AppLog.logDebug(TAG, "Parsing off times START attrCount="+attrCount +", bedtimeEnabled=" + toggleOn);
                if(attrCount>0) {
                    JSONObject off_time_obj = null; //holds an "Off Time"
                    // the cached bed times, refreshed from the profile on each pass
                    BedTimeInfo bedTimeWeekdayInfo = null;
                    BedTimeInfo bedTimeWeekendInfo = null;
                    for(int i = 0; i < attrCount; i++){ //gets each attr of an off time: name, id, type
                        off_time_obj = offTimesJSONArray.getJSONObject(i);
                        AppLog.logDebug(TAG, "RESPONSE JSON OFFTIME"+ off_time_obj.toString());
                        String attrName;

                        String attrId = "";
                        String attrIdString="";

                        String attrType = "";
                        int attrIdNumber = -1;

                        // A missing or non-numeric id gives -1 and "". A matching cached entry is
                        // then overwritten with those values.
                        try {
                            attrIdString = off_time_obj.getString("id");
                            AppLog.logDebug(TAG, "RESPONSE JSON OFFTIME ID STR:"+attrIdString);
                            attrId = attrIdString;
                            attrIdNumber = Integer.parseInt(attrId);
                        } catch (JSONException | NumberFormatException je) {
                            attrIdNumber = -1;
                            AppLog.logDebugWithThrowable(TAG, "Error getting off time id", je);
                            attrIdString = "";
                        }

                        try {
                            attrName = off_time_obj.getString("name");
                        } catch (JSONException je) {
                            attrName = "";
                            AppLog.logDebugWithThrowable(TAG, "Error getting off time name", je);
                        }
                        try {
                            attrType = off_time_obj.getString("type");
                        } catch (JSONException je) {
                            attrType = "";
                            AppLog.logDebugWithThrowable(TAG, "Error getting off time type", je);
                        }

                        // Typeless entries are typed by the bedtime variables, which hold the
                        // profile's bedtimes as of the previous pass. The first pass sees null, so
                        // a typeless first entry is always treated as the weekday bedtime.
                        if(attrType== null || attrType.trim().isEmpty()) {
                            if (bedTimeWeekdayInfo == null) {
                                AppLog.logWarning(TAG, "Old bed time format, assuming weekday bed time");
                                attrType = "bedtime_weekday";
                            } else if (bedTimeWeekendInfo == null) {
                                AppLog.logWarning(TAG, "Old bed time format, assuming weekend bed time");
                                attrType = "bedtime_weekend";
                            } else {
                                AppLog.logWarning(TAG, "Old bed time format, assuming flexible off time");
                            }
                        }

                        String msg = String.format("Parsing offtime {%s, %s, %s}",
                                attrIdString, attrName, attrType);


                        AppLog.logDebug(TAG, msg);

                        //get the current off time info from the cache
                        List<OffTimeInfo> offTimes = currentProfile.getOffTimeList();
                        // Every cached off time with the same name and type gets the id, so
                        // duplicates in the cache all receive it.
                        for(OffTimeInfo offTime : offTimes){
                            if(offTime.getName().equals(attrName) && offTime.getType().equals(attrType)){
                                offTime.setId(attrIdNumber);
                                offTime.setIdString(attrIdString);
                                AppLog.logDebug(TAG, "Updated offtime:" + attrName+ "id: "+attrIdNumber+"type: "+ attrType);
                            }
                        }

                        // The getName and getType comparisons are case-sensitive, unlike the type
                        // checks in loadProfileCache.
                        bedTimeWeekdayInfo = currentProfile.getBedTimeInfoWeekday();
                        if(bedTimeWeekdayInfo!= null &&bedTimeWeekdayInfo.getName().equals(attrName) && bedTimeWeekdayInfo.getType().equals(attrType)){
                            bedTimeWeekdayInfo.setId(attrIdNumber);
                            bedTimeWeekdayInfo.setIdString(attrIdString);
                            AppLog.logDebug(TAG, "Updated bedtimeWeekday:" + attrName+ "id: "+attrIdNumber+"type: "+ attrType);
                        }

                        bedTimeWeekendInfo = currentProfile.getBedTimeInfoWeekend();
                        if(bedTimeWeekendInfo!= null &&bedTimeWeekendInfo.getName().equals(attrName) && bedTimeWeekendInfo.getType().equals(attrType)){
                            bedTimeWeekendInfo.setId(attrIdNumber);
                            bedTimeWeekendInfo.setIdString(attrIdString);
                            AppLog.logDebug(TAG, "Updated bedtimeWeekend:" + attrName+ "id: "+attrIdNumber+"type: "+ attrType);
                        }
                    }
                }
                AppLog.logDebug(TAG, "Parsing off times END");
            }

        } catch (JSONException je) {
            String msg = "Error getting user off times from response " + je.getMessage();
            AppLog.logDebug(TAG, msg);
        }

    }



    /**
     * Builds per-category usage with per-site minutes from a report response. An optional category
     * report orders the categories by minutes (highest first) and supplies each category's total.
     * Categories totalling under 5 minutes and sites under 5 minutes are dropped. Any missing
     * report level returns what has been collected so far, which is usually an empty list.
     */
    public static ArrayList<UsageCategory> parseUsageReport(JSONObject json, JSONObject catJson, Context context) {
        ArrayList<UsageCategory> usage = new ArrayList<UsageCategory>();
        JSONArray report = null;
        JSONObject reportItem = null;
        JSONObject reportCatsItem = null;
        JSONObject data = null;
        JSONObject catsData = null;
        JSONArray keys = null;
        JSONArray catskeys = null;

        int attrCount = 0;

        //parse out mapping of categories and their minutes; later used when totaling category usage minutes from the sites.
        int domainCatMinutes = 0;
        String minStr = null;
        String catId = null;
        // Without catJson, categories come in data.names() order and every category total is taken
        // as 0.
        if (catJson != null) {
            //get categorymap
            try {
                report = catJson.getJSONArray("report");
            } catch (JSONException je) {
                AppLog.logDebugWithThrowable(TAG,  "Error getting report from response", je);
                return usage;
            }

            try {
                reportCatsItem = report.getJSONObject(0);
            } catch (JSONException je) {
                AppLog.logDebugWithThrowable(TAG,  "Error parsing report from response", je);
                return usage;
            }

            //query for the key 'data'
            try {
                catsData = reportCatsItem.getJSONObject("data");
            } catch (JSONException je) {
                AppLog.logDebugWithThrowable(TAG,  "Error parsing report from response", je);
                return usage;
            }

            try {
                //sort the categories such that categories with higher minutes are processed first.
                TreeSet<String> categorySet = new TreeSet<String>(new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // Orders entries by the numeric minutes before the first '.', then by the
                        // whole string. The tiebreak keeps two categories with equal minutes from
                        // collapsing into one TreeSet entry, as "30.4" and "30.7" would otherwise.
                        int c = Double.compare(Double.parseDouble(lhs.substring(0, lhs.indexOf('.'))),
                                Double.parseDouble(rhs.substring(0, rhs.indexOf('.'))));
                        return c != 0 ? c : lhs.compareTo(rhs);
                    }
                });
                Iterator<String> keysIter = catsData.keys();
                if (keysIter == null) {
                    // do nothing
                } else {
                    while (keysIter.hasNext()) {
                        // Each key of the category data is a category id, and its value is that
                        // category's minute total.
                        catId = keysIter.next();
                        // Ignoring the internet traffic that is un-categorised
                        if ("62".equals(catId)) {
                            AppLog.logDebug(TAG, "Skipping unknown ips (62) category in response");
                        }
                        else {
                            minStr = catsData.getString(catId);
                            // Each entry is stored as "minutes.catId" in a TreeSet, so the set is
                            // ordered by the numeric minutes, then by the combined key. Iterating it in
                            // descending order then yields the category order for the report.
                            // Example: "45.3" and "12.9" come out as "45.3" then "12.9", giving
                            // catIds "3" and "9".
                            categorySet.add(minStr + "." + catId);
                        }
                    }
                }
                Iterator<String> descendingIterator = categorySet.descendingIterator();
                if (descendingIterator == null) {
                } else {
                    keys = new JSONArray();
                    while (descendingIterator.hasNext()) {
                        String key = descendingIterator.next();
                        AppLog.logDebug(TAG, "keys.next()=" + key);
                        // Separate the category and minutes
                        String[] split = key.split("\\.");
                        // The id is the part after the first dot. Example: "45.3" splits to
                        // ["45","3"] and "3" is appended, so keys ends up as category ids ordered
                        // by falling minutes.
                        keys.put(split[1]);
                        AppLog.logDebug(TAG, "Added sorted category "+ split[1]);
                    }
                }

            } catch (JSONException je) {
                AppLog.logDebugWithThrowable(TAG,  "Error parsing report from response", je);
                return usage;
            }
        }


        //get catdatafrom reportitems
        try {
            report = json.getJSONArray("report");
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error getting report from response", je);
            return usage;
        }

        try {
            reportItem = report.getJSONObject(0);
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error parsing report from response", je);
            return usage;
        }

        try {
            data = reportItem.getJSONObject("data");
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error parsing report from response", je);
            return usage;
        }

        try {
            // The report's own data keys are fetched in both modes. An empty data object returns
            // early even when catJson supplied an ordering.
            catskeys = data.names();
            if (catskeys == null) return usage;
            // The loop runs over the sorted catJson ids when present, otherwise over the report's
            // own keys.
            attrCount = catsData==null?catskeys.length():keys.length();

            for (int i = 0; i < attrCount; i++) {
                String id = catsData==null?catskeys.getString(i):(String)keys.get(i);

                // Categories missing from the cache are kept only when the id is numeric and
                // passes UiHelper.isInRangeB. They then get a placeholder CategoryInfo with an
                // empty name.
                CategoryInfo categoryInfo = CacheMediator.getInstance().getCachedCategory(id);

                if(categoryInfo == null) {
                    try {
                        int idTest = Integer.parseInt(id);
                        if (!UiHelper.isInRangeB(idTest)) {
                            continue;
                        }
                        categoryInfo = new CategoryInfo(idTest, "");
                    } catch (NumberFormatException e) {
                        AppLog.logDebug(TAG, "NumberFormatException for catId: " + id);
                        continue;
                    }
                }

                JSONObject sitesData = null;
                // A category present in catJson but absent from the report's data is still added,
                // with its catJson minutes and no sites. This path skips the 5-minute threshold
                // applied further down.
                try {
                    sitesData = data.getJSONObject(id);
                } catch (JSONException je) {
                    AppLog.logWarningWithThrowable(TAG, "could not get sitesData for catId " + id, je);
                    // Can't find catId value;
                    if (catsData == null)
                        domainCatMinutes = 0;
                    else domainCatMinutes = Integer.valueOf(catsData.getString(id));
                    AppLog.logDebug(TAG, "Total minutes for unknown sites category "+id+"="+domainCatMinutes+" creating and adding to usage anyways w/empty domain list");

                    usage.add(new UsageCategory(categoryInfo, domainCatMinutes, new ArrayList<UsageCategory.AppUsage>()));
                    continue;
                }
                // Each site key maps to a minutes string. Example: sites {a:"30", b:"4"} keep only
                // a, because 4 is under 5. A non-numeric value is logged and skipped.
                JSONArray sites = sitesData.names();
                if (sites == null) sites = new JSONArray();
                ArrayList<UsageCategory.AppUsage> sitesUsage = new ArrayList<UsageCategory.AppUsage>();
                AppLog.logDebug(TAG, sites.length() + " domains for category " + id);
                for (int j = 0; j < sites.length(); j++) {
                    String site = sites.getString(j);
                    try {
                        int minutes = Integer.parseInt(sitesData.getString(site));
                        if (minutes < 5)
                            continue;
                        sitesUsage.add(new UsageCategory.AppUsage(site, minutes));
                        AppLog.logDebug(TAG, "added domain " + site + " to usage list for category " + id + " minutes=" + minutes);
                    } catch (NumberFormatException n) {
                        AppLog.logDebugWithThrowable(TAG,  "Error parsing minutes from string " + sitesData.getString(site), n);
                    }
                }
                if (catsData == null)
                    domainCatMinutes = 0;
                else domainCatMinutes = Integer.valueOf(catsData.getString(id));

                AppLog.logDebug(TAG, "Total minutes for category "+id+"="+domainCatMinutes);

                // Example: a category with 45 minutes is added with its kept sites; one with 3
                // minutes is dropped along with all its sites.
                if (domainCatMinutes >= 5) {
                    AppLog.logDebug(TAG, "Added usage list item for cat "+id);
                    usage.add(new UsageCategory(categoryInfo, domainCatMinutes, sitesUsage));
                }
            }
        } catch (JSONException je) {
            AppLog.logDebugWithThrowable(TAG,  "Error parsing report from response", je);
            return usage;
        }
        return usage;
    }

    /**
     * Parses the account status through AccountStatusParser and stores the status and its update
     * time through SubscriptionManager. Each value is stored only when it passes validation.
     */
    public static void parseAccountStatus(Context context, JSONObject response) {
        if (response == null) {
            AppLog.logDebug(TAG, "parseAccountStatus null response");
            return;
        }

        AccountStatus status = AccountStatusParser.INSTANCE.parseAccountStatus(response);

        String accountStatus = status.getStatus();
        if (Validation.isValid(accountStatus)) {
            SubscriptionManager.setAccountStatus(context, accountStatus);
        }

        String statusUpdatedTime = status.getStatusUpdatedTime();
        if (Validation.isValid(statusUpdatedTime)) {
            SubscriptionManager.setAccountStatusUpdatedTime(context, statusUpdatedTime);
        }
    }

    /**
     * Copies account id, display name, email and the encrypted access token into the SecureStore,
     * each only when valid, so absent fields keep their old values. It then passes the same object
     * to SubscriptionManager.initFromAccountData. A null object returns before either step.
     */
    private static void parseAdminAccountData(Context context, JSONObject json) {
        if (json == null) {
            AppLog.logWarning(TAG, "parseAdminAccountData null");
            return;
        }

        String accountId = json.optString("account-id");
        String name = json.optString("display-name");
        String email = json.optString("email");
        AppLog.logDebug(TAG, String.format("parseAdminAccountData accountId=%s, name=%s", accountId, name));

        SecureStore secureStoreInstance = CircleMediaDatabase.get(context);

        if (Validation.isValid(accountId)) {
            secureStoreInstance.storeValue("accountId", accountId);
        }
        if (Validation.isValid(name)) {
            secureStoreInstance.storeValue("name", name);
        }
        if (Validation.isValid(email)) {
            secureStoreInstance.storeValue("email", email);
        }

        String encryptedAccessToken = json.optString("encrypted-access-token");
        if (Validation.isValid(encryptedAccessToken)) {
            secureStoreInstance.storeValue("encryptedAccessToken", encryptedAccessToken);
        }

        SubscriptionManager.initFromAccountData(context, json);
    }

    /**
     * Returns "circleid", or "" when absent (optString), and null only for a null response.
     */
    public static String parseAdminCircleId(JSONObject response) {
        if (response == null) {
            AppLog.logWarning(TAG, "parseAdminCircleId response null");
            return null;
        }
        String circleId = response.optString("circleid");
        AppLog.logDebug(TAG, "parseAdminCircleId circleid=" + circleId);
        return circleId;
    }

    /**
     * Reads the nested error.message. A null response or a missing error object gives "".
     */
    public static String parseAdminTokenError(JSONObject response) {
        if(response == null) return "";

        JSONObject errorJson = response.optJSONObject("error");
        AppLog.logDebug(TAG, "parseAdminTokenError errorJson=" + errorJson);
        if(errorJson == null) return "";

        String errorResult = errorJson.optString("message");
        AppLog.logDebug(TAG, "parseAdminTokenError errorResult=" + errorResult);
        return errorResult;
    }

    /**
     * Handles the admin token response in a set order: circle id, account status, token, stored
     * circle id, then account data. It returns the token chosen by parseTokensResponse, or null
     * for a null response.
     */
    public static String parseAdminTokenResponse(Context context, JSONObject resp) {
        AppLog.logDebug(TAG, "parseAdminTokenResponse");

        if (resp == null) {
            AppLog.logWarning(TAG, "parseAdminTokenResponse resp null");
            return null;
        }

        AppLog.logDebug(TAG, "parseAdminTokenResponse resp received");

        String circleId = parseAdminCircleId(resp);
        SecureStore secureStoreInstance = CircleMediaDatabase.get(context);

        String status = resp.optString("status");
        AppLog.logDebug(TAG,"parseAdminTokenResponse status: "+ status);
        // The status is passed on without validation, so a missing field hands "" to
        // SubscriptionManager.
        SubscriptionManager.setAccountStatus(context,status);

        String token = parseTokensResponse(context, resp);
        // The circle id is stored without validation, so an absent field stores "".
        secureStoreInstance.storeValue("vccCircleId", circleId);

        // Do the account data parsing
        JSONObject accountDataJSONObject = resp.optJSONObject("account-data");
        // A missing "account-data" object passes null, which parseAdminAccountData ignores after a
        // warning.
        parseAdminAccountData(context, accountDataJSONObject);

        return token;
    }

    /**
     * Reads only the top-level "circleUUID", with no fallback to the "overall" object as
     * saveCircleUuid has. It returns "" for a null response or a missing field.
     */
    public static String parseCuuid(JSONObject response) {
        String cuuid = "";
        if (response == null) {
            AppLog.logWarning(TAG, "parseCUUID null response");
            return cuuid;
        }
        cuuid = response.optString("circleUUID");
        return cuuid;
    }
}
