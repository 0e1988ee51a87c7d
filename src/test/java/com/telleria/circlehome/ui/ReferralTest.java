package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.AccountScreens;
import host.Device;
import host.Family;
import host.Parent;
import host.StandInHost;

/** With its feature on, the drawer's "Refer a friend" opens the referral page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReferralTest {

    @Test
    public void referAFriendOpensTheReferralPage() {
        StandInHost.start();
        Activity addProfile = Parent.signUp("parent48@example.com", "Passw0rd!23");
        // The stored toggle, as the test options' feature switches set it.
        FeatureRegistry.setFeatureEnabled(Device.application(), Constants.FEATURE.REFER_A_FRIEND, true);
        Activity home = AccountScreens.skipSetup(addProfile);
        assertEquals(HomeActivity.class, home.getClass());

        // The drawer's slide never runs without drawing, so its row is tapped as AccountScreens
        // taps the drawer's rows; the feature decides whether the row is there.
        home.findViewById(R.id.imgNavDrawerIcon).performClick();
        View refer = home.findViewById(R.id.trRefer);
        assertEquals(View.VISIBLE, refer.getVisibility());
        refer.performClick();
        Activity referral = Family.next(home);
        assertEquals(ReferralActivity.class, referral.getClass());
        WebView page = referral.findViewById(R.id.webview);
        assertEquals("https://referrals.example/refer-a-friend", shadowOf(page).getLastLoadedUrl());
    }
}
