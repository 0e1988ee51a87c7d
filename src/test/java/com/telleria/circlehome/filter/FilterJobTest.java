package com.telleria.circlehome.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.telleria.circlehome.ui.CustomFilterOptionsActivity;
import com.telleria.circlehome.ui.FilterTourModalActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.Family;
import host.Parent;
import host.Profiles;
import host.StandInHost;
import host.UsageHistory;

/**
 * A child's filter (level, apps, a category, custom sites added, one deleted, then the rest)
 * from the profile screen to the service.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class FilterJobTest {

    @Test
    public void levelAppsAndCustomSitesReachTheService() throws Exception {
        StandInHost.start();
        Activity profile = Profiles.openProfile(Profiles.addChild("filter@example.com", "Kid"), "Kid");
        Activity filter = Profiles.tap(profile, "Filter");
        Profiles.press(filter.findViewById(R.id.filterlevelteen));
        Profiles.settle(1000);

        // The first switch shows the tour once; the next one does not.
        Activity tour = Profiles.tapRowButton(filter, "Minecraft");
        assertEquals(FilterTourModalActivity.class, tour.getClass());
        tour.findViewById(R.id.btnPrimary).performClick();
        assertSame(filter, Profiles.tapRowButton(filter, "Facebook"));

        // A category blocked: its apps follow it.
        ((TabLayout) filter.findViewById(R.id.filterTabSwitch)).getTabAt(1).select();
        Profiles.settle(500);
        Profiles.tapRowButton(filter, "Online Video");
        ((TabLayout) filter.findViewById(R.id.filterTabSwitch)).getTabAt(2).select();
        Profiles.settle(500);
        for (String site : new String[] {"not a site", "example.com", "example.org", "7zip.org", "1password.com"}) {
            filter.findViewById(R.id.fabFilterSearch).performClick();
            Profiles.settle(500);
            Parent.type(filter, R.id.customSiteEditText, site);
            filter.findViewById(R.id.btnAddSite).performClick();
            Profiles.settle(500);
            if (site.contains(" ")) {
                TextView warning = filter.findViewById(R.id.customWarningText);
                assertEquals(View.VISIBLE, warning.getVisibility());
                assertEquals("Enter a valid website address.", warning.getText().toString());
                filter.onBackPressed();
                Profiles.settle(500);
            }
        }
        // Sites whose names start with a digit are listed in name order, after the others.
        String shown = Device.describe(filter);
        assertTrue(shown, shown.indexOf("example.org") < shown.indexOf("1password.com")
                && shown.indexOf("1password.com") < shown.indexOf("7zip.org"));
        filter.findViewById(R.id.btnSaveFilter).performClick();
        Profiles.settle(3000);
        JSONObject kid = Family.profile("Kid");
        assertEquals("Teen", kid.getString("ageCategory"));
        assertEquals("Off", state(kid.getJSONArray("platformSwitches"), "platform", "68"));
        assertEquals("Off", state(kid.getJSONArray("categorySwitches"), "category", "4"));
        assertEquals("Off", state(kid.getJSONArray("platformSwitches"), "platform", "65"));
        String custom = kid.getJSONArray("customSwitches").toString();
        assertTrue(custom, custom.contains("example.com") && custom.contains("example.org"));
        assertTrue(custom, !custom.contains("not a site"));

        // One custom site deleted from its options, on the filter screen opened again.
        filter = Profiles.tap(profile, "Filter");
        ((TabLayout) filter.findViewById(R.id.filterTabSwitch)).getTabAt(2).select();
        Profiles.settle(500);
        Activity options = UsageHistory.tapInRow(filter, "example.org", 0);
        assertEquals(CustomFilterOptionsActivity.class, options.getClass());
        Profiles.tap(options, "Delete website");
        Family.handBack(filter, options);
        filter.findViewById(R.id.btnSaveFilter).performClick();
        Profiles.settle(3000);
        custom = Family.profile("Kid").getJSONArray("customSwitches").toString();
        assertTrue(custom, custom.contains("example.com") && !custom.contains("example.org"));

        // The last custom sites deleted: the service and the screen opened again hold none.
        filter = Profiles.tap(profile, "Filter");
        ((TabLayout) filter.findViewById(R.id.filterTabSwitch)).getTabAt(2).select();
        Profiles.settle(500);
        for (String site : new String[] {"example.com", "7zip.org", "1password.com"}) {
            options = UsageHistory.tapInRow(filter, site, 0);
            Profiles.tap(options, "Delete website");
            Family.handBack(filter, options);
        }
        filter.findViewById(R.id.btnSaveFilter).performClick();
        Profiles.settle(3000);
        assertEquals(0, Family.profile("Kid").getJSONArray("customSwitches").length());
        filter = Profiles.tap(profile, "Filter");
        ((TabLayout) filter.findViewById(R.id.filterTabSwitch)).getTabAt(2).select();
        Profiles.settle(500);
        shown = Device.describe(filter);
        assertTrue(shown, !shown.contains("example.com") && !shown.contains("7zip.org"));
    }

    private static String state(JSONArray switches, String key, String id) {
        for (int i = 0; i < switches.length(); i++) {
            if (id.equals(switches.optJSONObject(i).optString(key))) {
                return switches.optJSONObject(i).optString("state");
            }
        }
        return null;
    }
}
