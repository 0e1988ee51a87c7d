package com.telleria.circlehome.ui.ob.admin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import host.AccountScreens;
import host.Device;
import host.StandInHost;
import standin.StandIn;

/** When the service cannot be reached, deleting the account says so and keeps the parent home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeleteAccountFailureTest {

    @Test
    public void aFailedDeletionSaysSo() {
        StandInHost.start();
        Activity home = AccountScreens.home("staying.parent@example.com", "Stay-pass42");
        FeatureRegistry.setFeatureEnabled(Device.application(), Constants.FEATURE.ACCOUNT_DELETION, true);

        AccountScreens.tapSetting(home, home.getString(R.string.delete_account));
        StandIn.stop();
        AccountScreens.tapDialog(DialogInterface.BUTTON_POSITIVE);
        String message = home.getString(R.string.cantconnecttocircle);
        assertTrue(AccountScreens.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(home, Device.follow(home));
    }
}
