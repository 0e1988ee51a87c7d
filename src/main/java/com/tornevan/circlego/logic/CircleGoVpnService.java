/*
 * Builds a VPN tun interface from one of two static configurations and passes its file descriptor
 * to native code. onStartCommand chooses the configuration through a feature gate. A change of
 * configuration closes the descriptor, relaunches the VPN through a foreground service and stops
 * this instance. Starts are ignored within 3000 ms of the last recorded close. A tunnel is
 * established only when a valid token is stored, the device is interactive and it is registered;
 * when these conditions fail, an open tunnel is torn down. Connect failures are counted in the
 * secure store and retried through an alarm that scheduleVpnStart sets.
 */
package com.tornevan.circlego.logic;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Network;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.Toast;

import com.telleria.circlehome.ui.LauncherActivity;
import com.telleria.circlehome.utils.SelfManageUtils;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import app.database.CircleDatabase2;
import app.storage.SecureStore;
import app.localserver.ServerManager;

import app.device.DeviceHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger;

import com.tornevan.circlego.net.ClientFactory;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CircleGoVpnService extends VpnService
{
    private static final String logTag;
    /**
     * Static, so the chosen configuration outlives a service instance within the process. It is
     * compared by reference against the two constants below.
     */
    private static VpnConfig activeConfig;
    private static final com.tornevan.circlego.logic.CircleGoVpnService.VpnConfig ipv6Config;
    private static final com.tornevan.circlego.logic.CircleGoVpnService.VpnConfig dualStackConfig;
    /**
     * Kept so that a later scheduleVpnStart call in the same instance can cancel the earlier
     * restart alarm before it sets a new one.
     */
    private PendingIntent restartPendingIntent;
    /**
     * Null means no tunnel is open. onStartCommand tests this to choose between establishing,
     * tearing down or leaving the tunnel as it is.
     */
    private ParcelFileDescriptor vpnPfd = null;

    static {
        // Two fixed configurations. The IPv6-only one has a single /128 address and a prefix-0
        // IPv6 route, which captures all IPv6 traffic. The dual-stack one adds a /32 IPv4 address,
        // a prefix-0 IPv4 route and its own DNS list.
        logTag = CircleGoVpnService.class.getCanonicalName();
        (ipv6Config = new VpnConfig()).addresses = new VpnAddrInfo[] { new VpnAddrInfo("fd00:1:fd00:1:fd00:1:fd00:1", 128) };
        com.tornevan.circlego.logic.CircleGoVpnService.ipv6Config.routes = new VpnAddrInfo[] { new VpnAddrInfo("0:0:0:0:0:0:0:0", 0) };
        com.tornevan.circlego.logic.CircleGoVpnService.ipv6Config.dnsServers = new String[] { "fd00:976a::9", "fd00:976a::10", "2001:4860:4860:0:0:0:0:8888" };
        (dualStackConfig = new VpnConfig()).addresses = new VpnAddrInfo[]{ new VpnAddrInfo("fd00:1:fd00:1:fd00:1:fd00:1",128), new VpnAddrInfo("10.1.10.1", 32) };
        com.tornevan.circlego.logic.CircleGoVpnService.dualStackConfig.routes = new VpnAddrInfo[] { new VpnAddrInfo("0:0:0:0:0:0:0:0", 0), new VpnAddrInfo("0.0.0.0", 0) };
        com.tornevan.circlego.logic.CircleGoVpnService.dualStackConfig.dnsServers = new String[] {"2001:4860:4860:0:0:0:0:8888", "8.8.8.8"};
    }

    public CircleGoVpnService()  {
        Logger.d(logTag, "CircleGoVpnService()");
    }

    /**
     * Stops the native side before closing the descriptor. After a successful close it records the
     * time under DBKEY_VPN_FD_CLOSE, which onStartCommand uses for its 3000 ms delay. If close
     * throws, the field stays non-null and no timestamp is written.
     */
    private void closePfd() {
        Logger.d(logTag, "closePFD");
        VPNJNI.stop(this, 0, true);
        Logger.d(logTag, "closePFD native thread joined");
        if (this.vpnPfd != null) {
            try {
                this.vpnPfd.close();
                Logger.d(logTag, "closePFD pfd closed");
                SecureStore db2 = CircleDatabase2.getDatabase(this.getApplicationContext());
                db2.storeValue("DBKEY_VPN_FD_CLOSE", String.valueOf(System.currentTimeMillis()));
                Logger.d(logTag, "closePFD timestamp updated");
                this.vpnPfd = null;
            }
            catch (IOException ex) {
                Logger.e(logTag, "mVpnPFD.close() error", ex);
            }
        }
    }

    /**
     * n is the new consecutive failure count, and it is stored first. Counts 1 to 4 reschedule a
     * start. At 5 a toast is shown, except on self-managed devices, and the count is deleted so
     * the next attempt starts from 0. Example: a stored count of 4 plus one more failure gives
     * n=5, so no retry is scheduled.
     */
    private void handleConnectFailure(final Context context, final int n) {
        SecureStore db2 = CircleDatabase2.getDatabase(context);
        db2.storeValue("vpnConnectFailCount", String.valueOf(n));
        if (n < 5) {
            this.scheduleVpnStart();
        } else {
            if (!SelfManageUtils.hasSelfManageDeviceId(context)) {
                Toast.makeText(context, R.string.vpnstarterrormsg, Toast.LENGTH_LONG).show();
            }
            db2.deleteValue("vpnConnectFailCount");
        }
    }

    /**
     * prepare returns null when VPN consent is already granted. A NullPointerException thrown
     * inside it is reported and treated as not prepared.
     */
    public static boolean isPrepared(final Context context) {
        try {
            if (VpnService.prepare(context) == null) {
                Logger.d(CircleGoVpnService.logTag, "isPrepared vpn prepared");
                return true;
            }
            Logger.d(CircleGoVpnService.logTag, "isPrepared vpn NOT prepared");
            return false;
        }
        catch (NullPointerException ex) {
            Logger.logException(CircleGoVpnService.logTag, "VPN isPrepared exception: ", ex);
            DeviceHelper.reportException(ex);
            return false;
        }
    }

    /**
     * Scans every running service for this class name. A null ActivityManager or a null service
     * list is reported and treated as not running.
     */
    public static boolean isServiceRunning(final Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Logger.w(CircleGoVpnService.logTag, "isRunning ActivityManager null!");
            DeviceHelper.reportException(new Exception("isRunning ActivityManager null!"));
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null) {
            Logger.w(CircleGoVpnService.logTag, "isRunning runningServices null");
            DeviceHelper.reportException(new Exception("isRunning runningServices null"));
            return false;
        }
        for (final ActivityManager.RunningServiceInfo service : runningServices) {
            if (CircleGoVpnService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a separate foreground service to bring the VPN back. The caller stops this instance
     * straight afterwards.
     */
    private void reestablishVpn()
    {
        Logger.d(logTag, "reestablishVPN");
        androidx.core.content.ContextCompat.startForegroundService(this, new Intent(this, StartVPNForegroundService.class));
    }

    public static void startIfNotRunning(Context context) {
        if (!isServiceRunning(context)) {
            Logger.d(CircleGoVpnService.logTag, "startIfNotRunning not running, starting");
            DeviceHelper.startVpnServiceFromBg(context);
        } else {
            Logger.d(CircleGoVpnService.logTag, "startIfNotRunning running, not starting");
        }
    }

    /**
     * Enables the boot receiver and cancels any earlier restart alarm. It sets an alarm 2000 ms
     * ahead to restart this service, but only when prepare returns null, that is, when consent is
     * still held. If prepare throws, prepareIntent stays null, so the restart is still scheduled.
     * The method ends by stopping the service.
     */
    public void scheduleVpnStart() {
        Logger.d(logTag, "scheduleVpnStart");
        Intent prepareIntent = null;
        final Context context = this.getApplicationContext();
        ComponentName receiver = new ComponentName(context, CircleGoBootReceiver.class);
        PackageManager pm = this.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Logger.w(logTag, "scheduleVpnStart AlarmManager null!");
            DeviceHelper.reportException(new Exception("scheduleVpnStart AlarmManager null!"));
            return;
        }
        if (this.restartPendingIntent != null) {
            alarmManager.cancel(this.restartPendingIntent);
        }

        // check if we need to get VPN permissions again
        try {
            prepareIntent = VpnService.prepare(this);
        } catch (IllegalStateException e) {
            Logger.e(logTag, "scheduleVpnStart VpnService.prepare exception", e);
        } catch (NullPointerException npe) {
            Logger.e(logTag, "scheduleVpnStart VpnService.prepare NullPointerException", npe);
        }

        long now = System.currentTimeMillis();
        long triggerAt = now + 2000;
        Logger.d(logTag, "scheduleVpnStart prepareIntent=" + prepareIntent);
        if (prepareIntent == null) {
            // permissions granted. schedule service start
            Intent intent = new Intent();
            intent.setClass(context, CircleGoVpnService.class);
            // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so only
            // the newest restart intent can fire.
            this.restartPendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, this.restartPendingIntent);
        }

        // On devices that are not self-managed, the launcher activity is also scheduled so the
        // user sees the app again.
        if (!SelfManageUtils.hasSelfManageDeviceId(context))
        {
            Intent uiIntent = new Intent();
            uiIntent.setClass(context, LauncherActivity.class);
            uiIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            uiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            uiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The UI alarm fires 300 ms before the service restart. For example, with now = T the
            // UI fires at T+1700 and the service at T+2000.
            long uiTriggerAt = triggerAt - 300;
            PendingIntent uiPendingIntent = PendingIntent.getActivity(context, 0, uiIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, uiTriggerAt, uiPendingIntent);
        }

        this.vpnPfd = null;

        // stop the service
        this.stopSelf();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Logger.d(CircleGoVpnService.logTag, "onBind");
        return super.onBind(intent);
    }

    /**
     * The native bridge is initialized with this instance each time the service is created.
     * Loading the bridge class runs its library load first.
     */
    @Override
    public void onCreate() {
        Logger.d(logTag, "onCreate");
        super.onCreate();
        this.vpnPfd = null;
        CircleGoJNI.init(this);
    }

    /**
     * Unlike closePfd, this passes the real descriptor to the native stop. Close errors are only
     * logged, and the field then stays set.
     */
    @Override
    public void onDestroy() {
        Logger.d(logTag, "onDestroy");
        // close on Destroy
        if (this.vpnPfd != null) {
            try {
                VPNJNI.stop(this, this.vpnPfd.getFd(), true);
                this.vpnPfd.close();
                this.vpnPfd = null;
            } catch (IllegalStateException ie) {
                Logger.w(logTag, "onDestroy tried to close the fd again: " + ie.getMessage());
            } catch (IOException ex) {
                Logger.w(logTag, "onDestroy tried to close the fd again: " + ex.getMessage());
            }
        }

        super.onDestroy();
    }

    /**
     * Stops the native side, closes the descriptor and clears the field even when close fails. It
     * then sends the reconnect action through the in-process LocalBroadcastManager.
     */
    @Override
    public void onRevoke() {
        Logger.d(logTag, "onRevoke");

        // The VPN has been revoked.  Steps should be taken to disconnect;
        // Close the VPN PFD.  Process native stop
        if (this.vpnPfd != null) {
            VPNJNI.stop(this, this.vpnPfd.getFd(), true);
            try {
                this.vpnPfd.close();
            } catch (IOException ex) {
                Logger.w(logTag, "onRevoke failed to close mVpnPFD: " + ex.getMessage());
            }
        }

        this.vpnPfd = null;

        Intent reconnectIntent = new Intent();
        reconnectIntent.setAction("com.tornevan.circlego.ACTION_RECONNECTVPN");
        final LocalBroadcastManager bc = LocalBroadcastManager.getInstance(this);
        bc.sendBroadcast(reconnectIntent);
        Logger.d(logTag, "onRevoke sendBroadcast " + reconnectIntent);
        super.onRevoke();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        Logger.d(logTag, "onStartCommand");
        // Without the native library the tunnel cannot be serviced, so the start is refused and
        // the system is told not to restart the service.
        if (!CircleGoJNI.sNativeLibrarySupported) {
            Logger.d(logTag, "onStartCommand ignoring - no native support on device");
            return START_NOT_STICKY;
        }

        final Context context = this.getApplicationContext();
        SecureStore db2 = CircleDatabase2.getDatabase(context);
        // The feature gate chooses dual-stack or IPv6-only. The comparison below relies on both
        // being the same static instances every time.
        final VpnConfig vpnConfig = GoFeatureGate.isContextAllowed(context) ? dualStackConfig : ipv6Config;
        Logger.w(logTag, "onStartCommand vpnConfig " + vpnConfig.toString());
        if (activeConfig == null) {
            Logger.w(logTag, "onStartCommand set initial config");
            activeConfig = vpnConfig;
        } else if (activeConfig !=  vpnConfig) {
            Logger.w(logTag, "onStartCommand Re-establishing VPN with new config...");
            this.closePfd();
            activeConfig = vpnConfig;
            Logger.w(logTag, "onStartCommand attempt to re-establish VPN");
            this.reestablishVpn();
            this.stopSelf();
            return START_NOT_STICKY;
        }

        // A missing key yields 0, so the first start passes. Example: a close recorded at time C
        // followed by a start at C+2000 gives a difference of 2000, which is below 3000, so the
        // start is ignored and the service stops.
        if (System.currentTimeMillis() - db2.getLong("DBKEY_VPN_FD_CLOSE", 0) < 3000) {
            Logger.w(logTag, "onStartCommand ignore, fd close delay has not elapsed");

            this.stopSelf();
            return START_NOT_STICKY;
        }

        int failCount = 0;
        String failCountStr = db2.getValue("vpnConnectFailCount");
        // An empty or malformed stored count leaves failCount at 0, so retries begin from scratch.
        if (!TextUtils.isEmpty(failCountStr)) {
            try {
                failCount = Integer.parseInt(failCountStr);
            } catch (NumberFormatException ne) {
                Logger.e(logTag, "onStartCommand NumberFormatException", ne);
            }
        }

        // first check if we are ready to run vpn
        boolean gotoken = Validation.isValid(db2.getValue("gotoken"));
        boolean isInteractive = DeviceHelper.isInteractive(context);
        boolean isNotRegistered = DeviceHelper.isNotRegistered(context);
        // All three conditions must hold. Losing any one of them, such as the screen going
        // non-interactive, leads to the teardown branch.
        boolean vpnShouldConnect = gotoken && isInteractive && !isNotRegistered;
        boolean isVpnPFDNull = (this.vpnPfd == null);
        Logger.d(logTag, String.format("onStartCommand isInteractive=%b, isNotRegistered=%b, vpnShouldConnect=%b, isVpnPFDNull=%b",
                isInteractive, isNotRegistered, vpnShouldConnect, isVpnPFDNull));

        // Case 1: no tunnel yet and it should be connected. The builder is filled from
        // activeConfig, not vpnConfig, though the two match once the configuration-change branch
        // above has been passed.
        if (isVpnPFDNull && vpnShouldConnect) {
            Logger.d(logTag, "onStartCommand case 1");
            Builder builder = new CircleGoVpnBuilder();
            for (final VpnAddrInfo addr : activeConfig.addresses)
            {
                builder.addAddress(addr.address, addr.prefixLength);
                Logger.d(logTag, String.format(Locale.ENGLISH, "onStartCommand addAddress %s %d", addr.address, addr.prefixLength));
            }
            for (final VpnAddrInfo r : activeConfig.routes)
            {
                builder.addRoute(r.address, r.prefixLength);
                Logger.d(logTag, String.format(Locale.ENGLISH, "onStartCommand addRoute %s %d", r.address, r.prefixLength));
            }
            for (final String dns : activeConfig.dnsServers)
            {
                builder.addDnsServer(dns);
                Logger.d(logTag, String.format(Locale.ENGLISH, "onStartCommand addDnsServer %s", dns));
            }

            // add the default DNS servers to the VPN tunnel unless the feature gate excludes them
            ArrayList<String> defaultDns = ClientFactory.getDefaultDnsServers(context);
            // Adds the default servers only when the list is non-empty and the feature gate does
            // not allow that list.
            if (!defaultDns.isEmpty() && !GoFeatureGate.isListAllowed(defaultDns)) {
                for (final String dns : defaultDns) {
                    Logger.d(logTag,"Add default DNS server: " + dns);
                    builder.addDnsServer(dns);
                }
            }

            try {
                // establish returns null when the app is not prepared for VPN. Exceptions are also
                // mapped to null, so a single null check below handles every failure.
                vpnPfd = builder.establish();
            } catch (NullPointerException npe) {
                Logger.logException(logTag, "onStartCommand NullPointerException failed to create VPN interface", npe);
                DeviceHelper.reportException(npe);
                vpnPfd = null;
            } catch (IllegalStateException ise) {
                Logger.logException(logTag, "onStartCommand IllegalStateException failed to create VPN interface", ise);
                DeviceHelper.reportException(ise);
                vpnPfd = null;
            }

            // Any failure to get a descriptor counts as one more connect failure. Example: a
            // stored count of 2 calls handleConnectFailure with 3, which schedules a retry and
            // stops this instance.
            if (vpnPfd == null) {
                Logger.w(logTag, "onStartCommand could not create tun interface");
                this.handleConnectFailure(context, failCount + 1);
                this.stopSelf();
                return START_NOT_STICKY;
            }

            // zero the failure count
            db2.storeValue("vpnConnectFailCount", "0");

            // vpnPFD might be closed unexpectedly in which case we get a NullPointerException
            try {
                // The raw descriptor is handed to native code, which reads and writes tunnel
                // packets on it. A successful establish has already reset the stored failure count
                // to "0".
                int fd = vpnPfd.getFd();
                Logger.d(logTag, "onStartCommand created tun interface " + fd);

                // process native start
                VPNJNI.start(this, fd);
            } catch (NullPointerException npe) {
                Logger.w(logTag, "onStartCommand null mVpnPFD; can't createtun interface");
                this.handleConnectFailure(context, failCount + 1);
                this.stopSelf();
                return START_NOT_STICKY;
            }
        } else if (!vpnShouldConnect) {
            // Case 2: the tunnel should not run. An open descriptor is stopped natively, closed
            // and cleared, and the local servers are stopped. The service stops whether or not a
            // tunnel was open.
            Logger.d(logTag, "onStartCommand case 2");
            // we should not activate vpn
            // but if vpn was activated, deactivate it
            Logger.d(logTag, "onStartCommand stopping");
            if (this.vpnPfd != null) {
                Logger.d(logTag,"onStartCommand vpn fd open, stopping/closing");

                // process native stop
                VPNJNI.stop(this, vpnPfd.getFd(), true);

                try {
                    this.vpnPfd.close();
                } catch (IOException ex) {
                    Logger.logException(logTag, "onStartCommand mVpnPFD.close() IOException", ex);
                } catch (NullPointerException npe) {
                    Logger.logException(logTag, "onStartCommand mVpnPFD.close() NullPointerException", npe);
                }

                this.vpnPfd = null;
                ServerManager.stopServers();
            }
            this.stopSelf();
            return START_NOT_STICKY;
        } else {
            // nothing to update; don't have to do anything
            Logger.d(logTag, "onStartCommand case 3");
        }

        // Start the CheckInService
        Logger.d(logTag, "Starting CheckInService now");
        // Reached after case 1 succeeds, or in case 3, where a tunnel is already open and should
        // stay open. Both start the watchdog and the local servers, and START_STICKY asks the
        // system to recreate the service if it is killed.
        WatchdogHelper.startWatchdog(context, true, false);

        // keep this service running
        ServerManager.startServers(context);
        return START_STICKY;
    }

    @Override public void onTaskRemoved(final Intent intent)
    {
        Logger.d(logTag, "onTaskRemoved");
        super.onTaskRemoved(intent);
    }

    /**
     * The protect overrides delegate to VpnService.protect, which sends the given socket's traffic
     * outside the tunnel.
     */
    @Override public boolean protect(final DatagramSocket socket)
    {
        return super.protect(socket);
    }

    @Override public boolean protect(final int socket)
    {
        return super.protect(socket);
    }

    @Override public boolean protect(final Socket socket)
    {
        return super.protect(socket);
    }

    @Override
    public boolean setUnderlyingNetworks(final Network[] networks) {
        Logger.d(logTag, "setUnderlyingNetworks");
        return super.setUnderlyingNetworks(networks);
    }

    /**
     * An address or route with its prefix length, passed straight to the builder. toString is used
     * only for logging.
     */
    private static class VpnAddrInfo {
        final String address;
        final int prefixLength;

        VpnAddrInfo(final String a, final int p) {
            this.address = a;
            this.prefixLength = p;
        }

        @Override public String toString() {
            return String.format(Locale.ENGLISH, "VPNAddrInfo[%s, %d]", this.address, this.prefixLength);
        }
    }

    /**
     * Adds nothing to the platform builder except a log line when it is constructed.
     */
    private class CircleGoVpnBuilder extends Builder
    {
        CircleGoVpnBuilder() {
            super();
            Logger.d(logTag, "Builder constructor");
        }
    }


    /**
     * Holds the three arrays the builder is filled from. toString skips any array that is null.
     */
    private static class VpnConfig {
        VpnAddrInfo[] addresses;
        VpnAddrInfo[] routes;
        String[] dnsServers;

        @Override public String toString()
        {
            final StringBuilder b = new StringBuilder();
            b.append("VPNConfig: ");
            if (addresses != null) {
                b.append(" addresses ");
                for (final VpnAddrInfo addr : this.addresses) {
                    b.append(addr.toString()).append(" ");
                }
            }
            if (routes != null) {
                b.append(" routes ");
                for (final VpnAddrInfo r : this.routes) {
                    b.append(r.toString()).append(" ");
                }
            }
            if (dnsServers != null) {
                b.append(" dnsServers ");
                for (final String dns : this.dnsServers) {
                    b.append(dns).append(" ");
                }
            }
            return b.toString();
        }
    }
}
