/*
 * Pushes parts of the editable CircleProfile to the server, one request per kind of setting: name,
 * photo, age category, off times, category and platform switches, time limits and their toggle,
 * rewards, and related devices. Each public method reads the profile and flattens its lists or
 * maps into comma-joined parameter strings. It then builds an API call with
 * CircleMediator.createApi and hands it to CircleMediator.executeSync together with an
 * AuthAwareCallback. That handler turns the reply into a call on the caller's
 * AsyncCallback<Boolean>, judging success with CircleResponseParser2.isSuccessOrCode on the JSON
 * and the handler's status code. Most handlers report an exception whose message contains
 * "HttpCommand canceled" as success rather than as an error.
 */
package com.telleria.circlehome.net.profile;

import android.content.Context;
import android.util.Base64;

import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.OffTimeInfo;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.model.reward.OffTimeRewardInfo;
import com.telleria.circlehome.model.reward.TimeLimitRewardInfo;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.net.AuthAwareCallback;
import com.telleria.circlehome.net.CircuitBreakerCallback;
import com.telleria.circlehome.utils.DefaultValues;
import com.telleria.circlehome.utils.MapLogger;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.control.AsyncCallback;

/**
 * Wrapper class for remote sync of user profile data
 */
public class ProfileSync {
    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static final String TAG = "com.telleria.circlehome.net.profile.a";

