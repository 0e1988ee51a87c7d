package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.HomeHardware;
import host.Parent;
import host.StandInHost;
import standin.StandIn;

/**
 * The Wi-Fi path (a class of its own: the stand-in has one unit a run, and pairing binds
 * it): with no cable, the phone joins the hardware's hotspot, the unit is updated, a home network
 * in its range is chosen (the stronger network listed first), a wrong password is refused, the
 * right one pairs it, and once the phone is back on that network the unit is found and set up;
 * Settings then shows its network.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class HotspotPairingTest {

    @Test
    public void pairedOverItsHotspotTheHardwareJoinsTheHomeWifi() {
        StandInHost.start();
        StandIn.cableHardware(false);
        StandIn.addWifiNetwork("HomeNet", "secret123", -55);
        StandIn.addWifiNetwork("FarNet", "far-key1", -100);
        Activity screen = HomeHardware.tap(HomeHardware.home("hotspot@example.com", "Passw0rd!x"), R.id.container_homebase);
        screen = HomeHardware.tap(HomeHardware.continueTo(screen, ConnectEthernetActivity.class, R.id.btnContinue), R.id.btnNeutral);
        Activity hotspot = HomeHardware.tap(screen, R.id.btnContinue);
        HomeHardware.joinPhoneWifi(StandIn.hardwareHotspot());
        HomeHardware.tap(HomeHardware.waitFor(hotspot, 30), R.id.btnFWUpdate);
        screen = HomeHardware.waitFor(HomeHardware.resume(hotspot), ChooseWiFiActivity.class, 30);

        HomeHardware.waitForText(screen, "HomeNet", 10);
        String listed = Device.describe(screen);
        assertTrue(listed, listed.contains("FarNet") && listed.indexOf("HomeNet") < listed.indexOf("FarNet"));
        screen = enterPassword(HomeHardware.tapText(screen, "HomeNet"), "wrong-key");
        assertEquals(WiFiPasswordActivity.class, HomeHardware.waitFor(screen, 10).getClass());
        assertTrue(HomeHardware.dialogShows(screen.getString(R.string.hwob_wifipairingfailed_title)));
        HomeHardware.answerDialog(DialogInterface.BUTTON_POSITIVE);
        screen = HomeHardware.waitFor(enterPassword(screen, "secret123"), ReconnectHomeWiFiActivity.class, 30);

        HomeHardware.joinPhoneWifi("HomeNet");
        assertEquals(WiFiPairSuccessActivity.class, HomeHardware.waitFor(screen, 40).getClass());
        Activity settings = HomeHardware.openSettings(HomeHardware.reopen());
        assertNotNull(Device.find(settings.getWindow().getDecorView(), "HomeNet"));
    }

    /** Types the password and taps Continue. */
    private static Activity enterPassword(Activity screen, String password) {
        Parent.type(screen, R.id.etPassword, password);
        return HomeHardware.tap(screen, R.id.btnContinue);
    }
}
