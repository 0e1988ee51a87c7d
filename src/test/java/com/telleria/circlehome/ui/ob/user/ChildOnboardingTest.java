package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.KidDevice;
import host.StandInHost;

/**
 * A registered child's phone onboards through its permission screens. Run as the system runs it:
 * intents, services, workers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildOnboardingTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    /**
     * From the VPN explanation through the permission screens to the dashboard preparation;
     * the user allows what the app asks, and the phone then holds location all the time.
     */
    @Test
    public void onboardingReachesTheDashboardPreparation() throws Exception {
        Activity screen = KidDevice.onboard(KidDevice.registerThroughScreens("parent27@example.com"),
                PrepDashboardActivity.class);
        assertEquals(PrepDashboardActivity.class, screen.getClass());
        assertEquals(PackageManager.PERMISSION_GRANTED,
                Device.application().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
    }
}
