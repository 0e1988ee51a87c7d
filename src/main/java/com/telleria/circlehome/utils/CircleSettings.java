package com.telleria.circlehome.utils;

import android.content.Context;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;

/**
 * Static accessors for this device's identity and router settings. Each value lives in the
 * secure store; the app id comes from CircleIdentity and the device id and token from
 * AdminAuthInfo, so these read and write the same entries those classes use.
 */
public class CircleSettings {

    public static String getAppId(Context context) {
        return CircleIdentity.getAppId(context);
    }

    public static String getDeviceId(Context context) {
        return AdminAuthInfo.getDeviceId(context);
    }

    /**
     * Returns the stored admin token, or null when none is saved.
     */
    public static String loadToken(Context context) {
        return AdminAuthInfo.getToken(context);
    }

    public static String saveToken(Context context, String token) {
        return AdminAuthInfo.saveToken(context, token);
    }

    /**
     * Returns the address last stored for the Circle device on the local network (written as
     * "circleIpAddr" when the router is detected or a redirect is followed), or null.
     */
    public static String getCircleIp(Context context) {
        return CircleMediaDatabase.get(context).getValue("circleIpAddr");
    }
}
