package com.telleria.circlehome.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.Map;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.location.LocationInfo;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.net.ChildLocationApi;
import com.telleria.circlehome.ui.HomeActivity;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import host.Device;
import host.Family;
import host.KidDevice;
import host.Profiles;
import host.StandInHost;
import host.UsageHistory;
import standin.StandIn;

/**
 * A parent with one phone on a child's profile taps the profile's Location row and asks
 * where the phone (a second device, over HTTPS) is; the phone's answer reaches the parent's phone
 * as the push its messaging service reads, which the map screen's own receiver takes and stores.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildLocationTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void theLocationRowAsksTheProfilesPhone() throws Exception {
        Family.homeWithKid();
        StandIn.markPaidForTest(Family.email());
        String goToken = KidDevice.addPhoneByCode("phone20", "Mia's phone");
        // The app starts again and loads the paid account with its new phone, which goes to Kid.
        Activity start = Device.launch();
        Activity home = start instanceof HomeActivity ? start : Family.next(start);
        UsageHistory.giveDevice(home, "Mia's phone", "Kid");
        home.findViewById(R.id.trHome).performClick();
        Family.settle(500);
        Activity map = Profiles.tap(Profiles.openProfile(home, "Kid"), "Location");
        assertEquals(MapsActivity.class, map.getClass());

        // The map cannot become ready under the host (no Play services), and MapsActivity sends its
        // request only from onMapReady: the test sends the request its sendLocateChildRequest
        // sends, with the screen's arguments.
        String uid = CacheMediator.getInstance().getCachedDevices().get(0).getUid();
        Context app = Device.application();
        String parentDevice = CircleIdentity.getAppId(app) + "_CIRCLEHOME";
        ChildLocationApi.locateChild(app, new ResultCallback() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onFailure(String error) {
            }
        }, CircleIdentity.getCircleId(app), CircleUtils.normalizeMacAddress(uid), parentDevice,
                AdminAuthInfo.getToken(app));
        KidDevice.settle(1500);

        List<Map<String, String>> asked = StandIn.takePushes(uid.replace(":", ""));
        assertEquals("location_request|" + parentDevice, asked.get(0).get("action"));
        KidDevice.answerLocation(goToken, parentDevice, 47.5, 8.25, 1700000000000L);
        try {
            KidDevice.deliverPushes();
        } catch (NullPointerException noMap) {
            // MapsActivity's receiver stores the answer, then its card moves the map to it: the map
            // never became ready under the host, so that last step throws.
            assertEquals("CameraUpdateFactory is not initialized", noMap.getMessage());
        }

        LocationInfo location = CacheMediator.getInstance().getCachedLocation(uid);
        assertNotNull("MapsActivity stored no location", location);
        assertEquals(47.5, location.getLatitude(), 1e-9);
        assertEquals(8.25, location.getLongitude(), 1e-9);
    }
}
