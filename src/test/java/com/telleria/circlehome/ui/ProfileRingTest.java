package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Family;
import host.StandInHost;

/** The home ring shows the account's child profiles (the first child too). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileRingTest {

    @Test
    public void homeRingShowsTheFirstChild() {
        StandInHost.start();
        Activity home = Family.homeWithKid();
        assertEquals(HomeActivity.class, home.getClass());
        assertNotNull(Family.described(home, "Kid"));
    }
}
