package com.telleria.circlehome.ui.ob.admin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telleria.circlehome.logic.SubscriptionManager;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.AccountScreens;
import host.Device;
import host.Parent;
import host.StandInHost;

/** A code the service did not issue is refused, and the account stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActivationCodeTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void unknownCodeIsRefused() {
        Activity landed = Parent.signUp("code@example.com", "Passw0rd!x");
        LocalBroadcastManager.getInstance(Device.application())
                .sendBroadcastSync(new Intent("com.telleria.circlehome.ACTION_START_MEMBERSHIP"));
        Activity membership = Device.follow(landed);
        membership.findViewById(R.id.crcard2).performClick();
        Activity ask = Device.follow(membership);
        assertEquals(AskActivationCodeActivity.class, ask.getClass());
        ask.findViewById(R.id.btnAdminObContinue).performClick();
        Activity enter = Device.follow(ask);

        Parent.type(enter, R.id.etCode, "NOT-ISSUED-42");
        enter.findViewById(R.id.btnEnterCode).performClick();
        TextView error = enter.findViewById(R.id.txtCodeError);
        assertTrue(AccountScreens.waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(enter.getString(R.string.err_invalid_activation_code), error.getText().toString());
        assertTrue(SubscriptionManager.isAccountLimited(enter));
    }
}
