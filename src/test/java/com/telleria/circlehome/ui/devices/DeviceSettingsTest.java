package com.telleria.circlehome.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.telleria.circlehome.ui.HomeActivity;
import com.telleria.circlehome.ui.devices.settings.DeviceSettingsActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;

import host.Device;
import host.Family;
import host.KidDevice;
import host.Parent;
import host.StandInHost;

/**
 * A device's settings, opened from its row in the devices section, give it another owner,
 * rename it and remove it on the service. (Pausing a device from its settings on a paid account is
 * in PauseProfileTest.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceSettingsTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void deviceSettingsReachTheService() throws Exception {
        Activity settings = phoneSettings("phone22");
        settings.findViewById(R.id.assignedownercontainer).performClick();
        Activity owners = Family.next(settings);
        checkBox(owners, "Kid").performClick();
        Family.handBack(settings, owners);
        assertTrue(Family.until(() -> owns("Kid"), 10_000));

        settings.findViewById(R.id.devicenamecontainer).performClick();
        Activity rename = Family.next(settings);
        Parent.type(rename, R.id.etRenameDevice, "Mia's tablet");
        rename.findViewById(R.id.btnRenameDevice).performClick();
        Family.handBack(settings, rename);
        assertTrue(Family.until(() -> "Mia's tablet".equals(device().optString("displayName")), 10_000));

        settings.findViewById(R.id.txtDeviceRemove).performClick();
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Family.until(() -> device() == null, 10_000));
        assertTrue(settings.isFinishing());
    }

    /** Home with a kid and Mia's phone, added by the given code, then the phone's settings screen. */
    static Activity phoneSettings(String code) throws Exception {
        Family.homeWithKid();
        KidDevice.addPhoneByCode(code, "Mia's phone");
        // The app starts again and loads the account with its new phone.
        Activity start = Device.launch();
        Activity home = start instanceof HomeActivity ? start : Family.next(start);
        home.findViewById(R.id.imgDevices).performClick();
        // The section's first visit explains private addresses, once.
        Activity note = Family.next(home);
        note.findViewById(R.id.btnEmptySkip).performClick();
        return openRow(home, "Mia's phone");
    }

    private static Activity openRow(Activity home, String name) {
        Family.settle(500);
        Family.tapText(home, name);
        Activity settings = Family.next(home);
        assertEquals(DeviceSettingsActivity.class, settings.getClass());
        return settings;
    }

    /** The profile list's box for a profile (described by its name). */
    static View checkBox(Activity screen, String name) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view instanceof CheckBox) {
                return view;
            }
        }
        throw new AssertionError("no box for " + name + " on\n" + Device.describe(screen));
    }

    /** The account's only device as the service holds it, or null once there is none. */
    private static JSONObject device() {
        JSONArray devices = Family.account().optJSONArray("devices");
        return devices == null || devices.length() == 0 ? null : devices.optJSONObject(0);
    }

    private static boolean owns(String profile) {
        JSONArray related = Family.profile(profile).optJSONArray("relatedDevices");
        return related.length() == 1 && related.optJSONObject(0).optString("uid").equals(device().optString("uid"));
    }
}
