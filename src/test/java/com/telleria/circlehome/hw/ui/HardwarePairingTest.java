package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.HomeHardware;
import host.StandInHost;

/** A parent pairs the home hardware over Ethernet and finds it in Settings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class HardwarePairingTest {

    @Test
    public void pairedOverEthernetTheHardwareShowsInSettings() {
        StandInHost.start();
        assertEquals(SuccessActivity.class, HomeHardware.pairOverEthernet("pair@example.com").getClass());
        Activity settings = HomeHardware.openSettings(HomeHardware.reopen());
        assertNotNull(Device.find(settings.getWindow().getDecorView(), "Remove Circle Home"));
    }
}
