package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telleria.circlehome.filter.ui.FilterSettingsActivity;
import com.telleria.circlehome.google_billing.ui.SubscriptionActivity;
import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.Family;
import host.StandInHost;

/**
 * The profile screen's rows open their screens; on an unpaid account a locked
 * row and the pause button open their premium screens, the profile stays unpaused on the service,
 * and the premium screen's button opens the plan screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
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
        // A locked row (Focus Time, unpaid) opens that feature's premium screen.
        Family.tapText(profile, "Focus Time");
        String focus = Device.describe(Family.next(profile));
        assertTrue(focus, focus.contains("Get Focus Time") && focus.contains(profile.getString(R.string.focustime_premium)));

        profile.findViewById(R.id.btnProfilePause).performClick();
        Activity premium = Family.next(profile);
        assertEquals(PremiumEmptyStateActivity.class, premium.getClass());
        assertEquals("Filter", Family.profile("Kid").optString("mode"));
        // The upsell names the feature, and its button opens the plan screen.
        assertTrue(Device.describe(premium), Device.describe(premium).contains("Get Pause"));
        premium.findViewById(R.id.btnEmptyStart).performClick();
        assertEquals(SubscriptionActivity.class, Family.next(premium).getClass());
    }
}
