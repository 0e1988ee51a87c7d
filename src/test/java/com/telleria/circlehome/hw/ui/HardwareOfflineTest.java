package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
import standin.StandIn;

/** Job 38: unplugged hardware shows offline at home, opens the offline screen, and is back once plugged in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class HardwareOfflineTest {

    @Test
    public void unpluggedHardwareShowsOfflineUntilPluggedInAgain() {
        StandInHost.start();
        HomeHardware.pairOverEthernet("offline@example.com");
        StandIn.powerHardware(false);
        Activity home = HomeHardware.reopen();
        String offline = home.getString(R.string.hw_offline_msg);
        assertNotNull(Device.find(home.getWindow().getDecorView(), offline));
        assertEquals(HWOfflineActivity.class, HomeHardware.tap(home, R.id.container_homebasestatus).getClass());

        StandIn.powerHardware(true);
        home = HomeHardware.reopen();
        assertNull(Device.find(home.getWindow().getDecorView(), offline));
    }
}
