package app.device;

import android.content.Context;

import app.database.CircleDatabase2;

import com.tornevan.core.util.Validation;

import logging.Logger;

/**
 * Easy accessor/setter methods for auth preferences, such as deviceId, refreshToken,
 * and gotoken
 */
public class AuthPrefs {
    private static final String logTag = "ke.f";

    /**
     * These strings are the stored key names; renaming one leaves values already saved under the
     * old name unreachable.
     */
    private static final String PREF_KEY_DEVICE_ID = "deviceId";
    private static final String PREF_KEY_REFRESH_TOKEN = "refreshToken";
    private static final String PREF_KEY_GOTOKEN = "gotoken";

    /**
     * Gets our device ID from the persistent store
     **/
    public static String getDeviceId(Context context) {
        return CircleDatabase2.getDatabase(context).getValue(PREF_KEY_DEVICE_ID);
    }

    /**
     * Sets our device ID in the persistent store
     **/
    public static String setDeviceId(Context context, String deviceId) {
        CircleDatabase2.getDatabase(context).storeValue(PREF_KEY_DEVICE_ID, deviceId);
        return deviceId;
    }

    /**
     * Gets our refresh token from the persistent store
     **/
    public static String getRefreshToken(Context context) {
        // Passes false, so this never falls back to the gotoken.
        return getRefreshTokenOrGoToken(context, false);
    }

    /**
     * Returns the stored refresh token. Only when useGoToken is set and that token fails
     * Validation.isNotEmpty is the gotoken read instead, so the result can still be empty.
     */
    public static String getRefreshTokenOrGoToken(Context context, boolean useGoToken) {
        String refreshToken = CircleDatabase2.getDatabase(context).getValue(PREF_KEY_REFRESH_TOKEN);
        if (useGoToken && !Validation.isNotEmpty(refreshToken)) {
            Logger.debug(logTag, "getRefreshToken refresh token null/empty, try token");
            refreshToken = AuthPrefs.getGoToken(context);
        }

        return refreshToken;
    }

    /**
     * Gets our gotoken from the persistent store
     **/
    public static String getGoToken(Context context) {
        return CircleDatabase2.getDatabase(context).getValue(PREF_KEY_GOTOKEN);
    }

    /**
     * Sets our refresh-token into persistent store
     **/
    public static void setRefreshToken(Context context, String refreshToken) {
        CircleDatabase2.getDatabase(context).storeValue(PREF_KEY_REFRESH_TOKEN, refreshToken);
    }

    /**
     * Sets our gotoken into persistent store
     **/
    public static void setGoToken(Context context, String goToken) {
        CircleDatabase2.getDatabase(context).storeValue(PREF_KEY_GOTOKEN, goToken);
    }
}
