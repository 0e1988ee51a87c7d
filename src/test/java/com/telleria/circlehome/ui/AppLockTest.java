package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.telleria.circlehome.settings.ui.lockcode.EnableLockCodeActivity;
import com.telleria.circlehome.settings.ui.lockcode.EnterLockCodeActivity;
import com.telleria.circlehome.settings.ui.lockcode.SetLockCodeActivity;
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

/** Job 44: a parent sets a lock PIN; after the screen goes off, the app asks for it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLockTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void afterScreenOffTheSetPinIsAsked() {
        Activity home = AccountScreens.home("locked@example.com", "Locked-pass1");
        AccountScreens.tapSetting(home, home.getString(R.string.manage_lockpin));
        Activity enable = Device.follow(home);
        assertEquals(EnableLockCodeActivity.class, enable.getClass());
        ((CompoundButton) enable.findViewById(R.id.imgEnableLockCodeSwitch)).performClick();
        Activity set = Device.follow(enable);
        assertEquals(SetLockCodeActivity.class, set.getClass());
        Parent.type(set, R.id.etSetLockCode, "2468");
        Parent.type(set, R.id.etSetLockCode, "2468");
        assertEquals(true, set.isFinishing());

        Device.application().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity shown = Device.await(Device.launch());
        if (shown instanceof ConfirmAddProfileActivity) {
            shown = AccountScreens.skipSetup(shown);
        }
        assertEquals(Device.describe(shown), EnterLockCodeActivity.class, shown.getClass());
    }
}
