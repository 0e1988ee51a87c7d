package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.Family;
import host.StandInHost;

/** The add-profile wizard, name to "profile is ready", with the age level on the service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AddProfileWizardTest {

    @Test
    public void wizardAddsTheProfileWithItsAgeLevel() {
        StandInHost.start();
        Activity ready = Family.addChild("Mia", R.id.filterlevelteen);
        assertEquals(ConfirmAddProfileActivity.class, ready.getClass());
        assertTrue(Device.describe(ready).contains("Mia's profile is ready!"));
        assertEquals("Teen", Family.profile("Mia").optString("ageCategory"));
    }
}
