/*
 * Owns the three local NanoHTTPD servers, two LocalRedirectServer instances and one
 * UserInfoServer, as static singletons shared by all callers. startOrRestartServers may stop them
 * first. bindAndStart then creates any missing instance, bound to loopback plus the Wi-Fi address,
 * and starts any that isn't alive. stopServers stops and clears every instance, so the next start
 * builds fresh ones with the current addresses.
 */
package app.localserver;

import android.content.Context;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import app.device.DeviceHelper;
import app.network.NetworkUtils;
import logging.Logger;

public class ServerManager {
  private static final String TAG = "je.b";

  private static LocalRedirectServer redirectServer = null;
  private static LocalRedirectServer secureRedirectServer = null;
  private static UserInfoServer userInfoServer = null;

  /**
   * Returns IPv6 loopback, IPv4 loopback and the current Wi-Fi address. If any lookup fails the
   * whole result is null, and bindAndStart then falls back to localhost-only servers.
   */
  public static InetAddress[] getLocalAddresses(Context context) {
    InetAddress[] addrs = null;
    try {
      addrs = new InetAddress[]{
              Inet6Address.getByName("::1"),
              Inet4Address.getByName("127.0.0.1"),
              Inet4Address.getByName(NetworkUtils.getWifiIpAddress(context))
      };
      Logger.debug(TAG, "binding servers to local ip addresses");
    } catch (UnknownHostException e) {
      Logger.logException(TAG, "", e);
      DeviceHelper.reportException(e);
    }

    return addrs;
  }

  public static void startServers(Context context) {
    startOrRestartServers(context, false);
  }

  public static void startOrRestartServers(Context context, boolean restart) {
    // A restart clears every instance first, so bindAndStart constructs new servers instead of
    // reusing ones bound to an old address list.
    if (restart) {
      Logger.debug(TAG, "startServers Restart Servers");
      ServerManager.stopServers();
    }
    ServerManager.bindAndStart(context);
  }

  private static void bindAndStart(Context context) {
    final int REDIRECT_PORT = 45080;
    final int SECURE_REDIRECT_PORT = 45443;
    final int USER_INFO_PORT = 4444;
    // Passed to NanoHTTPD start as the socket read timeout in milliseconds; the true argument
    // makes the server threads daemons.
    final int TIMEOUT = 15000;
    Logger.debug(TAG, "startServers");
    InetAddress[] addrs = ServerManager.getLocalAddresses(context);
    // A server is built only when its field is null, so repeated calls reuse a running instance
    // and keep its original bindings.
    if (redirectServer == null) {
      if (addrs != null) {
        redirectServer = new LocalRedirectServer(context, addrs, REDIRECT_PORT);
      } else {
        redirectServer = new LocalRedirectServer(context, REDIRECT_PORT);
      }
    }
    try {
      // A NullPointerException while checking or starting this server clears the field, so the
      // next call constructs the server again.
      if (!redirectServer.isAlive()) {
        try {
          Logger.debug(TAG, "Starting sHTTPRedirectServer");
          redirectServer.start(TIMEOUT, true);
        } catch (IOException ioe) {
          Logger.error(TAG, "Error starting sHTTPRedirectServer", ioe);
        }
      }
    } catch (NullPointerException e) {
      Logger.warn(TAG, "startServers npe, sHTTPRedirectServer, check for multiple VPNs");
      redirectServer = null;
    }

    if (secureRedirectServer == null) {
      if (addrs != null) {
        secureRedirectServer = new LocalRedirectServer(context, addrs, SECURE_REDIRECT_PORT);
      } else {
        secureRedirectServer = new LocalRedirectServer(context, SECURE_REDIRECT_PORT);
      }
    }
    try {
      if (!secureRedirectServer.isAlive()) {
        try {
        Logger.debug(TAG, "Starting sHTTPSRedirectServer");
        secureRedirectServer.start(TIMEOUT, true);
        } catch (IOException ioe) {
          Logger.error(TAG, "Error starting sHTTPSRedirectServer", ioe);
        }
      }
    } catch (NullPointerException e) {
      Logger.warn(TAG, "startServers npe, sHTTPSRedirectServer, check for multiple VPNs");
      secureRedirectServer = null;
    }

    if (userInfoServer == null) {
      if (addrs != null) {
        userInfoServer = new UserInfoServer(addrs, USER_INFO_PORT, context);
      } else {
        userInfoServer = new UserInfoServer(USER_INFO_PORT, context);
      }
    }
    try {
      if (!userInfoServer.isAlive()) {
        try {
          Logger.debug(TAG, "Starting sUSERINFOServer");
          userInfoServer.start(TIMEOUT, true);
        } catch (IOException ioe) {
          Logger.error(TAG, "Error starting sUSERINFOServer", ioe);
        }
      }
    } catch (NullPointerException e) {
      Logger.warn(TAG, "startServers npe, sUSERINFOServer, check for multiple VPNs");
      userInfoServer = null;
    }

    // This block only logs liveness. A null server throws here and the remaining checks are
    // skipped, but no state changes.
    try {
      Logger.debug(TAG, "startServers sHTTPSRedirectServer.isAlive=" +
              secureRedirectServer.isAlive());
      Logger.debug(TAG, "startServers sHTTPRedirectServer.isAlive=" +
              redirectServer.isAlive());
      Logger.debug(TAG, "startServers sUSERINFOServer.isAlive=" +
              userInfoServer.isAlive());
    } catch (NullPointerException e) {
      Logger.warn(TAG, "startServers npe, addr in use, user likely has multiple VPNs installed");
    }
  }

  /**
   * Each field is nulled after stop, so a later bindAndStart creates a new instance rather than
   * restarting a stopped one.
   */
  public static void stopServers() {
    Logger.debug(TAG, "stopServers");
    if (redirectServer != null) {
      Logger.debug(TAG, "Stopping sHTTPRedirectServer");
      redirectServer.stop();
      redirectServer = null;
    }
    if (secureRedirectServer != null) {
      Logger.debug(TAG, "Stopping sHTTPSRedirectServer");
      secureRedirectServer.stop();
      secureRedirectServer = null;
    }
    if (userInfoServer != null) {
      Logger.debug(TAG, "Stopping sUSERINFOServer");
      userInfoServer.stop();
      userInfoServer = null;
    }
  }
}
