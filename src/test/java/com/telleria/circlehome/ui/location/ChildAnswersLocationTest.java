package com.telleria.circlehome.ui.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.Map;

import app.database.CircleDatabase2;
import host.Device;
import host.KidDevice;
import host.StandInHost;
import standin.StandIn;

/**
 * Job 20, the child's side: a registered child's phone gets the parent's location request as a
 * push, its location service takes a fix and the answer goes back to the parent's phone (a second
 * device, over HTTPS) as the location_response push.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildAnswersLocationTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void theChildPhoneAnswersTheParentsRequest() throws Exception {
        Context app = Device.application();
        shadowOf(Device.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        JSONObject parent = KidDevice.parentGrant("parent20c@example.com");
        KidDevice.registerThroughScreens(parent);
        String token = parent.getString("token");
        String circle = parent.getString("circleid");
        KidDevice.registerParentPush(token, circle, "parentphone_CIRCLEHOME", "parent-push-token");
        String deviceId = CircleDatabase2.getDatabase(app).getValue("deviceId");

        KidDevice.requestLocation(token, circle, deviceId.toUpperCase(), "parentphone_CIRCLEHOME");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(1, KidDevice.deliverPushes());
        KidDevice.runStartedServices();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(8.25);
        fix.setTime(1700000000000L);
        shadowOf(locations).simulateLocation(fix);
        KidDevice.settle(1500);

        List<Map<String, String>> answers = StandIn.takePushes("parent-push-token");
        assertEquals("location_response|" + deviceId.toLowerCase() + "|47.5|8.25|1700000000000",
                answers.get(0).get("action").toLowerCase());
    }
}
