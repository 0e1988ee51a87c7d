package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.AccountScreens;
import host.Device;
import host.HomeHardware;
import host.StandInHost;
import standin.StandIn;

/**
 * Unplugged hardware shows offline at home and opens the offline screen; the connection
 * check (from router compatibility, with its mode on) stays open while the unit is unplugged and
 * closes once it is back online, and home no longer shows it offline.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class HardwareOfflineTest {

    @Test
    public void unpluggedHardwareShowsOfflineUntilPluggedInAgain() {
        StandInHost.start();
        HomeHardware.pairOverEthernet("offline@example.com");
        Activity home = HomeHardware.reopen();
        String compatibility = home.getString(R.string.router_compatibility);
        HomeHardware.waitFor(HomeHardware.tap(HomeHardware.tapText(HomeHardware.openSettings(home), compatibility),
                R.id.switchCompatibilitySwitch), 3);

        StandIn.powerHardware(false);
        home = HomeHardware.reopen();
        String offline = home.getString(R.string.hw_offline_msg);
        assertNotNull(Device.find(home.getWindow().getDecorView(), offline));
        Activity screen = HomeHardware.tap(home, R.id.container_homebasestatus);
        assertEquals(HWOfflineActivity.class, screen.getClass());
        screen.onBackPressed();

        screen = HomeHardware.waitFor(HomeHardware.tapText(HomeHardware.openSettings(HomeHardware.resume(home)), compatibility), 3);
        Activity check = HomeHardware.tapText(screen, home.getString(R.string.connection_issues));
        assertEquals(HWCheckConnectionActivity.class, check.getClass());
        HomeHardware.tap(check, R.id.btnTryAgain);
        assertFalse(AccountScreens.waitFor(check::isFinishing));
        StandIn.powerHardware(true);
        HomeHardware.tap(check, R.id.btnTryAgain);
        assertTrue(AccountScreens.waitFor(check::isFinishing));
        home = HomeHardware.reopen();
        assertNull(Device.find(home.getWindow().getDecorView(), offline));
    }
}
