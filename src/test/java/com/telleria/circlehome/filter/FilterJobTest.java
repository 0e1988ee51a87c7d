package com.telleria.circlehome.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.telleria.circlehome.ui.FilterTourModalActivity;
import com.tornevan.circle.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Family;
import host.Parent;
import host.Profiles;
import host.StandInHost;

/** Job 12: a child's filter (level, apps, custom sites) from the profile screen to the service. */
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

        ((TabLayout) filter.findViewById(R.id.filterTabSwitch)).getTabAt(2).select();
        Profiles.settle(500);
        for (String site : new String[] {"not a site", "example.com", "example.org"}) {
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
        filter.findViewById(R.id.btnSaveFilter).performClick();
        Profiles.settle(3000);

        JSONObject kid = Family.profile("Kid");
        assertEquals("Teen", kid.getString("ageCategory"));
        String switches = kid.getJSONArray("platformSwitches").toString();
        assertTrue(switches, switches.contains("\"68\""));
        String custom = kid.getJSONArray("customSwitches").toString();
        assertTrue(custom, custom.contains("example.com") && custom.contains("example.org"));
        assertTrue(custom, !custom.contains("not a site"));
    }
}
