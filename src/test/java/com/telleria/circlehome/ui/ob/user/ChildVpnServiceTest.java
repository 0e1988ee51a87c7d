package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tornevan.circle.R;
import com.tornevan.circlego.logic.CircleGoVpnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.Socket;

import host.Device;
import host.Family;
import host.KidDevice;
import host.StandInHost;

/**
 * A registered child's phone starts its VPN service as the system runs it. Run as the system runs
 * it: intents, services, workers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildVpnServiceTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    /**
     * The VPN service started by the activation runs to the engine's stand-in and its local
     * servers, and its platforms update check finds no newer archive (no failed download).
     */
    @Test
    public void vpnServiceRunsToTheEngineAndLocalServers() throws Exception {
        // The phone is on Wi-Fi, with an address of its own.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf((WifiManager) Device.application().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Activity explanation = KidDevice.registerThroughScreens("parent28@example.com");
        explanation.findViewById(R.id.btnContinue).performClick();
        Activity activate = Device.follow(explanation);
        KidDevice.activateVpn(activate);
        Service vpn = KidDevice.runStartedServices();
        assertTrue(vpn instanceof CircleGoVpnService);
        assertFalse(shadowOf(vpn).isStoppedBySelf());
        try (Socket redirect = new Socket("127.0.0.1", 45080)) {
            assertTrue(redirect.isConnected());
        }
        // No newer platforms archive: no failed download is logged and reported.
        Family.settle(3000);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("archive download failed")));
    }
}
