package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tornevan.circle.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.TimeZone;

import host.Device;
import host.Family;
import host.StandInHost;

/**
 * The app sends the device's time zone and language when the parent signs in, and a pull
 * on the home screen brings a profile added on the service (as from another parent's phone) to
 * the ring.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundSyncTest {

    @Test
    public void pullOnHomeShowsAProfileAddedElsewhere() {
        StandInHost.start();
        Activity home = Family.homeWithKid();
        JSONObject overall = Family.account().optJSONObject("overall");
        assertEquals(TimeZone.getDefault().getID(), overall.optString("timezone"));
        assertEquals("en_US", overall.optString("locale"));

        Family.vc("ADD/users/user", "name=Sis&ageCategory=Teen&mode=Filter&toggles.defaultPlatforms=On");
        Family.settle(500);
        assertNull(Family.described(home, "Sis"));
        Family.pullToRefresh(home, R.id.swipeRefreshContainer);
        assertTrue(Device.describe(home), Family.until(() -> Family.described(home, "Sis") != null, 5_000));
    }
}