    /**
     * Asks the server to add one device uid as a related device of the profile's pid. A reply that
     * fails only because of a duplicate counts as success, so re-adding a device the server
     * already has does not stop syncIndividualDevices. The callback then gets onSuccess(false),
     * the parsed success value, while a plain success passes true.
     */
    private void addSingleDevice(Context context, DeviceInfo device, AsyncCallback<Boolean> callback) {
        CircleProfile profile = CircleProfile.getEditableInstance(context);

        // There is no cancellation check in this handler: every exception is logged and forwarded
        // unchanged to the callback.
        CircuitBreakerCallback handler = new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                AppLog.logWarningWithThrowable(TAG, "addSingleDevice handleException ", ex);
                callback.onError(ex);
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "addSingleDevice handleResponse " + json);
                // success is whatever isSuccessOrCode derives from the JSON body and the status
                // code held by this handler; the same value is passed on below.
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    String errorMsg = CircleResponseParser2.parseErrorMessage(json);
                    // The test matches the substring "duplicate" anywhere in the parsed error
                    // message, so any error text containing that word takes this branch.
                    if (errorMsg.contains("duplicate")) {
                        AppLog.logDebug(TAG, "addSingleDevice ignoring duplicate error");
                        // success is false here, so the caller receives onSuccess(false) instead
                        // of an error.
                        callback.onSuccess(success);
                    } else {
                        String msg = "addSingleDevice error:" + errorMsg;
                        AppLog.logWarning(TAG, msg);
                        callback.onError(new Exception(msg));
                    }
                } else {
                    callback.onSuccess(success);
                }

            }
        };

        // Only the profile pid and the device uid are sent; the reply arrives at the handler
        // above.
        CircleMediator.executeSync(CircleMediator.createApi(context).addRelatedDevice(profile.getPid(), device.getUid()), handler);

    }

    /**
     * Format the photo data for server sync
     *
     * @param profile the user profile
     * @return a base 64 string
     */
    private String encodePhotoData(CircleProfile profile) {
        // Encodes the raw photo bytes with Android's Base64, using the flag value returned by
        // DefaultValues.getDefaultValue(). syncProfilePhoto, the only caller, has already returned
        // early on null photo data.
        final String retval = Base64.encodeToString(profile.getPhotoData(), DefaultValues.getDefaultValue());
        MapLogger.traceBegin(retval);

        // Only the encoded length is logged, not the data itself.
        AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "Syncing photo data: length=%d", retval.length()));

        return retval;
    }

    /**
     * Returns true if this category or platform is filtered or unmanaged based on current user profile settings.
     *
     * @param id      the category id or platform id
     * @param profile the current user profile
     * @return true if this category or platform is filtered or unmanaged, else false
     */
    private boolean isFilteredOrUnmanaged(String id, CircleProfile profile) {
        // A null or empty id counts as neither filtered nor unmanaged, so callers keep the entry.
        if (id == null || id.isEmpty()) {
            AppLog.logWarning(TAG, "isFilteredOrUnmanaged false, timelimitId null");
            return false;
        }

        // The category map is checked first, and an unmanaged state there returns at once. A
        // managed state in the category map still falls through to the platform check. Example: id
        // x with a managed state among categories but an unmanaged one among platforms returns
        // true.
        final Map<String, String> categoryStateMap = profile.getCategoryStateMap();
        if (categoryStateMap != null && categoryStateMap.containsKey(id)) {
            final String categoryState = categoryStateMap.get(id);
            if (CircleUtils.isUnmanagedStatus(categoryState)) {
                AppLog.logDebug(TAG, String.format("isFilteredOrUnmanaged true, id=%s, val=%s", id, categoryState));
                return true;
            }
        }

        // Either map may be null or lack the id; both cases simply skip that check.
        final Map<String, String> platformStateMap = profile.getPlatformStateMap();
        if (platformStateMap != null && platformStateMap.containsKey(id)) {
            final String platformState = platformStateMap.get(id);
            if (CircleUtils.isUnmanagedStatus(platformState)) {
                AppLog.logDebug(TAG, String.format("isFilteredOrUnmanaged true, id=%s, val=%s", id, platformState));
                return true;
            }
        }

        // Reached when the id is absent from both maps, or present only with states that
        // isUnmanagedStatus rejects.
        AppLog.logDebug(TAG, String.format("isFilteredOrUnmanaged false, id=%s", id));
        return false;
    }

    /**
     * Syncs age category for profile to server
     *
     * @param context  the sending context
     * @param callback callback on this
     */
    public void syncAgeCategory(final Context context, final AsyncCallback<Boolean> callback) {
        // Delegates to the static syncAgeCategory below with the profile's pid and age category.
        // It wraps the caller's callback in a handler that reports either success or one fixed
        // error.
        final CircleProfile profile = CircleProfile.getEditableInstance(context);

        ProfileSync.syncAgeCategory(context, profile.getPid(), profile.getAgeCategory(), new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                String exMessage = ex.getMessage();
                // A canceled request is reported as onSuccess(true), so callers cannot tell a
                // cancellation from a completed update.
                if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                    AppLog.logDebug(TAG, "Sync profile age category task canceled, not calling error handler for exception");
                    callback.onSuccess(true);
                } else {
                    // The caught exception is not passed on; the caller only gets this fixed
                    // message.
                    callback.onError(new Exception("Error syncing profile age category"));
                }
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "Update age category request complete. JSON: " + json);
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    callback.onError(new Exception("Request complete, update failed"));
                } else {
                    callback.onSuccess(true);
                }
            }

        });
    }

    /**
     * Syncs offtime list to server for this user profile
     *
     * @param context       the sending context
     * @param callback callback on this
     */
    public void syncBedtime(final Context context, final AsyncCallback<Boolean> callback) {
        // Sends the whole off time list in one request. The individual fields come from the
        // profile as ready-joined parameter strings and are not built here.
        final CircleProfile profile = CircleProfile.getEditableInstance(context);

        AppLog.logDebug(TAG, "syncBedTime offtimes:\n");
        // The list is walked only to call printInfo on each entry; nothing from this loop is sent.
        List<OffTimeInfo> tempOffTimeList = profile.getOffTimeList();
        for (OffTimeInfo offTimeInfo : tempOffTimeList) {
            offTimeInfo.printInfo();
        }

        CircuitBreakerCallback handler = new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                String exMessage = ex.getMessage();
                if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                    AppLog.logDebug(TAG, "Sync profile off time start task canceled, not calling error handler for exception");
                    callback.onSuccess(true);
                } else {
                    callback.onError(new Exception("Error syncing profile off time start"));
                }
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "Update off time request complete. JSON: " + json);
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    callback.onError(new Exception("Request complete, update failed"));
                } else {
                    // Only on success are the reply JSON and the profile pid handed to
                    // CircleResponseParser2.makeOffTimesList; a failed reply skips that step.
                    CircleResponseParser2.makeOffTimesList(json, profile.getPid());
                    callback.onSuccess(true);
                }
            }

        };

        // The values go in this positional order: the pid, then the name, type, start, end, days,
        // toggle and id strings from the profile, then the literal "true".
        CircleMediator.executeSync(CircleMediator.createApi(context).addFlexOffTime(
            profile.getPid(),
            profile.getOffTimeNameParamString(),
            profile.getOffTimeTypeParamString(),
            profile.getOffTimeStartParamString(),
            profile.getOffTimeEndParamString(),
            profile.getOffTimeDaysParamString(),
            profile.getOffTimeToggleString(),
            profile.getOffTimeIdString(),
            "true"
        ), handler);
    }

    /**
     * Syncs category off switches  to server for this user profile
     *
     * @param context       the sending context
     * @param callback      callback on this
     */
    public void syncCategorySwitches(final Context context, final AsyncCallback<Boolean> callback) {
        final CircleProfile profile = CircleProfile.getEditableInstance(context);
        final Map<String, String> categoryStateMap = profile.getCategoryStateMap();

        AppLog.logDebug(TAG, "Syncing category off switch list");
        // The two strings are parallel lists: the n-th id in categoryList pairs with the n-th
        // state in categoryStates, in the map's iteration order. Example: entries a→s1 and b→s2
        // give "a,b" and "s1,s2". An empty map leaves both strings empty, and they are still sent.
        String categoryList = "";
        String categoryStates = "";
        int numCategories = categoryStateMap.size();
        if (numCategories > 0){
            int i = 0;
            // Iterate and create strings
            for (Map.Entry<String,String> entry : categoryStateMap.entrySet()) {
                final String categoryId = entry.getKey();
                final String categoryState = entry.getValue();
                categoryList += categoryId;
                categoryStates += categoryState;

                // Add commas except for last entry
                if (i < numCategories - 1) {
                    categoryList += ",";
                    categoryStates += ",";
                }
                // i counts the entries visited, so the comma test above adds a separator after
                // every entry but the last.
                i++;
            }
        }

        final String userPid = profile.getPid();
        AppLog.logDebug(TAG, "categoryList: " + categoryList);
        AppLog.logDebug(TAG, "categoryStateList: " + categoryStates);
        AppLog.logDebug(TAG, "Syncing category states. count=" + categoryStateMap.size());

        CircuitBreakerCallback handler = new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                String exMessage = ex.getMessage();
                if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                    AppLog.logDebug(TAG, "Sync profile category off switches task canceled, not calling error handler for exception");
                    callback.onSuccess(true);
                } else {
                    callback.onError(new Exception("Error syncing profile category off switches"));
                }
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "syncCategorySwitches handleResponse: " + json);
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    callback.onError(new Exception("Request complete, update failed"));
                } else {
                    callback.onSuccess(true);
                }
            }

        };

        // The literal "true" is sent along with the two lists; the ids and states reach the server
        // only as these two comma-joined strings.
        CircleMediator.executeSync(CircleMediator.createApi(context).addCategorySwitch(userPid, "true", categoryList, categoryStates), handler);
    }

    /**
     * Syncs flex off time rewards to server for this user profile
     *
     * @param context       the sending context
     * @param callback      callback on this
     */
    public void syncFlexOffTimesRewards(final Context context, final AsyncCallback<Boolean> callback) {
        AppLog.logDebug(TAG, "syncFlexOffTimesRewards");
        final CircleProfile profile = CircleProfile.getEditableInstance(context);

        // The pid and "clear" set to "true" are always sent. When there are no rewards, the other
        // four keys are left out.
        final Map<String, String> params = new HashMap<>();
        params.put("user.pid", profile.getPid());
        params.put("clear", "true");

        // Keys are off time ids; each maps to the list of rewards for that off time.
        Map<Integer, List<OffTimeRewardInfo>> offTimeRewardsMap = profile.getOffTimeRewardsMap();

        String offTimeIdsStr = "";
        String startMinutesStr = "";
        String endMinutesStr = "";
        String datesStr = "";
        for (Map.Entry<Integer, List<OffTimeRewardInfo>> entry : offTimeRewardsMap.entrySet()) {
            final List<OffTimeRewardInfo> offTimeRewards = entry.getValue();
            int offTimeId = entry.getKey();
            for (OffTimeRewardInfo offTimeRewardInfo : offTimeRewards) {
                // One entry per reward, so an off time id repeats once for each of its rewards.
                // Example: id 3 with rewards (start 10, end 0, date d1) and (start 5, end 15, date
                // d2) yields offTimeId "3,3", startMinutes "10,5", endMinutes "0,15" and date
                // "d1,d2" after trimming.
                offTimeIdsStr += offTimeId + ",";
                startMinutesStr += offTimeRewardInfo.getStartExtension() + ",";
                endMinutesStr += offTimeRewardInfo.getEndExtension() + ",";
                datesStr += offTimeRewardInfo.getDate() + ",";
            }

        }

        // All four strings gain one comma per reward, so cutting one character from each keeps
        // them aligned. The test on offTimeIdsStr alone decides for all four.
        if (offTimeIdsStr.length() > 0) {
            if (offTimeIdsStr.charAt(offTimeIdsStr.length() - 1) == ',') {
                offTimeIdsStr = offTimeIdsStr.substring(0, offTimeIdsStr.length() - 1);
                startMinutesStr = startMinutesStr.substring(0, startMinutesStr.length() - 1);
                endMinutesStr = endMinutesStr.substring(0, endMinutesStr.length() - 1);
                datesStr = datesStr.substring(0, datesStr.length() - 1);
            }
            params.put("offTimeId", offTimeIdsStr);
            params.put("startMinutes", startMinutesStr);
            params.put("endMinutes", endMinutesStr);
            params.put("date", datesStr);
        }

        CircuitBreakerCallback handler = new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                String exMessage = ex.getMessage();
                if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                    AppLog.logDebug(TAG, "Sync profile offTime rewards task canceled, not calling error handler for exception");
                    callback.onSuccess(true);
                } else {
                    callback.onError(new Exception("Error syncing profile offTime rewards"));
                }
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "Update offTime rewards request complete. JSON: " + json);
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    callback.onError(new Exception("Request complete, update failed"));
                } else {
                    callback.onSuccess(true);
                }
            }

        };

        // The whole params map is the only payload of this request.
        CircleMediator.executeSync(CircleMediator.createApi(context).addOffTimeExtension(params), handler);
    }

    /**
     * Add individual devices to the cloud for this user profile
     *
     * @param context       the sending context
     * @param callback callback on this
     */
    public void syncIndividualDevices(Context context, AsyncCallback<Boolean> callback) {
        // Only devices that CacheMediator has cached are sent; the others are logged and left out
        // of this sync.
        CircleProfile profile = CircleProfile.getEditableInstance(context);

        List<DeviceInfo> devices = profile.getDeviceList();
        final List<DeviceInfo> devicesToAdd = new ArrayList<>();

        // Filter bad devices
        if (devices != null && devices.size() > 0) {

            final CacheMediator cacheMediator = CacheMediator.getInstance();
            for (DeviceInfo d : devices) {
                final String uid = d.getUid();

                // A missing cache entry is the only reason to skip a device. The cached copy is
                // not used otherwise; the profile's DeviceInfo is the one passed on.
                DeviceInfo cached = cacheMediator.getCachedDevice(uid);
                if (null == cached) {
                    // Skip devices that are missing from the cache
                    AppLog.logWarning(TAG, "syncIndividualDevices skipping invalid uid " + uid);
                    continue;
                }

                devicesToAdd.add(d);
            }

            // Add the remaining devices. The requests run one after another on this thread, and the
            // caller hears once: the first failure, or else success, also when every device was
            // skipped.
            final boolean[] failed = {false};
            // The flag sits in a one-element array because the anonymous callback may only capture
            // effectively final locals, yet it must record a failure.
            AsyncCallback<Boolean> deviceCallback = new AsyncCallback<Boolean>() {
                @Override
                public void onError(Throwable error) {
                    // Only the first error reaches the caller; later ones are dropped, so the
                    // caller is not notified twice.
                    if (!failed[0]) {
                        failed[0] = true;
                        callback.onError(error);
                    }
                }

                // Both plain success and the duplicate case from addSingleDevice arrive here and
                // are ignored; the overall result is reported after the loop.
                @Override
                public void onSuccess(Boolean result) {
                }
            };
            // Each device gets its own request, and all of them share deviceCallback.
            for (DeviceInfo device : devicesToAdd) {
                addSingleDevice(context, device, deviceCallback);
            }
            // Reads the flag set by deviceCallback, so an error that was already reported is not
            // followed by a success.
            if (!failed[0]) {
                callback.onSuccess(true);
            }
        } else {
            // A null or empty device list needs no request and reports success at once.
            callback.onSuccess(true);
        }
    }

    /**
     * Syncs profile name to server
     *
     * @param context the sending context, used for API calls
     * @param callback      callback on this
     */
    public void syncName(final Context context, final AsyncCallback<Boolean> callback) {
        // Sends the profile's pid and current name in a single updateUserName call.
        final CircleProfile profile = CircleProfile.getEditableInstance(context);

        CircuitBreakerCallback handler = new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                String exMessage = ex.getMessage();
                if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                    AppLog.logDebug(TAG, "Sync profile name task canceled, not calling error handler for exception");
                    callback.onSuccess(true);
                } else {
                    callback.onError(new Exception("Error syncing profile name"));
                }
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "Update name request complete. JSON: " + json);
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    callback.onError(new Exception("Request complete, update failed"));
                } else {
                    callback.onSuccess(true);
                }
            }

        };

        CircleMediator.executeSync(CircleMediator.createApi(context).updateUserName(profile.getPid(), profile.getName()), handler);
    }

    /**
     * Syncs platform switches to server for this user profile
     *
     * @param context       the sending context
     * @param callback      callback on this
     */
    public void syncPlatformSwitches(final Context context, final AsyncCallback<Boolean> callback) {
        AppLog.logDebug(TAG, "Syncing platform switches");
        final CircleProfile profile = CircleProfile.getEditableInstance(context);
        // Mirrors syncCategorySwitches for the platform state map: the same parallel comma-joined
        // lists and the same literal "true" flag.
        final Map<String, String> platformStateMap = profile.getPlatformStateMap();

        String platformList = "";
        String platformStateList = "";
        // The size is read before the loop so that the last-entry test below knows where to omit
        // the comma. An empty map sends two empty lists.
        int numPlatforms = platformStateMap.size();
        if (numPlatforms > 0) {
            int i = 0;

            // Iterate and create strings
            for (Map.Entry<String, String> entry : platformStateMap.entrySet()) {
                final String platformId = entry.getKey();
                final String platformState = entry.getValue();
                // The n-th platform id pairs with the n-th state; for example, entries p→s1 and
                // q→s2 give "p,q" and "s1,s2".
                platformList += platformId;
                platformStateList += platformState;

                // Add commas except for last entry
                if (i < numPlatforms - 1) {
                    platformList += ",";
                    platformStateList += ",";
                }
                i++;
            }
        }

        final String userPid = profile.getPid();
        AppLog.logDebug(TAG, "platformList: " + platformList);
        AppLog.logDebug(TAG, "platformStateList: " + platformStateList);
        AppLog.logDebug(TAG, "Syncing platform switches. count=" + platformStateMap.size());

        CircuitBreakerCallback handler = new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                String exMessage = ex.getMessage();
                if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                    AppLog.logDebug(TAG, "Sync profile platformSwitches task canceled, not calling error handler for exception");
                    callback.onSuccess(true);
                } else {
                    callback.onError(new Exception("Error syncing profile platformSwitches"));
                }
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "syncPlatformSwitches handleResponse " + json);
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    callback.onError(new Exception("Request complete, update failed"));
                } else {
                    callback.onSuccess(true);
                }
            }

        };

        // The arguments are the pid, "true", then the two lists in the order they were built.
        CircleMediator.executeSync(CircleMediator.createApi(context).addPlatformSwitch(userPid, "true", platformList, platformStateList), handler);
    }

    /**
     * Send profile photo to server for storage
     *
     * @param context       the sending context, used for API calls
     * @param callback      callback on this
     */
    public void syncProfilePhoto(final Context context, final AsyncCallback<Boolean> callback) {

        final CircleProfile profile = CircleProfile.getEditableInstance(context);

        // Null photo data means there is nothing to upload: the caller gets success and no request
        // is made.
        if (profile.getPhotoData() == null) {
            AppLog.logWarning(TAG, "skipping remote sync of null profile photo");
            callback.onSuccess(true);
            return;
        }

        final String userPid = profile.getPid();
        // Unlike the other sync methods, this request also carries the auth token from
        // AdminAuthInfo alongside the pid.
        final String authToken = AdminAuthInfo.getToken(context);
        // Encoding happens before the request is built, so the whole Base64 string is passed as
        // one argument.
        final String encodedPhotoData = encodePhotoData(profile);

        CircuitBreakerCallback handler = new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                String exMessage = ex.getMessage();
                if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                    AppLog.logDebug(TAG, "Sync photo task canceled, not calling error handler for exception");
                    callback.onSuccess(true);
                } else {
                    callback.onError(new Exception("Error syncing profile photo"));
                }
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "Update photo request complete. JSON: " + json);
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    callback.onError(new Exception("Request complete, update failed"));
                } else {
                    callback.onSuccess(true);
                }
            }

        };

        CircleMediator.executeSync(CircleMediator.createApi(context).updatePhoto(authToken, userPid, encodedPhotoData), handler);
    }

    /**
     * Syncs time limits to server for this user profile
     *
     * @param context  The sending context
     * @param callback callback on this
     */
    public void syncTimeLimits(final Context context, final AsyncCallback<Boolean> callback) {

        CircleProfile profile = CircleProfile.getEditableInstance(context);

        // A null list ends here with success and no request, although the static overload would
        // itself treat null as an empty list.
        if (profile.getTimeLimitsList() == null) {
            callback.onSuccess(true);
            return;
        }

        // Passes the profile's list, both state maps, the toggle and the weekend string to the
        // static syncTimeLimits, which decides which limits are sent.
        syncTimeLimits(context, profile.getPid(), profile.getTimeLimitsList(),
                profile.getCategoryStateMap(), profile.getPlatformStateMap(),
                profile.getTimeLimitsEnabled(), profile.getWeekendString(), new AuthAwareCallback(context) {

                    @Override
                    public void onError(Exception ex) {
                        String exMessage = ex.getMessage();
                        if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                            AppLog.logDebug(TAG, "Sync profile daily quotas task canceled, not calling error handler for exception");
                        } else {
                            callback.onError(new Exception("Error syncing profile daily quotas"));
                        }
                    }

                    @Override
                    public void onJsonResponse(JSONObject json) {
                        AppLog.logDebug(TAG, "Update time limits request complete. JSON: " + json);
                        boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                        if (!success) {
                            callback.onError(new Exception("Request complete, update failed"));
                        } else {
                            callback.onSuccess(true);
                        }
                    }

                }
        );
    }

    /**
     * Syncs time limit rewards to server for this user profile
     *
     * @param context       the sending context, used for API calls
     * @param callback      callback on this
     */
    public void syncTimeLimitsRewards(final Context context, final AsyncCallback<Boolean> callback) {
        // Unlike syncFlexOffTimesRewards, this method drops rewards for filtered or unmanaged
        // categories before sending.
        CircleProfile profile = CircleProfile.getEditableInstance(context);

        final Map<String, String> params = new HashMap<>();
        params.put("user.pid", profile.getPid());

        // Keys are category ids, each mapped to its list of rewards.
        Map<String, List<TimeLimitRewardInfo>> timeLimitRewardsMap = profile.getTimeLimitRewardsMap();

        String categoryIdsStr = "";
        String minutesStr = "";
        String datesStr = "";
        // An explicit iterator lets entries be removed while the map is walked. Removing through
        // the map inside a for-each loop would throw ConcurrentModificationException.
        for (Iterator<Map.Entry<String, List<TimeLimitRewardInfo>>> it = timeLimitRewardsMap.entrySet().iterator(); it.hasNext(); ){
            final Map.Entry<String, List<TimeLimitRewardInfo>> entry = it.next();
            final List<TimeLimitRewardInfo> timeLimitRewards = entry.getValue();
            final String categoryId = entry.getKey();
            // A key counts as unmanaged if its state is unmanaged in either the category or the
            // platform map, since isFilteredOrUnmanaged checks both.
            if (isFilteredOrUnmanaged(categoryId, profile)) {
                AppLog.logDebug(TAG, "Remove time limit reward for: " + categoryId);
                // This removes the entry from the map returned by getTimeLimitRewardsMap, not only
                // from the request.
                it.remove();
            } else {
                // One entry per reward. Example: category c with rewards of 15 and 30 minutes on
                // dates d1 and d2 adds "c,c", "15,30" and "d1,d2" after trimming.
                for (TimeLimitRewardInfo timeLimitRewardInfo : timeLimitRewards){
                    categoryIdsStr += categoryId + ",";
                    minutesStr += timeLimitRewardInfo.getExtension() + ",";
                    datesStr += timeLimitRewardInfo.getDate() + ",";
                }
            }

        }

        // If every category was removed or had no rewards, category, minutes and date are left
        // out, and only the pid and the clear flag are sent.
        if (categoryIdsStr.length() > 0){
            if (categoryIdsStr.charAt(categoryIdsStr.length() - 1) == ','){
                categoryIdsStr = categoryIdsStr.substring(0, categoryIdsStr.length() - 1);
                minutesStr = minutesStr.substring(0, minutesStr.length() - 1);
                datesStr = datesStr.substring(0, datesStr.length() - 1);
            }
            params.put("category", categoryIdsStr);
            params.put("minutes", minutesStr);
            params.put("date", datesStr);
        }

        // "clear" is added after the lists, so it is present whether or not any reward remained.
        params.put("clear", "true");

        CircuitBreakerCallback handler = new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                String exMessage = ex.getMessage();
                if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                    AppLog.logDebug(TAG, "Sync profile time limit rewards task canceled, not calling error handler for exception");
                    callback.onSuccess(true);
                } else {
                    callback.onError(new Exception("Error syncing profile time limit rewards"));
                }
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "syncTimeLimitsRewards handleResponse: " + json);
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    callback.onError(new Exception("Request complete, update failed"));
                } else {
                    callback.onSuccess(true);
                }
            }

        };

        CircleMediator.executeSync(CircleMediator.createApi(context).addExtension(params), handler);
    }

    /**
     * Syncs time limits toggle to server for this user profile
     *
     * @param context       the sending context, used for API calls
     * @param callback      callback on this
     */
    public void syncTimeLimitsToggle(final Context context, final AsyncCallback<Boolean> callback) {

        // Only the pid and the toggle state are sent; the time limits themselves are not touched
        // here.
        CircleProfile profile = CircleProfile.getEditableInstance(context);
        String userPid = profile.getPid();
        // The boolean is sent as the string "On" or "Off", the same form the static syncTimeLimits
        // uses for its "toggle" parameter.
        String status = profile.getTimeLimitsEnabled() ? "On" : "Off";

        CircuitBreakerCallback handler = new AuthAwareCallback(context) {
            @Override
            public void onError(Exception ex) {
                String exMessage = ex.getMessage();
                if (exMessage != null && exMessage.contains("HttpCommand canceled")) {
                    AppLog.logDebug(TAG, "Sync profile time limits toggle task canceled, not calling error handler for exception");
                    callback.onSuccess(true);
                } else {
                    callback.onError(new Exception("Error syncing profile time limits toggle"));
                }
            }

            @Override
            public void onJsonResponse(JSONObject json) {
                AppLog.logDebug(TAG, "Update time limits toggle request complete. JSON: " + json);
                boolean success = CircleResponseParser2.isSuccessOrCode(json, getStatusCode());
                if (!success) {
                    callback.onError(new Exception("Request complete, update failed"));
                } else {
                    callback.onSuccess(true);
                }
            }

        };

        CircleMediator.executeSync(CircleMediator.createApi(context).updateTimeLimitsToggle(userPid, status), handler);
    }

    /**
     * Syncs age category for this user profile.
     *
     * @param context       the sending context, used for API calls
     * @param userPid       the user PID
     * @param ageCategory   the age category to set
     * @param handler       response handler
     */
    public static void syncAgeCategory(Context context, String userPid, String ageCategory, CircuitBreakerCallback handler) {

        // No checks or logging here: the request is built and executed, and the given handler
        // receives the reply.
        CircleMediator.executeSync(CircleMediator.createApi(context).updateAgeCategory(userPid, ageCategory), handler);
    }

    /**
     * Syncs time limits for this user profile
     *
     * @param context       the sending context, used for API calls
     * @param userPid       the user PID
     * @param timeLimits    the time limits data
     * @param categoryStateMap      Map from category ID's to category state
     * @param platformStateMap      Map from platform ID's to platform state
     * @param enabled       true if enabled, else false
     * @param weekend       weekend hours and days details
     * @param handler       response handler
     */
    public static void syncTimeLimits(Context context, String userPid, List<TimeLimitInfo> timeLimits,
                                      Map<String, String> categoryStateMap, Map<String, String> platformStateMap,
                                      boolean enabled, String weekend, CircuitBreakerCallback handler) {
        // Works only on the values passed in, not on the profile, so it can be called with any
        // pid, list and maps.
        AppLog.logDebug(TAG, "syncTimeLimits");

        List<TimeLimitInfo> timeLimitsToSync = timeLimits;

        // A null list is treated as empty, so the request still carries the pid, the clear flag,
        // the toggle and any weekend string.
        if (timeLimits == null) {
            AppLog.logDebug(TAG, "syncTimeLimits time limits null");
            timeLimitsToSync = new ArrayList<>();
        }

        final Map<String, String> params = new HashMap<>();
        params.put("user.pid", userPid);
        params.put("clear", "true");

        int len = timeLimitsToSync.size();
        // Lists to be used in the reqParams
        String categoryIdsStr = "";
        String categoryLimitsStr = "";
        String categoryDaysStr = "";


        // A limit is included only if it passes three checks in order: a spinner index other than
        // -1, a state that is not unmanaged in categoryStateMap, and the same in platformStateMap.
        for (int i = 0; i < len; i++) {
            TimeLimitInfo timeLimitInfo = timeLimitsToSync.get(i);
            int timeLimitIndex = timeLimitInfo.getTimeLimitNPIdx();

            // An entry whose getTimeLimitNPIdx is -1 is skipped without being changed.
            if (timeLimitIndex == -1) {
                AppLog.logDebug(TAG, String.format(Locale.US,
                        "Skipping time limit with spinner idx value %d", timeLimitIndex));
                continue;
            }


            // A null map skips this check; an id missing from the map yields a null state and also
            // passes.
            if (categoryStateMap != null) {
                final String timeLimitID = timeLimitInfo.getTimeLimitId();
                final String timeLimitState = categoryStateMap.get(timeLimitID);

                if (timeLimitState != null && CircleUtils.isUnmanagedStatus(timeLimitState)) {
                    // The passed-in TimeLimitInfo is changed: its limit is set to -1 before it is
                    // skipped, and the caller's list keeps that change after the call.
                    timeLimitInfo.setTimeLimit(-1);
                    AppLog.logDebug(TAG, "Skipping time limit with state: " + timeLimitState);
                    continue;
                }
            }

            // Reached only when the category map did not already exclude the entry; the same -1 is
            // written here.
            if (platformStateMap != null) {
                final String timeLimitID = timeLimitInfo.getTimeLimitId();
                final String timeLimitState = platformStateMap.get(timeLimitID);

                if (timeLimitState != null && CircleUtils.isUnmanagedStatus(timeLimitState)) {
                    timeLimitInfo.setTimeLimit(-1);
                    AppLog.logDebug(TAG, "Skipping time limit with state: " + timeLimitState);
                    continue;
                }

            }

            AppLog.logDebug(TAG, "Added time limit " + timeLimitInfo.getName() + ", " +
                    timeLimitInfo.getTimeLimitMinutesStr() + ", days: " +
                    timeLimitInfo.getTimeLimitDaysStr() + ", ");
            // These are three parallel lists with one item per kept limit. Example: kept limits c1
            // and c2 with minutes strings "60" and "90" and days strings dA and dB become "c1,c2",
            // "60,90" and "dA,dB".
            categoryIdsStr += timeLimitInfo.getTimeLimitId() + ",";
            categoryLimitsStr += timeLimitInfo.getTimeLimitMinutesStr() + ",";
            categoryDaysStr += timeLimitInfo.getTimeLimitDaysStr() + ",";
        }

        // Remove trailing commas
        if (categoryIdsStr.length()>0){
            // Every kept limit adds one comma to each of the three strings, so cutting one
            // character from each keeps them aligned.
            if (categoryIdsStr.charAt(categoryIdsStr.length() - 1) == ',') {
                categoryIdsStr = categoryIdsStr.substring(0, categoryIdsStr.length() - 1);
                categoryLimitsStr = categoryLimitsStr.substring(0, categoryLimitsStr.length() - 1);
                categoryDaysStr = categoryDaysStr.substring(0, categoryDaysStr.length() - 1);
            }
            params.put("category", categoryIdsStr);
            params.put("limit", categoryLimitsStr);
            params.put("days",categoryDaysStr);
        }

        // The weekend string is sent only when it is not null.
        if (weekend != null) {
            params.put("weekend", weekend);
        }

        params.put("toggle", enabled ? "On" : "Off"); // Sync to server current toggle setting


        // The finished params map is the only payload, and the caller's handler receives the
        // reply.
        CircleMediator.executeSync(CircleMediator.createApi(context).addTimeLimit(params), handler);
    }
}
