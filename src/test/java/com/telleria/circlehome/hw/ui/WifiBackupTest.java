package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.hw.ui.wifibackup.PairWiFiBackupActivityWB;
import com.telleria.circlehome.hw.ui.wifibackup.WiFiPairSuccessActivityWB;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.settings.ui.hardware.SignalStrengthActivity;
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
 * Hardware on Ethernet pairs a home Wi-Fi network (one the hardware is given in range) as
 * its backup from Settings; a wrong password is refused, the right one pairs it, and Settings then
 * shows the paired network. When the network's password changes, Settings' "Update Wi-Fi
 * password" finds the unit, and the unit refuses the old password and takes the new one. Off the
 * cable, on Wi-Fi alone, Settings' "Wi-Fi strength" (its feature on) shows the signal the unit
 * reports, and follows it when it changes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class WifiBackupTest {

    @Test
    public void wifiBackupRefusesAWrongPasswordThenPairsAndTakesTheNewPasswordOnUpdate() {
        StandInHost.start();
        HomeHardware.pairOverEthernet("backup@example.com");
        StandIn.addWifiNetwork("HomeNet", "secret123", -55);
        Activity screen = HomeHardware.tapText(HomeHardware.openSettings(HomeHardware.reopen()), "Pair Wi-Fi backup");
        screen = HomeHardware.tap(HomeHardware.waitFor(screen, PairWiFiBackupActivityWB.class, 20), R.id.btnContinue);

        screen = HomeHardware.waitFor(screen, 3);
        screen = HomeHardware.tapText(screen, "HomeNet");
        screen = enterPassword(screen, "wrong-key");
        assertEquals(WiFiPasswordActivity.class, HomeHardware.waitFor(screen, 10).getClass());
        assertTrue(HomeHardware.dialogShows(screen.getString(R.string.hwob_wifipairingfailed_title)));
        HomeHardware.answerDialog(DialogInterface.BUTTON_POSITIVE);

        screen = enterPassword(screen, "secret123");
        assertEquals(WiFiPairSuccessActivityWB.class, HomeHardware.waitFor(screen, WiFiPairSuccessActivityWB.class, 30).getClass());
        Activity settings = HomeHardware.openSettings(HomeHardware.reopen());
        assertNotNull(Device.find(settings.getWindow().getDecorView(), "HomeNet"));

        StandIn.addWifiNetwork("HomeNet", "changed456", -60);
        screen = HomeHardware.tap(HomeHardware.tapText(settings, "Update Wi-Fi password"), R.id.btnContinue);
        screen = HomeHardware.waitFor(screen, ChooseWiFiActivity.class, 30);
        HomeHardware.waitForText(screen, "HomeNet", 10);
        screen = enterPassword(HomeHardware.tapText(screen, "HomeNet"), "secret123");
        assertEquals(WiFiPasswordActivity.class, HomeHardware.waitFor(screen, 10).getClass());
        assertTrue(HomeHardware.dialogShows(screen.getString(R.string.hwob_wifipairingfailed_title)));
        HomeHardware.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UpdateWifiPasswordSuccessActivity.class,
                HomeHardware.waitFor(enterPassword(screen, "changed456"), UpdateWifiPasswordSuccessActivity.class, 30).getClass());

        // The stored toggle, as the test options' feature switches set it.
        FeatureRegistry.setFeatureEnabled(Device.application(), Constants.FEATURE.WIFISIGNALSTRENGTH, true);
        StandIn.cableHardware(false);
        screen = HomeHardware.tapText(HomeHardware.openSettings(HomeHardware.reopen()), "Wi-Fi strength");
        assertEquals(SignalStrengthActivity.class, screen.getClass());
        assertEquals(R.drawable.signalstrength_strong, signalShown(screen, R.drawable.signalstrength_strong));
        StandIn.addWifiNetwork("HomeNet", "changed456", -85);
        assertEquals(R.drawable.signalstrength_weak, signalShown(screen, R.drawable.signalstrength_weak));
    }

    /** The strength icon the screen shows once it shows this one (or after ten seconds of its polling). */
    private static int signalShown(Activity screen, int expected) {
        ImageView icon = screen.findViewById(R.id.imgSignalStrength);
        for (int i = 0; i < 10 && shadowOf(icon.getDrawable()).getCreatedFromResId() != expected; i++) {
            HomeHardware.waitFor(screen, 1);
        }
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Types the password and taps Continue. */
    private static Activity enterPassword(Activity screen, String password) {
        Parent.type(screen, R.id.etPassword, password);
        return HomeHardware.tap(screen, R.id.btnContinue);
    }
}
