/*
 * Turns server JSON into app model objects and stores the results in the shared CacheMediator
 * cache. parseDevices builds a fresh DeviceInfo list from a devices array, copies each device's
 * locally checked flag from the cached entry with the same uid, and then replaces the cached
 * device list with the new list. parseOverallStatus instead changes the cached OverallCircleStatus
 * in place, overwrites only the fields present in the response, and returns that same object.
 * getInstance hands out one shared CircleLogic, which must be a subclass of this type because it
 * is returned as one.
 */
package com.telleria.circlehome.logic;

import android.content.Context;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.OverallCircleStatus;
import com.telleria.circlehome.model.devices.Classification;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the logic singleton; parses device and overall status responses
 * and updates the cache with the results.
 */
public abstract class CircleResponseParser {
    public static final String logTag = "com.telleria.circlehome.logic.a";
    /**
     * Holds the one shared instance; it is assigned only while still null, so it is never replaced
     * once created.
     */
    private static CircleLogic mInst;

    /**
     * Singleton method to get the logic singleton
     *
     * @return The logic singleton
     */
    public static CircleResponseParser getInstance(Context ctx) {
        // The first call creates the instance and every later call returns the same object.
        if (mInst == null) {
            mInst = new CircleLogic();
        }
        return mInst;
    }

    //
    // Parsing of device query responses
    //
    public List<DeviceInfo> parseDevices(JSONObject json) {
        AppLog.logDebug(logTag, "parseDevices");

        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        CacheMediator cache = CacheMediator.getInstance();

        JSONArray jdevArray = null;
        // A response without a devices array, or with a devices value that is not an array,
        // returns an empty list and leaves the cached devices untouched.
        try {
            jdevArray = json.getJSONArray("devices");
        } catch (JSONException e) {
            AppLog.logWarning(logTag, "No devices in query device response");
            return devices;
        }
        int len = jdevArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject j = null;
            // Entries that are not objects, or that have no uid, are skipped. The uid is the only
            // required field because the cache lookup below is keyed on it.
            try {
                j = jdevArray.getJSONObject(i);
            } catch (JSONException e) {
                AppLog.logWarningWithThrowable(logTag, "Error getting JSON object from response array", e);
                continue;
            }

            String uid = null;
            try {
                uid = j.getString("uid");
            } catch (JSONException e) {
                AppLog.logWarningWithThrowable(logTag, "Error getting device uid from response", e);
                continue;
            }

            DeviceInfo d = new DeviceInfo();
            d.setUid(uid);
            // optString returns an empty string for a missing key, so absent text fields become ""
            // rather than null.
            d.setIp(j.optString("ip"));
            d.setHostname(j.optString("hostname"));
            d.setDisplayName(j.optString("displayName"));
            d.setManufacturer(j.optString("manufacturer"));
            d.setMode(j.optString("mode"));

            // optString turns both the JSON boolean true and the string "true" into the text true,
            // so either form is accepted, in any letter case. Any other value, including a missing
            // key, gives false.
            boolean isgo = "true".equalsIgnoreCase(j.optString("isGo"));
            d.setIsGo(isgo);
            d.setAlias(j.optString("alias"));

            d.setType(j.optString("type"));
            AppLog.logDebug(logTag, "Device type: " + j.optString("type"));

            // optBoolean falls back to false when the key is missing.
            boolean newlyAdded = j.optBoolean("newlyAdded");
            AppLog.logDebug(logTag, "newlyAdded: " + newlyAdded);
            d.setIsNewlyAdded(newlyAdded);

            // Classification info is a JSON object
            try {
                JSONObject classifyJson = j.getJSONObject("classification");
                String type = classifyJson.optString("type");
                String brand = classifyJson.optString("brand");
                String model = classifyJson.optString("model");
                int rank = classifyJson.optInt("rank");
                Classification classify = new Classification(type, brand, model, rank);
                AppLog.logDebug(logTag, "Device classification result: " + classify.toString());
                d.setClassification(classify);
            } catch (JSONException ex) {
                AppLog.logDebug(logTag, "Error parsing device classification " +
                        ex.getMessage());
                // Set an empty classification on exception
                d.setClassification(new Classification());
            }

            // This lookup still reads the old cache, because the cache is replaced only after the
            // loop ends. Example: if the cache holds uid "a1" as checked and the response lists
            // "a1" again, the new object stays checked, while a uid not yet cached keeps
            // DeviceInfo's default.
            DeviceInfo cached = cache.getCachedDevice(uid);
            if (cached != null) {
                // keep the locally checked state
                d.setChecked(cached.getChecked());
            }
            devices.add(d);
        }
        // The cached list is emptied and replaced by the parsed one. Devices missing from this
        // response drop out of the cache, and so do entries skipped above.
        cache.getCachedDevices().clear();
        cache.setCachedDevices(devices);

