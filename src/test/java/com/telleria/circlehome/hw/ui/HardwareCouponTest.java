package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telleria.circlehome.google_billing.ui.SubscriptionActivity;
import com.telleria.circlehome.logic.SubscriptionManager;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.HomeHardware;
import host.Parent;
import host.StandInHost;

/**
 * The hardware's coupon (a class of its own: the app keeps the signed-in session across
 * tests of one class): from the membership choice for the app with the hardware, no activation
 * code, to the scanner (the alternative one, with no barcode detector here) and its code entry; a
 * malformed code is refused on the screen, a well-formed one the service cannot verify is refused
 * by it, and a code with no plan on an unpaid account leads to the subscription screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class HardwareCouponTest {

    @Test
    public void couponCodeIsCheckedThenRefusedAndAnUnpaidAccountIsOfferedASubscription() {
        StandInHost.start();
        Activity landed = Parent.signUp("coupon@example.com", "Passw0rd!x");
        LocalBroadcastManager.getInstance(Device.application())
                .sendBroadcastSync(new Intent("com.telleria.circlehome.ACTION_START_MEMBERSHIP"));
        Activity screen = HomeHardware.tap(Device.follow(landed), R.id.crcard2);
        screen = HomeHardware.tap(screen, R.id.btnAdminObSecondary);
        assertEquals(HWScanInstructionsActivity.class, screen.getClass());
        shadowOf(Device.application()).grantPermissions("android.permission.CAMERA");
        Activity entry = HomeHardware.tap(HomeHardware.tap(screen, R.id.btnAdminObContinue), R.id.btnOtherOptions);

        enterCode(entry, "1ABCG", "12345678", "ABCD");
        assertNotNull(Device.find(entry.getWindow().getDecorView(), entry.getString(R.string.entercode_invalidcode)));
        enterCode(entry, "1ABCD", "12345678", "ABCD");
        assertTrue(HomeHardware.waitForText(entry, entry.getString(R.string.hw_entercode_invalid), 10));
        assertTrue(SubscriptionManager.isAccountLimited(entry));
        assertEquals(SubscriptionActivity.class, HomeHardware.waitFor(enterCode(entry, "2ABCD", "12345678", "ABCD"), 10).getClass());
    }

    /** Types the code's three parts and taps Continue. */
    private static Activity enterCode(Activity entry, String left, String center, String right) {
        Parent.type(entry, R.id.etHwCodeLeft, left);
        Parent.type(entry, R.id.etHwCodeCenter, center);
        Parent.type(entry, R.id.etHwCodeRight, right);
        return HomeHardware.tap(entry, R.id.btnContinue);
    }
}
