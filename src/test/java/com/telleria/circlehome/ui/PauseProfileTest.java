package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.tornevan.circle.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import host.Device;
import host.Family;
import host.Profiles;
import host.StandInHost;
import standin.StandIn;

/**
 * Behind the gate: on a paid account, pausing everyone from home, a device from its
 * settings and a profile from its screen each set the mode on the service and show as paused;
 * unpausing sets it back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PauseProfileTest {
    private static final String PHONE = "00:1a:2b:3c:4d:5e";

    @Test
    public void pausingOnAPaidAccountReachesTheService() {
        StandInHost.start();
        Family.homeWithKid();
        // A device on the home network joins the account as the filtering device sees it.
        StandIn.recordVisit(Family.email(), PHONE, "facebook.com", 64, System.currentTimeMillis(), 5);
        StandIn.markPaidForTest(Family.email());
        // The app learns the account's status when it starts again.
        Activity start = Device.launch();
        Activity home = start instanceof HomeActivity ? start : Family.next(start);

        home.findViewById(R.id.imgPauseMainOff).performClick();
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        assertMode(() -> Family.account().optJSONObject("overall"), "Pause");
        assertShows(home, "Resume");
        home.findViewById(R.id.imgPauseMainOn).performClick();
        assertMode(() -> Family.account().optJSONObject("overall"), "Filter");

        home.findViewById(R.id.imgDevices).performClick();
        Family.tapText(Family.next(home), "OK"); // the private-address note, shown once
        Family.tapText(home, PHONE);
        Activity settings = Family.next(home);
        settings.findViewById(R.id.assignedownercontainer).performClick();
        Activity owners = Family.next(settings);
        Profiles.tapRowButton(owners, "Kid");
        Family.handBack(settings, owners);
        settings.findViewById(R.id.imgDevicePauseOff).performClick();
        assertMode(() -> device(PHONE), "Pause");
        assertShows(settings, "Resume");
        settings.findViewById(R.id.imgDevicePauseOn).performClick();
        assertMode(() -> device(PHONE), "Filter");

        home.findViewById(R.id.trHome).performClick();
        Family.settle(500);
        Activity profile = Profiles.openProfile(home, "Kid");
        assertEquals(ProfileActivity.class, profile.getClass());
        profile.findViewById(R.id.btnProfilePause).performClick();
        Family.settle(500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {
            Family.answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertMode(() -> Family.profile("Kid"), "Pause");
    }

    private static void assertMode(java.util.function.Supplier<JSONObject> read, String mode) {
        Family.until(() -> mode.equals(read.get().optString("mode")), 10_000);
        assertEquals(mode, read.get().optString("mode"));
    }

    /** The pause button's label, once the service's answer has reached the screen. */
    private static void assertShows(Activity screen, String label) {
        TextView text = screen.findViewById(R.id.txtPause);
        Family.until(() -> label.contentEquals(text.getText()), 5_000);
        assertEquals(label, text.getText().toString());
    }

    private static JSONObject device(String uid) {
        org.json.JSONArray devices = Family.account().optJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (uid.equals(devices.optJSONObject(i).optString("uid"))) {
                return devices.optJSONObject(i);
            }
        }
        return new JSONObject();
    }
}
