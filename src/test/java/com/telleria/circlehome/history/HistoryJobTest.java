package com.telleria.circlehome.history;

import static host.UsageHistory.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telleria.circlehome.history.ui.HistoryActivity;
import com.telleria.circlehome.ui.HomeActivity;
import com.telleria.circlehome.ui.UiHelper;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import host.Profiles;
import host.StandInHost;
import host.UsageHistory;
import standin.StandIn;

/**
 * A device's history from its settings, the child's history from the profile screen (all
 * devices, then one picked), and older history loaded when the list is pulled past its end.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class HistoryJobTest {
    private static final String EMAIL = "history@example.com";
    private static final String TABLET = "00:11:22:33:44:55";
    private static final String PHONE = "00:11:22:33:44:66";

    @Test
    public void deviceAndProfileHistoryAndLoadMore() throws Exception {
        StandInHost.start();
        Activity home = Profiles.addChild(EMAIL, "Kid");
        StandIn.recordVisit(EMAIL, TABLET, "wikipedia.org", 71, today(-5, 5), 5);
        StandIn.recordVisit(EMAIL, PHONE, "wikipedia.org", 71, today(-5, 6), 5);
        UsageHistory.giveDevice(home, TABLET, "Kid");
        Activity phone = UsageHistory.giveDevice(home, PHONE, "Kid");
        StandIn.recordVisit(EMAIL, PHONE, "roblox.com", 69, today(0, 10), 5);
        StandIn.recordVisit(EMAIL, TABLET, "youtube.com", 65, today(0, 20), 5);
        StandIn.recordVisit(EMAIL, TABLET, "facebook.com", 64, today(0, 30), 5);
        // Two days ago the tablet filled more than a page (200 visits); four days ago, one more.
        for (int i = 0; i < 200; i++) {
            StandIn.recordVisit(EMAIL, TABLET, "site" + i + ".example", 5, today(-2, 60 + 5 * i), 1);
        }
        StandIn.recordVisit(EMAIL, TABLET, "netflix.com", 70, today(-4, 600), 5);

        // The phone's history from its settings: only its own visits.
        phone.findViewById(R.id.recentActivityContainer).performClick();
        Profiles.settle(2000);
        Activity history = Device.follow(phone);
        assertEquals(HistoryActivity.class, history.getClass());
        String shown = Device.describe(history);
        assertTrue(shown, shown.contains("roblox.com"));
        assertFalse(shown, shown.contains("youtube.com"));

        // The profile's history: every device of Kid's, its blocked sites, then the tablet alone.
        Activity profile = Profiles.openProfile(
                Device.start(new Intent(Device.application(), HomeActivity.class)), "Kid");
        history = Profiles.tap(profile, "History");
        Profiles.settle(2000);
        shown = Device.describe(history);
        assertTrue(shown, shown.contains("All of Kid's devices"));
        assertTrue(shown, shown.contains("roblox.com") && shown.contains("youtube.com"));
        assertFalse(shown, shown.contains("facebook.com") || shown.contains(day(-4)));
        TabLayout tabs = history.findViewById(R.id.tabHistorySwitch);
        tabs.getTabAt(0).select();
        Profiles.settle(2000);
        shown = Device.describe(history);
        assertTrue(shown, shown.contains("facebook.com"));
        assertFalse(shown, shown.contains("youtube.com"));
        tabs.getTabAt(1).select();
        Profiles.settle(1000);
        history.findViewById(R.id.selectedDeviceContainer).performClick();
        Profiles.settle(500);
        UsageHistory.tapInRow(history.findViewById(R.id.rvItemPicker), TABLET, R.id.chkbox);
        Profiles.tap(history, "Done");
        Profiles.settle(1000);
        shown = Device.describe(history);
        assertTrue(shown, shown.contains("youtube.com"));
        assertFalse(shown, shown.contains("roblox.com"));

        // Pulled past its end, the list loads the page before the oldest day shown; then no more.
        RecyclerView list = history.findViewById(R.id.historyrecyclerview);
        list.scrollBy(0, 200);
        Profiles.settle(2000);
        shown = Device.describe(history);
        assertTrue(shown, shown.contains(day(-4)));
        assertFalse(shown, shown.contains("roblox.com"));
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        list.scrollBy(0, 200);
        Profiles.settle(2000);
        assertEquals("No more history.", ShadowToast.getTextOfLatestToast());
    }

    /** The day's header as the history list shows it. */
    private static String day(int days) {
        return UiHelper.getDayHeaderFromTimeMs(Device.application(), today(days, 0));
    }
}
