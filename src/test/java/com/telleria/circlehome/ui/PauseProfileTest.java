package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import host.Device;
import host.Family;
import host.StandInHost;
import standin.StandIn;

/** Job 11 behind the gate: on a paid account, pausing a profile sets its mode on the service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PauseProfileTest {

    @Test
    public void pausingAProfileOnAPaidAccountReachesTheService() {
        StandInHost.start();
        Family.homeWithKid();
        StandIn.markPaidForTest(Family.email());
        // The app learns the account's status when it starts again.
        Activity start = Device.launch();
        Activity home = start instanceof HomeActivity ? start : Family.next(start);
        Activity noDevices = Family.openChild(home, "Kid");
        noDevices.findViewById(R.id.btnSetUpProfile).performClick();
        Activity profile = Family.next(noDevices);
        assertEquals(ProfileActivity.class, profile.getClass());

        profile.findViewById(R.id.btnProfilePause).performClick();
        Family.settle(500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {
            Family.answer(DialogInterface.BUTTON_POSITIVE);
        }
        Family.until(() -> "Pause".equals(Family.profile("Kid").optString("mode")), 10_000);
        assertEquals("Pause", Family.profile("Kid").optString("mode"));
    }
}
