package com.telleria.circlehome.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.telleria.circlehome.ui.ob.user.PrepDashboardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import app.database.CircleDatabase2;
import host.Device;
import host.KidDevice;
import host.StandInHost;
import standin.StandIn;

/**
 * The child's side: a child's phone set up through its own screens (the user allowing the
 * permissions the app asks for) gets the parent's location request as a push, its location service
 * takes a fix and the answer goes back to the parent's phone (a second device, over HTTPS) as the
 * location_response push. With location then denied in the system settings, the answer is the
 * permission code (1) the parent's map screen reads.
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
        JSONObject parent = KidDevice.parentGrant("parent20c@example.com");
        KidDevice.onboard(KidDevice.registerThroughScreens(parent), PrepDashboardActivity.class);
        String token = parent.getString("token");
        String circle = parent.getString("circleid");
        KidDevice.registerParentPush(token, circle, "parentphone_CIRCLEHOME", "parent-push-token");
        String deviceId = CircleDatabase2.getDatabase(app).getValue("deviceId");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        askLocation(token, circle, deviceId);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setLongitude(8.25);
        fix.setTime(1700000000000L);
        shadowOf(locations).simulateLocation(fix);
        KidDevice.settle(1500);
        assertEquals("location_response|" + deviceId.toLowerCase() + "|47.5|8.25|1700000000000",
                StandIn.takePushes("parent-push-token").get(0).get("action").toLowerCase());

        shadowOf(Device.application()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        askLocation(token, circle, deviceId);
        KidDevice.settle(1500);
        String answer = StandIn.takePushes("parent-push-token").get(0).get("action").toLowerCase();
        assertTrue(answer, answer.startsWith("location_response|" + deviceId.toLowerCase() + "|1.0|1.0|"));
    }

    /** The parent's phone asks where the child's phone is; the phone gets the push and runs the service it starts. */
    private static void askLocation(String token, String circle, String deviceId) throws Exception {
        KidDevice.requestLocation(token, circle, deviceId.toUpperCase(), "parentphone_CIRCLEHOME");
        assertEquals(1, KidDevice.deliverPushes());
        KidDevice.runStartedServices();
    }
}
