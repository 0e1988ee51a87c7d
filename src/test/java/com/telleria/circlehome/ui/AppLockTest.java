package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

import host.AccountScreens;
import host.Device;
import host.HomeHardware;
import host.Parent;
import host.StandInHost;
import host.UsageHistory;

/**
 * A parent sets a lock PIN; after the screen goes off, the app asks for it, refuses a wrong
 * one and opens with the right one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLockTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void afterScreenOffTheSetPinUnlocks() {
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
        UsageHistory.watch();
        Activity lock = Device.await(Device.launch());
        if (lock instanceof ConfirmAddProfileActivity) {
            lock = AccountScreens.skipSetup(lock);
        }
        assertEquals(Device.describe(lock), EnterLockCodeActivity.class, lock.getClass());

        Parent.type(lock, R.id.etEnterLockCode, "2486");
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.toast_incorrectpin), ShadowToast.getTextOfLatestToast());
        Parent.type(lock, R.id.etEnterLockCode, "2468");
        assertTrue(lock.isFinishing());
        // The home screen under the lock resumes and asks no more.
        Activity shown = HomeHardware.resume(UsageHistory.created(HomeActivity.class));
        assertEquals(Device.describe(shown), HomeActivity.class, shown.getClass());
    }
}
