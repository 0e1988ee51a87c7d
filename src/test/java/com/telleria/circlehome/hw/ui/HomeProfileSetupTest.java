package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telleria.circlehome.ui.HomeActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.Family;
import host.HomeHardware;
import host.Profiles;
import host.StandInHost;
import standin.StandIn;

/**
 * After pairing, the home profile gets a filter level and the device the hardware sees on
 * its network, and new devices go to Home; set-up then completes, and a device that joins later
 * is Home's.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeProfileSetupTest {

    @Test
    public void homeProfileTakesAFilterItsDeviceAndNewDevices() throws Exception {
        StandInHost.start();
        StandIn.joinHardwareNetwork("aa:bb:cc:dd:ee:01", "kitchen-tablet");
        Activity screen = HomeHardware.tap(HomeHardware.pairOverEthernet("home@example.com"), R.id.btnContinue);
        screen = HomeHardware.tap(screen, R.id.txtDone);
        HomeHardware.answerDialog(DialogInterface.BUTTON_POSITIVE);
        screen = HomeHardware.waitFor(screen, HomeProfileActivity.class, 3);

        screen = HomeHardware.waitFor(HomeHardware.tap(screen, R.id.btnContinue), HomeFilterSettingsActivity.class, 3);
        HomeHardware.tapText(screen, "Kid");
        screen = HomeHardware.waitFor(HomeHardware.tapText(screen, "Save"), HomeDevicesActivity.class, 10);
        assertTrue(HomeHardware.waitForText(screen, "kitchen-tablet", 10));
        HomeHardware.tapText(screen, "kitchen-tablet");
        screen = HomeHardware.waitFor(HomeHardware.tapText(screen, "Continue"), AutoAssignDevicesActivity.class, 10);

        HomeHardware.tap(screen, R.id.itemSwitch);
        screen = HomeHardware.waitFor(HomeHardware.tap(screen, R.id.btnContinue), SetupCompleteActivity.class, 10);
        assertEquals(SetupCompleteActivity.class, screen.getClass());

        // A device that joins the network afterwards lands in Home: Home's screen counts its 2 devices as
        // the account lists them (Home's devices list files any new device under Home, owned or not).
        StandIn.joinHardwareNetwork("aa:bb:cc:dd:ee:37", "hall-speaker");
        screen = HomeHardware.waitFor(HomeHardware.tapText(screen, "Let's go"), HomeActivity.class, 10);
        screen = Profiles.openProfile(screen, "Home");
        assertTrue(Device.describe(screen), HomeHardware.waitForText(screen, "2 ", 10));
        JSONArray related = Family.profile("Home").getJSONArray("relatedDevices");
        assertEquals("aa:bb:cc:dd:ee:37", related.getJSONObject(related.length() - 1).getString("uid"));
    }
}
