package com.telleria.circlehome.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telleria.circlehome.ui.HomeActivity;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.Device;
import host.Family;
import host.KidDevice;
import host.StandInHost;
import standin.StandIn;

/**
 * A device given another owner while the phone has lost its connection keeps showing its
 * old owner, with the can't-connect message.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceOwnerOfflineTest {

    @Test
    public void anOwnerTheServiceNeverGotIsNotShown() throws Exception {
        StandInHost.start();
        Family.homeWithKid();
        KidDevice.addPhoneByCode("phone22o", "Mia's phone");
        Activity start = Device.launch();
        Activity home = start instanceof HomeActivity ? start : Family.next(start);
        home.findViewById(R.id.imgDevices).performClick();
        Activity note = Family.next(home);
        note.findViewById(R.id.btnEmptySkip).performClick();
        Family.settle(500);
        Family.tapText(home, "Mia's phone");
        Activity settings = Family.next(home);
        TextView owner = settings.findViewById(R.id.txtDeviceDetailsOwner);
        String before = owner.getText().toString();

        settings.findViewById(R.id.assignedownercontainer).performClick();
        Activity owners = Family.next(settings);
        // The phone loses its connection before the parent picks the new owner.
        StandIn.stop();
        checkBox(owners, "Kid").performClick();
        Family.handBack(settings, owners);
        String offline = settings.getString(R.string.cantconnecttocircle);
        assertTrue(Family.until(() -> offline.equals(ShadowToast.getTextOfLatestToast()), 15_000));
        assertEquals(before, owner.getText().toString());
    }

    /** The profile list's box for a profile (described by its name). */
    private static View checkBox(Activity screen, String name) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view instanceof CheckBox) {
                return view;
            }
        }
        throw new AssertionError("no box for " + name + " on\n" + Device.describe(screen));
    }
}
