package com.telleria.circlehome.ui.ob.admin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.login_aura.ui.ActivateAccountActivity;
import com.tornevan.circle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import host.AccountScreens;
import host.Device;
import host.Parent;
import host.StandInHost;

/**
 * With partner login on, a partner account that has no account here is offered activation,
 * and the refused activation is shown.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PartnerLoginFlowTest {

    @Before
    public void setUp() {
        System.setProperty("circle.aura.account", "partner@example.com:Partner-pass1");
        StandInHost.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("circle.aura.account");
    }

    @Test
    public void partnerAccountWithoutCircleIsOfferedActivationAndItsRefusalShown() {
        Device.launch();
        // The stored toggle, as the test options' feature switches set it.
        FeatureRegistry.setFeatureEnabled(Device.application(), Constants.FEATURE.AURA_LOGIN, true);

        Activity choice = Parent.openLogin();
        assertEquals(SignUpOrLoginActivity.class, choice.getClass());
        choice.findViewById(R.id.btnAura).performClick();
        Activity form = Device.follow(choice);
        assertEquals(NativeLoginActivity.class, form.getClass());
        Activity activate = Parent.logIn(form, "partner@example.com", "Partner-pass1");
        assertEquals(Device.describe(activate), ActivateAccountActivity.class, activate.getClass());

        activate.findViewById(R.id.btnActivate).performClick();
        assertTrue(AccountScreens.waitFor(() -> activate.getString(R.string.err_not_entitled)
                .equals(ShadowToast.getTextOfLatestToast())));
    }
}
