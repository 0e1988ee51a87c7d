package com.telleria.circlehome.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.Parent;
import host.Profiles;
import host.StandInHost;

/**
 * A custom site that names a platform is answered with that platform: after the dialog,
 * the filter screen shows the platform on its platforms tab.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class CustomSitePlatformTest {

    @Test
    public void aSiteNamingAPlatformShowsThePlatform() throws Exception {
        StandInHost.start();
        Activity profile = Profiles.openProfile(Profiles.addChild("platform@example.com", "Kid"), "Kid");
        Activity filter = Profiles.tap(profile, "Filter");
        Profiles.press(filter.findViewById(R.id.filterlevelteen));
        Profiles.settle(1000);
        TabLayout tabs = filter.findViewById(R.id.filterTabSwitch);
        tabs.getTabAt(2).select();
        Profiles.settle(500);
        filter.findViewById(R.id.fabFilterSearch).performClick();
        Profiles.settle(500);
        Parent.type(filter, R.id.customSiteEditText, "youtube.com");
        filter.findViewById(R.id.btnAddSite).performClick();
        Profiles.settle(500);
        Profiles.answer(DialogInterface.BUTTON_POSITIVE);
        Profiles.settle(1500);

        String shown = Device.describe(filter);
        assertEquals(shown, 0, tabs.getSelectedTabPosition());
        View youTube = Device.find(filter.getWindow().getDecorView(), "YouTube");
        assertTrue(shown, youTube != null && youTube.isShown());
    }
}
