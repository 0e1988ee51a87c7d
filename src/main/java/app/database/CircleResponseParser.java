/*
 * Reads fields out of server JSON replies and saves the useful ones locally. Status checks and
 * error text are plain lookups. The token, circle id, host, vc token and user info parsers write
 * what they find through AuthPrefs or the SecureStore from CircleDatabase2. The token path runs
 * from parseRefreshTokenResponseBody to parseTokens, then to parseAccessToken and
 * parseRefreshToken, after which parseDisableVpnStatus decides the registered flag handed to
 * DeviceHelper. buildUserInfoWithTime instead edits the reply, stamping the current time and
 * weekday into its info object before serialising it.
 */
package app.database;

import android.content.Context;

import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.model.BedTimeInfo;
import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.util.Validation;

import java.util.Locale;

import app.device.AuthPrefs;
import app.device.DeviceHelper;

import app.storage.SecureStore;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class CircleResponseParser {

    private static final String logTag = "be.b";

    /**
     * Returns true only for a non-null reply whose status equals registered, ok or awol, ignoring
     * case, so {"status":"OK"} passes and {"status":"failed"} does not. A missing status is logged
     * and yields false.
     */
    public static boolean isSuccessResponse(JSONObject response) {
        boolean res = false;
        if (response == null) {
            AppLog.logWarning(logTag, "Tried parsing null response");
            return false;
        }
        try {
            final String circleStatus = response.getString("status");
            final boolean success = "registered".equalsIgnoreCase(circleStatus) || "ok".equalsIgnoreCase(circleStatus) || "awol".equalsIgnoreCase(circleStatus);
            res = res | success;
        } catch (JSONException e) {
            AppLog.logWarningWithThrowable(logTag, "Error getting success from response data", e);
        }

        return res;
    }

    /**
     * Delegates entirely to CircleResponseParser2.isSuccessResponse, not to isSuccessResponse in
     * this class.
     */
    public static boolean isValid(JSONObject response) {
        return CircleResponseParser2.isSuccessResponse(response);
    }

    /**
     * A null reply gives an empty string, and optString also gives an empty string when circleUUID
     * is absent, so callers cannot tell the two cases apart.
     */
    public static String getCircleUuid(JSONObject response) {
        if (response == null) {
            AppLog.logWarning(logTag, "Tried parsing null response");
            return "";
        }
        return response.optString("circleUUID");
    }

    /**
     * Falls back to the literal unknown when the reply has no error key, logging only at debug
     * level.
     */
    public static String getErrorMessage(JSONObject response) {
        String error = "unknown";
        try {
            error = response.getString("error");
        } catch (JSONException e) {
            AppLog.logDebugWithThrowable(logTag, "Could not get error from json", e);
        }

        return error;
    }

    public static String parseAccessToken(Context context, JSONObject response) {
        // Keys are tried in the order gotoken, access-token, access_token, and the first non-empty
        // one wins. optString returns an empty string for an absent key, which is what drives each
        // fallback.
        String accessToken = response.optString("gotoken");
        if (accessToken.isEmpty()) {
            AppLog.logDebug(logTag, "parseAccessToken no \"goToken\"");
            accessToken = response.optString("access-token");
            if (accessToken.isEmpty()) {
                accessToken = response.optString("access_token");
            }
        }
        // A value is saved with AuthPrefs.setGoToken only when it passes Validation.isValid;
        // otherwise nothing is stored and null is returned.
        if (!Validation.isValid(accessToken)) {
            AppLog.logWarning(logTag, "parseAccessToken failed");
            return null;
        }
        AuthPrefs.setGoToken(context, accessToken);
        return accessToken;
    }

    /**
     * Returns false without writing anything when circleid is missing or empty.
     */
    public static boolean parseCircleId(Context context, JSONObject response) {
        final String circleId = response.optString("circleid");
        if (circleId.isEmpty()) {
            AppLog.logWarning(logTag, "Failed to get circleid from response data");
            return false;
        }
        SecureStore database = CircleDatabase2.getDatabase(context);
        // The same id is written under both the circleid and circleID keys.
        database.storeValue("circleid", circleId);
        database.storeValue("circleID", circleId);
        return true;
    }

    /**
     * Returns true only when the reply has an error key and a disable-management value other than
     * false in any case. {"error":"x","disable-management":"true"} gives true and "FALSE" instead
     * gives false. A reply without error gives false before disable-management is read.
     */
    public static boolean parseDisableVpnStatus(JSONObject response) {
        AppLog.logDebug(logTag, "parseDisableVPNStatus response");
        String error = "";
        try {
            error = response.getString("error");
        } catch (JSONException e) {
            AppLog.logDebug(logTag, "parseDisableVPNStatus no error");
            return false;
        }
        AppLog.logDebug(logTag, "parseDisableVPNStatus error" + error);
        String disableMgmt = "";
        try {
            disableMgmt = response.getString("disable-management");
        } catch (JSONException e) {
            AppLog.logWarning(logTag, "parseDisableVPNStatus disableYourVpn invalid response");
            return false;
        }
        AppLog.logDebug(logTag, "parseDisableVPNStatus disableMgmt=" + disableMgmt);
        if ("false".equalsIgnoreCase(disableMgmt)) {
            return false;
        }
        AppLog.logWarning(logTag, "Disable VPN");
        return true;
    }

    public static String parseRefreshToken(Context context, JSONObject response) {
        // Tries refresh-token, then refresh_token. Unlike the access token there is no Validation
        // check, so any non-empty value is stored with AuthPrefs.setRefreshToken.
        String refreshToken = response.optString("refresh-token");
        if (refreshToken.isEmpty()) {
            refreshToken = response.optString("refresh_token");
        }
        if (refreshToken.isEmpty()) {
            AppLog.logWarning(logTag, "parseRefreshToken failed");
            return null;
        }
        AuthPrefs.setRefreshToken(context, refreshToken);
        return refreshToken;
    }

    public static String parseTokens(Context context, JSONObject response) {
        AppLog.logDebug(logTag, "parseRefreshTokenResponse");
        // The access token is parsed first and returned. The refresh token is still stored when
        // present but its result is dropped, so a reply carrying only a refresh token returns
        // null.
        String res = parseAccessToken(context, response);
        parseRefreshToken(context, response);
        AppLog.logDebug(logTag, "parseRefreshTokenResponse accessToken=" + (res == null ? "null" : "***"));
        return res;
    }

    public static String parseRefreshTokenResponseBody(Context context, final Response<ResponseBody> response) {
        AppLog.logDebug(logTag, "parseRefreshTokenResponse");
        // A null body string returns null before any token, VPN or registration handling runs.
        final String jsonString = RetrofitUtils.parseResponseBody(response);
        if (jsonString == null) {
            return null;
        }
        AppLog.logDebug(logTag, "parseRefreshTokenResponse responseStr length=" + jsonString.length());
        JSONObject json = null;
        try {
            // Malformed JSON also returns null without touching stored tokens or the registered
            // status.
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            AppLog.logWarningWithThrowable(logTag, "JSONException parsing refresh token response", e);
            return null;
        }

        String accessToken = parseTokens(context, json);
        AppLog.logDebug(logTag, "parseRefreshTokenResponse accessToken=" + (accessToken == null ? "null" : "***"));

        // The registered status is updated even when no access token was found. It is set to false
        // only when parseDisableVpnStatus reports true.
        boolean disableYourVPN = parseDisableVpnStatus(json);
        AppLog.logDebug(logTag, "parseRefreshTokenResponse disableYourVPN? " + disableYourVPN);

        if (disableYourVPN) {
            DeviceHelper.handleRegisteredStatus(context, false);
        } else {
            DeviceHelper.handleRegisteredStatus(context, true);
        }

        return accessToken;
    }

    /**
     * parse userInfo
     * @param context Application context
     * @param response User info response
     */
    public static void parseUserInfo(Context context, JSONObject response) {

        AppLog.logDebug(logTag, "parseUserInfo");

        if (response == null) {
            AppLog.logDebug(logTag, "parseUserInfo null response");
            return;
        }

        JSONObject info = null;
        try {
            // Everything below reads from the nested info object; without it the method returns
            // and stores nothing.
            info = (JSONObject) response.getJSONObject("info");
        } catch (JSONException e) {
            AppLog.logDebugWithThrowable(logTag, "parseUserInfo error parsing info", e);
            return;
        }

        final SecureStore database = CircleDatabase2.getDatabase(context);

        String deviceId;
        try {
            // getString throws when deviceId is absent, so the deviceID spelling is read next with
            // optString, which yields an empty string if that key is missing too.
            deviceId = info.getString("deviceId");
        } catch (JSONException e) {
            deviceId = info.optString("deviceID");
        }
        if (Validation.isValid(deviceId)) {
            // Colons are stripped and letters upper-cased with Locale.ENGLISH so the result does
            // not depend on the device locale; for example aa:bb:0c becomes AABB0C.
            deviceId = deviceId.replace(":", "");
            deviceId = deviceId.toUpperCase(Locale.ENGLISH);
            database.storeValue("deviceId", deviceId);
        } else {
            AppLog.logDebug(logTag, "parseUserInfo no device id in response str=" + deviceId);
        }

        // Each remaining field is written only when Validation.isValid accepts it. Rejected values
        // are only logged, and circleUUID is skipped without a log.
        final String deviceName = info.optString("deviceName");
        if (Validation.isValid(deviceName)) {
            database.storeValue("deviceName", deviceName);
        } else {
            AppLog.logDebug(logTag, "parseUserInfo no device name in response str=" + deviceName);
        }

        // getCircleUuid is given info rather than the outer response, so circleUUID must sit
        // inside the info object.
        final String circleUUID = getCircleUuid(info);
        if (Validation.isValid(circleUUID)) {
            database.storeValue("circleUUID", circleUUID);
        }

        final String deviceManufacturer = info.optString("deviceManufacturer");
        if (Validation.isValid(deviceManufacturer)) {
            database.storeValue("deviceManufacturer", deviceManufacturer);
        } else {
            AppLog.logDebug(logTag, "parseUserInfo no device oem in response str=" + deviceManufacturer);
        }

        final String username = info.optString("username");
        if (Validation.isValid(username)) {
            database.storeValue("username", username);
        } else {
            AppLog.logDebug(logTag, "parseUserInfo no username in response str=" + username);
        }

        final String age = info.optString("age");
        if (Validation.isValid(age)) {
            database.storeValue("age", age);
        } else {
            AppLog.logDebug(logTag, "parseUserInfo no age in response str=" + age);
        }
    }

    public static boolean parseVccHost(Context context, JSONObject response) {
        // An empty or absent host returns false and leaves storage untouched.
        final String vccHost = response.optString("host");
        if (vccHost.isEmpty()) {
            AppLog.logWarning(logTag, "Failed to get vccHost from response data");
            return false;
        }
        final SecureStore database = CircleDatabase2.getDatabase(context);
        database.storeValue("vccHost", vccHost);
        return true;
    }

    public static boolean parseVcToken(Context context, JSONObject response) {
        // The reply key is vctoken but the stored key is vcToken. An empty value returns false
        // with nothing stored.
        final String vcToken = response.optString("vctoken");
        if (vcToken.isEmpty()) {
            AppLog.logWarning(logTag, "Failed to get vctoken from response data");
            return false;
        }
        final SecureStore database = CircleDatabase2.getDatabase(context);
        database.storeValue("vcToken", vcToken);
        return true;
    }

    public static String buildUserInfoWithTime(JSONObject response) {
        // A null reply gives an empty string, but a reply without an info object, or any other
        // JSON failure, gives null.
        if (response == null) {
            return "";
        }
        String res = null;
        try {
            // getJSONObject returns the nested object itself, so the puts below change the
            // caller's response in place rather than a copy.
            JSONObject userInfo = response.getJSONObject("info");
            String time = UiHelper.getCurrentTimeString();
            userInfo.put("circleTime", time);
            int curDay = BedTimeInfo.getCurrentDayOfWeekIdx();
            // circleDay is stored as the string form of the BedTimeInfo day index, not as a JSON
            // number.
            userInfo.put("circleDay", String.valueOf(curDay));

            response.put("info", userInfo);

            // toString(2) pretty-prints with two-space indentation.
            res = response.toString(2);
        } catch (JSONException e) {
            AppLog.logWarning(logTag, "Failed to update USERINFO JSON: " + e.getMessage());
            return null;
        }
        return res;
    }

}
