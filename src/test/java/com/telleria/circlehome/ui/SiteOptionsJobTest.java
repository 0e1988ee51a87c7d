package com.telleria.circlehome.ui;

import static host.UsageHistory.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;

import com.google.android.material.tabs.TabLayout;
import com.telleria.circlehome.ui.timelimits.SetTimeLimitActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import host.Controls;
import host.Device;
import host.Family;
import host.Profiles;
import host.StandInHost;
import host.UsageHistory;
import standin.StandIn;

/**
 * A site's options (not allowed, allowed) and an app's options (not allowed, a time
 * limit) opened from the usage and history rows reach the service, each confirmed on screen; then
 * a blocked site and app from the history are added to a focus time made through the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class SiteOptionsJobTest {
    private static final String EMAIL = "options@example.com";
    private static final String TABLET = "00:11:22:33:44:55";

    @Test
    public void siteAndAppOptionsReachTheService() throws Exception {
        StandInHost.start();
        Activity home = Profiles.addChild(EMAIL, "Kid");
        StandIn.recordVisit(EMAIL, TABLET, "wikipedia.org", 71, today(0, 5), 5);
        UsageHistory.giveDevice(home, TABLET, "Kid");
        StandIn.recordVisit(EMAIL, TABLET, "youtube.com", 65, today(0, 10), 30);
        StandIn.recordVisit(EMAIL, TABLET, "khanacademy.org", 5, today(0, 20), 20);
        StandIn.recordVisit(EMAIL, TABLET, "minecraft.net", 68, today(0, 25), 25);
        StandIn.recordVisit(EMAIL, TABLET, "facebook.com", 64, today(0, 30), 10);
        StandIn.recordVisit(EMAIL, TABLET, "pinterest.com", 2, today(0, 35), 5);
        StandIn.markPaidForTest(EMAIL);
        Activity profile = Profiles.openProfile(
                Device.start(new Intent(Device.application(), HomeActivity.class)), "Kid");
        Activity usage = UsageHistory.openUsage(profile);

        // A site under its category: not allowed.
        UsageHistory.tapInRow(usage, "Education", 0);
        Activity site = UsageHistory.tapInRow(usage, "khanacademy.org", R.id.listitem);
        assertEquals(DomainOptionsActivity.class, site.getClass());
        Profiles.tap(site, "Set as not allowed");
        Profiles.settle(1000);
        Family.handBack(usage, site);
        Activity confirm = Device.follow(usage);
        assertEquals(ConfirmActivity.class, confirm.getClass());
        assertTrue(Device.describe(confirm), Device.describe(confirm).contains("khanacademy.org is now not allowed for Kid."));
        assertEquals("Off", find(Family.profile("Kid").getJSONArray("customSwitches"), "site", "khanacademy.org").getString("toggle"));

        // An app: not allowed.
        Activity app = UsageHistory.tapInRow(usage, "Minecraft", 0);
        assertEquals(PlatformOptionsActivity.class, app.getClass());
        confirm = Profiles.tap(app, "Set as not allowed");
        Profiles.settle(1000);
        confirm = Device.follow(confirm);
        assertTrue(Device.describe(confirm), Device.describe(confirm).contains("Minecraft is now not allowed for Kid."));
        assertEquals("Off", find(Family.profile("Kid").getJSONArray("platformSwitches"), "platform", "68").getString("state"));

        // An app: a time limit (time limits are switched on first).
        app = UsageHistory.tapInRow(usage, "YouTube", 0);
        Profiles.tap(app, "Set a time limit");
        Profiles.answer(DialogInterface.BUTTON_POSITIVE);
        Profiles.settle(1000);
        Activity limit = Device.follow(app);
        assertEquals(SetTimeLimitActivity.class, limit.getClass());
        NumberPicker picker = limit.findViewById(R.id.npTimeLimit);
        picker.setValue(3);
        Shadows.shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 3);
        confirm = Profiles.tap(limit, "Set time limit");
        Profiles.settle(1000);
        confirm = Device.follow(confirm);
        assertEquals(ConfirmActivity.class, confirm.getClass());
        JSONObject kid = Family.profile("Kid");
        assertEquals("On", kid.getJSONObject("toggles").getString("timeLimits"));
        assertEquals("30", find(kid.getJSONArray("timeLimits"), "category", "65").getString("minutes"));

        // A blocked site from the history's filtered tab: allowed.
        Activity history = Profiles.tap(profile, "History");
        Profiles.settle(2000);
        ((TabLayout) history.findViewById(R.id.tabHistorySwitch)).getTabAt(0).select();
        Profiles.settle(2000);
        Profiles.press(Device.find(history.getWindow().getDecorView(), "facebook.com"));
        Profiles.settle(500);
        site = Device.follow(history);
        Profiles.tap(site, "Set as allowed");
        Profiles.settle(1000);
        Family.handBack(history, site);
        confirm = Device.follow(history);
        assertTrue(Device.describe(confirm), Device.describe(confirm).contains("Facebook is now allowed for Kid."));
        assertEquals("On", find(Family.profile("Kid").getJSONArray("platformSwitches"), "platform", "64").getString("state"));

        // A blocked site from the history: added to a focus time made through the app.
        Family.tapText(profile, "Focus Time");
        Activity summary = Family.next(profile);
        Family.settle(1000);
        Activity details = Controls.newFocusTime(summary, "Homework");
        Controls.saveFocusTime(details);
        Family.until(() -> focusTimes().length() == 1, 10_000);
        Profiles.press(Device.find(history.getWindow().getDecorView(), "pinterest.com"));
        Profiles.settle(500);
        site = Device.follow(history);
        Profiles.tap(site, site.getString(R.string.focustime_msg_add));
        Profiles.settle(1000);
        Profiles.tap(site, "Homework");
        Profiles.settle(2000);
        Dialog added = ShadowDialog.getLatestDialog();
        assertTrue(Device.describe(site), added != null && added.isShowing());
        assertTrue(Device.describe(site), Device.find(added.getWindow().getDecorView(), "Website added") != null);
        assertEquals("[\"pinterest.com\"]", String.valueOf(focusTimes().optJSONObject(0).optJSONObject("filters").optJSONArray("allowedURLs")));
        // An app's row there too: its OK closes the options.
        Profiles.answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(site.isFinishing());
        Profiles.press(Device.find(history.getWindow().getDecorView(), "facebook.com"));
        Profiles.settle(500);
        site = Device.follow(history);
        Profiles.tap(site, site.getString(R.string.focustime_msg_add));
        Profiles.tap(site, "Homework");
        Profiles.settle(2000);
        assertTrue(Device.describe(site), Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Facebook will be blocked during Homework.") != null);
        assertTrue(focusTimes().toString(), focusTimes().optJSONObject(0).optJSONObject("filters").optJSONArray("allowed").toString().contains("64"));
    }

    /** The child's focus times as the service holds them. */
    private static JSONArray focusTimes() {
        JSONArray all = Controls.v2("profiles/focustimes");
        return all.optJSONObject(all.length() - 1).optJSONArray("focustimes");
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.optJSONObject(i).optString(key))) {
                return list.optJSONObject(i);
            }
        }
        throw new AssertionError("no " + value + " in " + list);
    }
}
