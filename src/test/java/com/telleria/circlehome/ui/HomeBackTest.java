package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.AccountScreens;
import host.Device;
import host.StandInHost;

/** Back on the home section, reached again from settings, leaves the app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeBackTest {

    @Test
    public void backOnARevisitedHomeLeavesTheApp() {
        StandInHost.start();
        Activity home = AccountScreens.home("back.parent@example.com", "Back-pass42");
        assertEquals(HomeActivity.class, home.getClass());
        home.findViewById(R.id.trManage).performClick();
        home.findViewById(R.id.trHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(Device.application()).getNextStartedActivity();
        assertNotNull(Device.describe(home), next);
        assertTrue(next.toString(), next.hasCategory(Intent.CATEGORY_HOME));
    }
}
