package com.telleria.circlehome.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telleria.circlehome.ui.ob.user.VPNExplanationActivity;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Method;

import app.setup.AddDeviceScanActivity;
import host.Device;
import host.Family;
import host.KidDevice;
import host.Parent;
import host.StandInHost;
import standin.StandIn;

/**
 * While a new profile is set up, a device the home network's filter saw is assigned to it
 * with the child's phone added by its QR code; the profile's devices screen then lists it,
 * and for a self-managed profile its add button offers to assign this phone, into the protect
 * flow. The screen is taller than the host's default so the devices list below the tip has room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1200dp")
public class ProfileDevicesTest {
    private static final String LAPTOP = "aa:bb:cc:dd:ee:23";

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void aProfileGetsANetworkDeviceListsItAndOffersThisPhone() throws Exception {
        String email = "parent23@example.com";
        Activity screen = Parent.signUp(email, "Passw0rd!23");
        StandIn.recordVisit(email, LAPTOP, "facebook.com", 64, System.currentTimeMillis(), 5);
        screen.findViewById(R.id.btnAdminObContinue).performClick();
        screen = Device.follow(screen);
        Parent.type(screen, R.id.etProfileName, "Ava");
        screen.findViewById(R.id.btnEditNext).performClick();
        screen = Family.next(screen);
        screen.findViewById(R.id.btnContinue).performClick();
        Activity filter = Family.next(screen);
        Family.tap(filter, R.id.filterlevelkid);
        Family.until(() -> filter.findViewById(R.id.btnSaveFilter).isEnabled(), 10_000);
        filter.findViewById(R.id.btnSaveFilter).performClick();
        Activity landing = Family.next(filter);
        landing.findViewById(R.id.btnAdminObContinue).performClick();
        Activity instructions = Family.next(landing);
        instructions.findViewById(R.id.btnContinue).performClick();
        Activity scan = Family.next(instructions);
        String phoneId = KidDevice.registerPhone("phone23");
        assertTrue(scanned(scan, KidDevice.qrText("phone23", phoneId, "Ava's phone")));
        Family.settle(300);
        scan.findViewById(R.id.btnAdd).performClick();
        Activity prompt = KidDevice.awaitScreen(scan, PromptDeviceSetupActivity.class, 8000);
        Family.tapText(prompt, "Finish setup");

        Activity assign = Family.next(prompt);
        assertEquals(AssignDevicesActivity.class, assign.getClass());
        Family.settle(1000);
        Family.tapText(assign, LAPTOP);
        assign.findViewById(R.id.btnAssignContinue).performClick();
        Activity outro = Family.next(assign);
        // The phone scanned in the wizard goes to Ava with the laptop.
        String related = Family.profile("Ava").getJSONArray("relatedDevices").toString();
        assertTrue(related, related.contains(LAPTOP) && related.contains(phoneId.replaceAll("(..)(?!$)", "$1:")));
        outro.findViewById(R.id.btnContinue).performClick();
        Activity ready = Family.next(outro);
        ready.findViewById(R.id.btnDone).performClick();
        Activity home = Family.next(ready);
        Family.settle(1000);

        Activity profile = Family.openChild(home, "Ava");
        Family.tapText(profile, "Devices");
        Activity devices = Family.next(profile);
        assertEquals(ProfileDevicesActivity.class, devices.getClass());
        assertTrue(Family.until(() -> Device.find(devices.getWindow().getDecorView(), LAPTOP) != null, 10_000));

        // Ava is made a self-managed profile; this phone is not protected yet.
        profile.findViewById(R.id.txtEdit).performClick();
        Activity edit = Device.follow(profile);
        Family.tap(edit, R.id.selfManageToggle);
        edit.onBackPressed();
        Device.follow(edit);
        devices.findViewById(R.id.addgodevicecontainer).performClick();
        Activity same = Family.next(devices);
        assertEquals(AssignSameDeviceActivity.class, same.getClass());
        Family.tapText(same, "Assign this device");
        Activity explanation = Family.next(same);
        assertEquals(VPNExplanationActivity.class, explanation.getClass());
        assertTrue(explanation.getIntent().getBooleanExtra("com.telleria.circlehome.EXTRA_FROMPROFILEDEVICE", false));
    }

    /** Hands the scanner a decoded QR text, as its camera decoder does. */
    private static boolean scanned(Activity scanner, String text) throws Exception {
        Method parse = AddDeviceScanActivity.class.getDeclaredMethod("parseQrCode", String.class);
        parse.setAccessible(true);
        return (Boolean) parse.invoke(scanner, text);
    }
}
