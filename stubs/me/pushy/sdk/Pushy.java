// Stand-in for the Pushy SDK (it would connect to an outside push service): keeps its settings in
// memory; no push service is reachable from here, so register always fails.
package me.pushy.sdk;

import android.content.Context;

import me.pushy.sdk.util.PushyLogger;
import me.pushy.sdk.util.exceptions.PushyException;

public class Pushy {
    private static boolean directConnectivity;
    private static boolean notificationsEnabled = true;
    private static String appId;

    public static void toggleDirectConnectivity(boolean value, Context context) {
        directConnectivity = value;
    }

    public static void toggleNotifications(boolean value, Context context) {
        notificationsEnabled = value;
    }

    public static void setAppId(String id, Context context) {
        appId = id;
    }

    /** There is no push connection to keep open here. */
    public static void listen(Context context) {
        PushyLogger.d("listen: no push service here, not listening");
    }

    /** register never succeeds here, so no device is ever registered. */
    public static boolean isRegistered(Context context) {
        return false;
    }

    public static void unregister(Context context) {
        PushyLogger.d("unregister: no registration held");
    }

    public static String register(Context context) throws PushyException {
        PushyLogger.e("register: no push service is reachable from here");
        throw new PushyException("Registration failed: the push service cannot be reached");
    }
}
