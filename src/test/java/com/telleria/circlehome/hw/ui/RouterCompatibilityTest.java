package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.HomeHardware;
import host.StandInHost;

/**
 * After pairing, the router compatibility test reaches the test host; compatibility mode
 * turned on in Settings is kept on the account.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class RouterCompatibilityTest {

    @Test
    public void connectionTestPassesAndCompatibilityModeStaysOn() {
        StandInHost.start();
        Activity screen = HomeHardware.pairOverEthernet("compat@example.com");
        screen = HomeHardware.tap(screen, R.id.btnContinue);
        assertEquals(HWRouterCompatibilityLandingActivity.class, screen.getClass());
        screen = HomeHardware.waitFor(HomeHardware.tap(screen, R.id.btnContinue), HWConnectionResultActivity.class, 40);
        assertNotNull(Device.find(screen.getWindow().getDecorView(), screen.getString(R.string.hwob_title_connection)));

        screen = HomeHardware.tapText(HomeHardware.openSettings(HomeHardware.reopen()), screen.getString(R.string.router_compatibility));
        screen = HomeHardware.waitFor(HomeHardware.tap(screen, R.id.switchCompatibilitySwitch), 3);
        screen = HomeHardware.tapText(HomeHardware.openSettings(HomeHardware.reopen()), screen.getString(R.string.router_compatibility));
        screen = HomeHardware.waitFor(screen, 3);
        assertNotNull(Device.describe(screen), Device.find(screen.getWindow().getDecorView(), screen.getString(R.string.compatibility_title_on)));
    }
}
