package com.telleria.circlehome.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.telleria.circlehome.ui.ob.user.ActivateAdminActivity;
import com.telleria.circlehome.ui.ob.user.BatteryWLActivity;
import com.telleria.circlehome.ui.ob.user.VPNExplanationActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowVpnService;

import host.Device;
import host.Family;
import host.StandInHost;

/**
 * A parent protects this phone for a profile from its edit screen (self-managed, the VPN
 * explanation, activation and the system's VPN consent): the phone joins the account as a
 * protected device under its own name and belongs to that profile, and the app goes on to its
 * battery step.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProtectParentPhoneTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void protectingThisPhoneRegistersItOnTheAccount() {
        // The name the phone's owner gave it in the system's settings.
        Settings.System.putString(Device.application().getContentResolver(), "device_name", "Dad's phone");
        Activity noDevices = Family.openChild(Family.homeWithKid(), "Kid");
        noDevices.findViewById(R.id.txtEdit).performClick();
        Activity edit = Device.follow(noDevices);
        Family.tap(edit, R.id.selfManageToggle);
        edit.findViewById(R.id.manageContainer).performClick();
        Activity explanation = Family.next(edit);
        assertEquals(VPNExplanationActivity.class, explanation.getClass());
        explanation.findViewById(R.id.btnContinue).performClick();
        Activity activate = Family.next(explanation);
        assertEquals(ActivateAdminActivity.class, activate.getClass());

        activate.findViewById(R.id.btnAdminObContinue).performClick();
        // Once registered the app asks for the system's VPN consent; the user accepts.
        assertTrue(Family.until(() -> shadowOf(Device.application()).peekNextStartedActivity() != null, 15_000));
        Intent consent = shadowOf(Device.application()).getNextStartedActivity();
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activate).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(BatteryWLActivity.class, Device.follow(activate).getClass());

        JSONObject phone = goDevice();
        assertNotNull(phone);
        assertEquals("Dad's phone", phone.optString("displayName"));
        // The phone belongs to the profile it was protected for.
        assertTrue(Family.until(() -> Family.profile("Kid").optJSONArray("relatedDevices").toString()
                .contains(phone.optString("uid")), 10_000));
    }

    /** The account's protected (go) device as the service holds it, or null. */
    private static JSONObject goDevice() {
        JSONArray devices = Family.account().optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if ("true".equals(devices.optJSONObject(i).optString("isGo"))) {
                return devices.optJSONObject(i);
            }
        }
        return null;
    }
}
