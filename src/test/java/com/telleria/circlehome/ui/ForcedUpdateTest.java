package com.telleria.circlehome.ui;

import static org.junit.Assert.assertTrue;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.tornevan.circle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.AccountScreens;
import host.Device;
import host.Parent;
import host.StandInHost;

/** The publisher's minimum version is above the app's, so the app asks for an update. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForcedUpdateTest {

    @Before
    public void setUp() {
        System.setProperty("circle.appinfo.minimum", "999.0.0");
        StandInHost.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("circle.appinfo.minimum");
    }

    @Test
    public void minimumAboveTheAppVersionShowsTheUpdateDialog() {
        Parent.signUp("outdated@example.com", "Outdated-pass1");
        // The minimum arrives with the account's first sync; the dialog shows on the next start.
        assertTrue(AccountScreens.waitFor(() ->
                CircleMediaDatabase.get(Device.application()).getValue("minAppVersion") != null));
        Device.await(Device.launch());
        String dialog = AccountScreens.shownDialog();
        assertTrue(String.valueOf(dialog), dialog != null
                && dialog.contains(Device.application().getString(R.string.forced_update_title)));
    }
}
