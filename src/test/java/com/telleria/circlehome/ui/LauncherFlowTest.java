package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.telleria.circlehome.ui.ob.CrossroadsActivity;
import com.telleria.circlehome.ui.ob.SplashActivity;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.StandInHost;

/** The launcher flow when signed out: the first screen a user sees depends on the network. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LauncherFlowTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void signedOutUserLandsOnTheFeatureTour() {
        assertEquals(SplashActivity.class, Device.launch().getClass());
    }

    @Test
    public void withoutNetworkTheConnectionScreenShowsNoSignOutWhenSignedOut() {
        ConnectivityManager manager = (ConnectivityManager)
                Device.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity shown = Device.launch();
        assertEquals(ConnectionFailedActivity.class, shown.getClass());
        assertFalse(Device.describe(shown), Device.describe(shown).contains("Sign Out"));
    }

    @Test
    public void getStartedOpensTheCrossroadsWithBothCards() {
        Activity splash = Device.launch();
        splash.findViewById(R.id.btnContinue).performClick();
        Activity crossroads = Device.follow(splash);
        assertEquals(CrossroadsActivity.class, crossroads.getClass());
        String screen = Device.describe(crossroads);
        for (int id : new int[] {R.string.crossroads_card1_title, R.string.crossroads_card1_msg,
                R.string.crossroads_card2_title, R.string.crossroads_card2_msg}) {
            assertTrue(screen, screen.contains(crossroads.getString(id)));
        }
    }
}
