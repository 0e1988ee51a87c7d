package device;

import android.content.Context;

import com.tornevan.circlego.logic.CircleGoVpnService;

import app.localserver.ServerManager;
import logging.Logger;

/**
 * The local user-info server (with the redirect servers) that pages on the device ask for the
 * signed-in kid's info. It runs while the VPN service runs.
 */
public final class DeviceUserInfo {
    private static final String TAG = DeviceUserInfo.class.getCanonicalName();

    private DeviceUserInfo() {
    }

    /**
     * Called from the watchdog: while the VPN service runs, starts any of the local servers that
     * is not alive (ServerManager leaves running ones as they are).
     */
    public static void checkUserInfoServer(Context context) {
        if (!CircleGoVpnService.isServiceRunning(context)) {
            Logger.debug(TAG, "checkUserInfoServer vpn not running, servers stay off");
            return;
        }
        Logger.debug(TAG, "checkUserInfoServer ensuring local servers run");
        ServerManager.startServers(context);
    }
}
