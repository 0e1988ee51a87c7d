package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.HomeHardware;
import host.StandInHost;

/** The Settings section's hardware rows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class HardwareSettingsTest {

    @Test
    public void turningTheHardwareOffOffersToTurnItOn() {
        StandInHost.start();
        HomeHardware.pairOverEthernet("settings@example.com");
        Activity settings = HomeHardware.openSettings(HomeHardware.reopen());
        settings = HomeHardware.tapText(settings, "Turn off Circle Home");
        HomeHardware.answerDialog(DialogInterface.BUTTON_POSITIVE);
        settings = HomeHardware.waitFor(settings, 3);
        assertNotNull(Device.find(settings.getWindow().getDecorView(), "Turn on Circle Home"));
    }
}
