package com.telleria.circlehome.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import host.Family;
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
        Activity settings = DeviceSettingsTest.phoneSettings("phone22o");
        TextView owner = settings.findViewById(R.id.txtDeviceDetailsOwner);
        String before = owner.getText().toString();

        settings.findViewById(R.id.assignedownercontainer).performClick();
        Activity owners = Family.next(settings);
        // The phone loses its connection before the parent picks the new owner.
        StandIn.stop();
        DeviceSettingsTest.checkBox(owners, "Kid").performClick();
        Family.handBack(settings, owners);
        String offline = settings.getString(R.string.cantconnecttocircle);
        assertTrue(Family.until(() -> offline.equals(ShadowToast.getTextOfLatestToast()), 15_000));
        assertEquals(before, owner.getText().toString());
    }
}