        return devices;
    }

    //
    // Parsing of overall status responses
    //
    public OverallCircleStatus parseOverallStatus(JSONObject json, Context ctx) {
        // The cached status object is changed directly, so anyone holding it sees the updates.
        // When the response has no overall object, the cached object is returned unchanged.
        OverallCircleStatus ocs = CacheMediator.getInstance().getCachedOverallStatus();

        JSONObject jov = null;
        try {
            jov = json.getJSONObject("overall");
        } catch (JSONException e) {
            AppLog.logDebugWithThrowable(logTag, "Error getting overall from resp", e);
            return ocs;
        }
        // Each optional field uses a null fallback, so an absent key keeps the cached value
        // instead of clearing it.
        String circleName = jov.optString("circleName", null);
        if (circleName != null) {
            ocs.setCircleName(circleName);
            AppLog.logDebug(logTag, "circleName: " + circleName);
        }
        String mode = jov.optString("mode", null);
        if (mode != null) {
            ocs.setMode(mode,ctx);
            AppLog.logDebug(logTag, "mode: " + mode);
        }
        String enabled = jov.optString("enabled", null);
        if (enabled != null) {
            ocs.setEnabled(enabled);
            AppLog.logDebug(logTag, "enabled: " + enabled);
        }
        String locked = jov.optString("locked", null);
        if (locked != null) {
            ocs.setLocked(locked);
            AppLog.logDebug(logTag, "locked: " + locked);
        }
        String debugEnabled = jov.optString("debugEnabled", null);
        if (debugEnabled != null) {
            ocs.setDebugEnabled(debugEnabled);
            AppLog.logDebug(logTag, "debugEnabled: " + debugEnabled);
        }
        String timezone = jov.optString("timezone", null);
        if (timezone != null) {
            ocs.setTimezone(timezone);
            AppLog.logDebug(logTag, "timezone: " + timezone);
        }
        String coppaState = jov.optString("coppaAgreement", null);
        if (coppaState != null) {
            ocs.setCoppaState(coppaState);
            AppLog.logDebug(logTag, "coppaAgreement: " + coppaState);
        }
        String defaultAssignedProfileStr = "1";
        // Unlike the text fields above, defaultAssignedProfile is always written: a missing or
        // non-numeric value resets it to 1.
        int defaultAssignedProfile = jov.optInt("defaultAssignedProfile", Integer.valueOf(defaultAssignedProfileStr));
        ocs.setDefaultAssignedProfile(defaultAssignedProfile);
        AppLog.logDebug(logTag, "defaultAssignedProfile: " + defaultAssignedProfile);

        // Is there a list of active notifications?
        JSONArray activeNotificationsArr = jov.optJSONArray("activeNotifications");
        // Without an activeNotifications array the previous ids are kept. A present but empty
        // array clears them all, so {"overall":{"activeNotifications":[]}} leaves no active ids.
        if (activeNotificationsArr == null) return ocs;

        // Clear the current set of active notifications, and repopulate with API response
        ocs.clearActiveNotificationIds();
        for (int i = 0; i < activeNotificationsArr.length(); i++) {
            JSONObject o;
            //get notification object and notification info
            o = activeNotificationsArr.optJSONObject(i);
            // Array entries that are not objects are skipped.
            if (o == null) continue;
            String activeNotificationId = o.optString("id");
            if (activeNotificationId == null) continue;
            ocs.addActiveNotificationId(activeNotificationId);
            AppLog.logDebug(logTag, "Active notification id: " + activeNotificationId);
        }
        return ocs;
    }

}
