package com.telleria.circlehome.ui.location;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.net.ChildLocationApi;
import com.telleria.circlehome.utils.CircleIdentity;
import com.telleria.circlehome.utils.CircleUtils;
import host.Device;
import host.KidDevice;
import host.Parent;
import host.StandInHost;
import standin.StandIn;

/**
 * Job 20: the parent asks where a child's phone (a second device, over HTTPS) is; the phone's
 * answer reaches the parent's phone as the push its messaging service reads, which hands it to the
 * map screen's broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildLocationTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void theParentScreenGetsTheChildLocation() throws Exception {
        Parent.signUp("parent20@example.com", "Passw0rd!");
        String goToken = KidDevice.addPhoneByCode("phone20", "Mia's phone");
        // Sign-in registered the parent's phone for pushes: the new phone's push comes first.
        KidDevice.settle(2000);
        assertEquals(1, KidDevice.deliverPushes());

        String uid = CacheMediator.getInstance().getCachedDevices().get(0).getUid();
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(Device.application()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.telleria.circlehome.ACTION_NOTIFYLOCATIONUPDATED"));
        // The map cannot become ready under the host (no Play services), and MapsActivity sends its
        // request only then: the test sends the same request its sendLocateChildRequest does.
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
        assertEquals(1, KidDevice.deliverPushes());
        KidDevice.settle(500);

        Intent location = received.get(0);
        assertEquals(47.5, location.getDoubleExtra("com.telleria.circlehome.EXTRA_LATITUDE", 0), 1e-9);
        assertEquals(CircleUtils.normalizeMacAddress(uid),
                location.getStringExtra("com.telleria.circlehome.EXTRA_DEVICEID").toUpperCase());
    }
}
