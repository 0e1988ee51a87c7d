package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.Family;
import host.Profiles;
import host.StandInHost;

/**
 * A screen's tip opens its article and, once closed, stays closed; its help icon opens the
 * help screen, whose video button opens the video.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HelpAndTipsTest {

    @Test
    public void tipAndHelpOpenTheirLinksAndAClosedTipStaysClosed() {
        StandInHost.start();
        Activity profile = Profiles.openProfile(Family.homeWithKid(), "Kid");
        Family.tapText(profile, "Filter");
        Activity filter = Family.next(profile);
        assertTrue(filter.findViewById(R.id.tipToastContainer).isShown());
        filter.findViewById(R.id.btnReadMore).performClick();
        assertEquals("https://parentalhelp.example/pages/parental-controls?app=true", opened());
        filter.findViewById(R.id.imgTipsExit).performClick();

        filter.findViewById(R.id.imgExtra).performClick();
        Activity help = Family.next(filter);
        assertEquals(HelpActivity.class, help.getClass());
        assertTrue(Device.describe(help), Device.describe(help).contains("About Filter"));
        help.findViewById(R.id.btnViewVideo).performClick();
        assertEquals("https://vimeo.com/356031222/7d2c3ac4b2", opened());

        Family.tapText(profile, "Filter");
        assertFalse(Family.next(profile).findViewById(R.id.fragment_container_view).isShown());
    }

    /** The address of the page the app hands to the browser last. */
    private static String opened() {
        Intent view = shadowOf(Device.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }
}
