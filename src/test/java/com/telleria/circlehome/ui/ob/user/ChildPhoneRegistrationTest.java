package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.KidDevice;
import host.StandInHost;

/**
 * A child's phone registers through its own screens while a parent's phone (a second device, over
 * HTTPS) authorizes it. Run as the system runs it: intents, services, workers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildPhoneRegistrationTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    /**
     * The phone shows its QR code and pairing code, and gets its token once the parent
     * authorizes.
     */
    @Test
    public void registersAndGetsItsTokenAfterTheParentAuthorizes() throws Exception {
        FeatureRegistry.setFeatureEnabled(Device.application(), Constants.FEATURE.QRALTERNATIVE, true);
        Activity qr = KidDevice.openQrScreen();
        JSONObject shown = new JSONObject(KidDevice.readQr(qr));
        assertTrue(shown.getString("d").matches("[0-9a-f]{12}"));

        qr.findViewById(R.id.btnManualCode).performClick();
        Activity codeScreen = Device.follow(qr);
        KidDevice.settle(1000);
        String code = ((TextView) codeScreen.findViewById(R.id.txtCode)).getText().toString();
        assertTrue(code, code.matches("\\d{6}"));

        String parent = KidDevice.parentPhone("parent25@example.com");
        assertEquals("fail", KidDevice.authorize(parent, "not-a-code", "").getString("result"));
        KidDevice.settle(2500);
        assertFalse(CircleUtils.hasValidGoToken(Device.application()));

        KidDevice.authorize(parent, code, "");
        Activity next = KidDevice.awaitScreen(codeScreen, VPNExplanationActivity.class, 10_000);
        assertEquals(VPNExplanationActivity.class, next.getClass());
        assertTrue(CircleUtils.hasValidGoToken(Device.application()));
    }
}
