package com.telleria.circlehome.ui.ob.admin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.ui.AccountDeletionSuccessActivity;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.AccountScreens;
import host.Device;
import host.Parent;
import host.Profiles;
import host.StandInHost;

/** With account deletion on, a deleted account's e-mail and password no longer log in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeleteAccountTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void deletedAccountCannotLogInAgain() {
        Activity home = AccountScreens.home("leaving.parent@example.com", "Leave-pass42");
        // The stored toggle, as the test options' feature switches set it.
        FeatureRegistry.setFeatureEnabled(Device.application(), Constants.FEATURE.ACCOUNT_DELETION, true);

        AccountScreens.tapSetting(home, home.getString(R.string.delete_account));
        AccountScreens.tapDialog(DialogInterface.BUTTON_POSITIVE);
        Activity deleted = Device.await(home);
        assertEquals(Device.describe(deleted), AccountDeletionSuccessActivity.class, deleted.getClass());
        Device.await(Profiles.tap(deleted, deleted.getString(R.string.imfinished)));

        Activity form = Parent.openLogin();
        assertEquals(form, Parent.logIn(form, "Leaving.Parent@example.com", "Leave-pass42"));
        assertTrue(Device.describe(form), Device.describe(form).contains(form.getString(R.string.err_no_account)));
    }
}
