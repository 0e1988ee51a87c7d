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

/**
 * A unit on older firmware (the stand-in's starts on 3.0.0) is sent the downloaded image
 * while it is set up, and runs the app's version after.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class FirmwareUpdateTest {

    @Test
    public void setUpUpdatesTheFirmwareToTheAppsVersion() {
        StandInHost.start();
        assertEquals(SuccessActivity.class, HomeHardware.pairOverEthernet("firmware@example.com").getClass());
        Activity settings = HomeHardware.openSettings(HomeHardware.reopen());
        assertNotNull(Device.find(settings.getWindow().getDecorView(), "3.10.0.2"));
    }
}
