package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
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

/** The launcher flow: the first screen a user sees depends on sign-in and the network. */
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
    public void withoutNetworkTheConnectionScreenShows() {
        ConnectivityManager manager = (ConnectivityManager)
                Device.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(ConnectionFailedActivity.class, Device.launch().getClass());
    }

    @Test
    public void getStartedOpensTheCrossroads() {
        Activity splash = Device.launch();
        splash.findViewById(R.id.btnContinue).performClick();
        assertEquals(CrossroadsActivity.class, Device.follow(splash).getClass());
    }
}
