package com.telleria.circlehome.google_billing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.telleria.circlehome.logic.SubscriptionManager;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import host.Account;
import host.AccountScreens;
import host.Device;
import host.Parent;
import host.StandInHost;

/** The plan screen opens from the home screen's offers banner; with no store to reach, the purchase is refused and nothing is paid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubscriptionPlanTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void purchaseWithoutStoreIsRefused() {
        Activity home = Account.skipProfileSetup(Parent.signUp("plan@example.com", "Passw0rd!x"));
        Account.tapInHomeSection(home, R.id.container_accountLapsed);
        Activity plans = Device.follow(home);
        assertEquals(SubscriptionActivity.class, plans.getClass());
        // No store answers, so the plans carry no prices.
        assertEquals("", ((TextView) plans.findViewById(R.id.btnAnnualSub).findViewById(R.id.txtPrice)).getText().toString());

        plans.findViewById(R.id.btnAnnualSub).performClick();
        plans.findViewById(R.id.btnContinue).performClick();
        assertTrue(AccountScreens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(plans.getString(R.string.toast_tryagainlater), ShadowToast.getTextOfLatestToast());
        assertEquals(SubscriptionActivity.class, Device.follow(plans).getClass());
        assertTrue(SubscriptionManager.isAccountLimited(plans));
    }
}
