package com.telleria.circlehome.history;

import static host.UsageHistory.today;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.telleria.circlehome.ui.HomeActivity;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.Profiles;
import host.StandInHost;
import host.UsageHistory;
import standin.StandIn;

/**
 * Older history loaded while a search is shown keeps showing only what the search finds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class HistorySearchPagesTest {
    private static final String EMAIL = "search@example.com";
    private static final String TABLET = "00:11:22:33:44:88";

    @Test
    public void aSearchStaysAppliedToOlderHistory() throws Exception {
        StandInHost.start();
        Activity home = Profiles.addChild(EMAIL, "Kid");
        StandIn.recordVisit(EMAIL, TABLET, "wikipedia.org", 71, today(-5, 5), 5);
        UsageHistory.giveDevice(home, TABLET, "Kid");
        StandIn.recordVisit(EMAIL, TABLET, "roblox.com", 69, today(0, 10), 5);
        StandIn.recordVisit(EMAIL, TABLET, "youtube.com", 65, today(0, 20), 5);
        // Two days ago the tablet filled the rest of the first page (200 visits); four days ago, one more.
        for (int i = 0; i < 200; i++) {
            StandIn.recordVisit(EMAIL, TABLET, "site" + i + ".example", 5, today(-2, 60 + 5 * i), 1);
        }
        StandIn.recordVisit(EMAIL, TABLET, "netflix.com", 70, today(-4, 600), 5);

        Activity profile = Profiles.openProfile(
                Device.start(new Intent(Device.application(), HomeActivity.class)), "Kid");
        Activity history = Profiles.tap(profile, "History");
        Profiles.settle(2000);
        history.findViewById(R.id.imgAction).performClick();
        ((SearchView) history.findViewById(R.id.historySearchView)).setQuery("youtube", true);
        Profiles.settle(2000);
        String shown = Device.describe(history);
        assertTrue(shown, shown.contains("youtube.com") && !shown.contains("roblox.com"));

        // Pulled past its end, the list loads older history; the search still holds.
        RecyclerView list = history.findViewById(R.id.historyrecyclerview);
        list.scrollBy(0, 200);
        Profiles.settle(3000);
        shown = Device.describe(history);
        assertTrue(shown, shown.contains("youtube.com"));
        assertFalse(shown, shown.contains("roblox.com"));
    }
}
