package com.telleria.circlehome.usage;

import static host.UsageHistory.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.telleria.circlehome.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.Family;
import host.Profiles;
import host.StandInHost;
import host.UsageHistory;
import standin.StandIn;

/**
 * A child's usage per day and per category, from the visits the filtering device saw on
 * the child's tablet once the parent gave it to the child.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class UsageJobTest {
    private static final String EMAIL = "usage@example.com";
    private static final String TABLET = "00:11:22:33:44:55";

    @Test
    public void usagePerDayAndCategory() throws Exception {
        StandInHost.start();
        Activity home = Profiles.addChild(EMAIL, "Kid");
        // The tablet is seen on the network (owned by no profile yet), then given to Kid.
        StandIn.recordVisit(EMAIL, TABLET, "wikipedia.org", 71, today(0, 5), 40);
        UsageHistory.giveDevice(home, TABLET, "Kid");
        assertEquals(TABLET, Family.profile("Kid").getJSONArray("relatedDevices").getJSONObject(0).getString("uid"));
        StandIn.recordVisit(EMAIL, TABLET, "youtube.com", 65, today(0, 10), 30);
        StandIn.recordVisit(EMAIL, TABLET, "khanacademy.org", 5, today(0, 20), 20);
        StandIn.recordVisit(EMAIL, TABLET, "facebook.com", 64, today(0, 30), 10);
        StandIn.recordVisit(EMAIL, TABLET, "minecraft.net", 68, today(-1, 600), 15);

        Activity profile = Profiles.openProfile(
                Device.start(new Intent(Device.application(), HomeActivity.class)), "Kid");
        Activity usage = UsageHistory.openUsage(profile);
        // Today: YouTube and Education; Facebook is blocked at Kid's level, and the earlier
        // Wikipedia visit was before the tablet was Kid's.
        String today = Device.describe(usage);
        assertTrue(today, today.contains("Kid has been online 50m today."));
        assertTrue(today, today.contains("YouTube\n  text   30m\n  text   Education\n  text   20m"));
        assertFalse(today, today.contains("Facebook") || today.contains("Wikipedia") || today.contains("Minecraft"));
        UsageHistory.tapInRow(usage, "Education", 0);
        assertTrue(Device.describe(usage), Device.describe(usage).contains("khanacademy.org\n  text   20m"));

        Profiles.tap(usage, "Yesterday");
        Profiles.settle(2000);
        String yesterday = Device.describe(usage);
        assertTrue(yesterday, yesterday.contains("Kid has been online 15m yesterday"));
        assertTrue(yesterday, yesterday.contains("Minecraft\n  text   15m"));
        assertFalse(yesterday, yesterday.contains("YouTube"));
    }

}
