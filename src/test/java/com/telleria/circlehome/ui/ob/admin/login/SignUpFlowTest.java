package com.telleria.circlehome.ui.ob.admin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telleria.circlehome.ui.ConfirmAddProfileActivity;
import com.telleria.circlehome.ui.DetectCircleActivity;
import com.telleria.circlehome.ui.HomeActivity;
import com.telleria.circlehome.ui.ob.SplashActivity;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.AccountScreens;
import host.Device;
import host.Parent;
import host.StandInHost;

/**
 * A new parent through the app's screens: sign-up lands on profile setup, which a
 * signed-in start shows again; Skip opens the home screen; sign out, a wrong password, the right
 * one (in other letter case), then a reset of the account.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignUpFlowTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void newParentSignsUpSkipsSetupSignsOutLogsInAndResetsTheAccount() {
        assertEquals(ConfirmAddProfileActivity.class, Parent.signUp("new.parent@example.com", "Parent-pass1").getClass());
        Activity addProfile = Device.await(Device.launch());
        assertEquals(ConfirmAddProfileActivity.class, addProfile.getClass());

        Activity home = AccountScreens.skipSetup(addProfile);
        assertEquals(HomeActivity.class, home.getClass());

        AccountScreens.tapSetting(home, home.getString(R.string.signout));
        assertEquals(SplashActivity.class, Device.await(home).getClass());

        Activity form = Parent.openLogin();
        assertEquals(form, Parent.logIn(form, "new.parent@example.com", "Wrong-pass1"));
        assertTrue(Device.describe(form), Device.describe(form).contains("Incorrect password."));
        addProfile = Parent.logIn(form, "New.Parent@Example.com", "Parent-pass1");
        assertEquals(ConfirmAddProfileActivity.class, addProfile.getClass());

        home = AccountScreens.skipSetup(addProfile);

        AccountScreens.tapSetting(home, home.getString(R.string.reset_account));
        AccountScreens.tapDialog(DialogInterface.BUTTON_POSITIVE);
        Activity shown = Device.await(home);
        if (shown instanceof DetectCircleActivity) {
            // The router may still be checking the old session: the user waits for where it routes.
            shown = Device.await(shown);
        }
        assertEquals(SplashActivity.class, shown.getClass());
    }
}
