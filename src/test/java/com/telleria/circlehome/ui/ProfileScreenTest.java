package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.telleria.circlehome.filter.ui.FilterSettingsActivity;
import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Family;
import host.StandInHost;

/**
 * Jobs 10 and 11: the profile screen's rows open their screens; on an unpaid account the pause
 * button opens the premium screen and the profile stays unpaused on the service.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileScreenTest {

    @Test
    public void rowsOpenTheirScreensAndPauseNeedsASubscription() {
        StandInHost.start();
        Activity noDevices = Family.openChild(Family.homeWithKid(), "Kid");
        noDevices.findViewById(R.id.btnSetUpProfile).performClick();
        Activity profile = Family.next(noDevices);
        assertEquals(ProfileActivity.class, profile.getClass());

        Family.tapText(profile, "Devices");
        assertEquals("ProfileDevicesActivity", Family.next(profile).getClass().getSimpleName());
        Family.tapText(profile, "Filter");
        assertEquals(FilterSettingsActivity.class, Family.next(profile).getClass());

        profile.findViewById(R.id.btnProfilePause).performClick();
        assertEquals(PremiumEmptyStateActivity.class, Family.next(profile).getClass());
        assertEquals("Filter", Family.profile("Kid").optString("mode"));
    }
}
