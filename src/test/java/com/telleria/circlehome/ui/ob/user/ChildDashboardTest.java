package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telleria.circlehome.dashboard.DashboardActivity;
import com.telleria.circlehome.dashboard.InfoActivity;
import com.telleria.circlehome.dashboard.SystemActivity;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import app.database.CircleDatabase2;
import host.Device;
import host.KidDevice;
import host.StandInHost;

/**
 * A registered child's phone shows its dashboard, info and system screens. Run as the system runs
 * it: intents, services, workers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildDashboardTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    /**
     * A registered phone opens on its dashboard; the info and system screens open from it.
     */
    @Test
    public void dashboardInfoAndSystemScreens() throws Exception {
        KidDevice.registerThroughScreens("parent30@example.com");
        Activity dashboard = KidDevice.awaitScreen(Device.launch(), DashboardActivity.class, 5000);
        assertEquals(DashboardActivity.class, dashboard.getClass());
        dashboard.findViewById(R.id.txtItemInfo).performClick();
        assertEquals(InfoActivity.class, Device.follow(dashboard).getClass());
        dashboard.findViewById(R.id.txtItemSystem).performClick();
        Activity system = Device.follow(dashboard);
        assertEquals(SystemActivity.class, system.getClass());
        String deviceId = CircleDatabase2.getDatabase(Device.application()).getValue("deviceId");
        assertTrue(Device.describe(system), Device.describe(system).contains(deviceId));
    }
}
