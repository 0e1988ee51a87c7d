package app.circlelist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Account;
import host.AccountScreens;
import host.Device;
import host.Parent;
import host.StandInHost;
import standin.StandIn;

/** A paid account's subscriptions and their status show in sections 4 and 5. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubscriptionStatusTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void sectionsShowTheSubscriptionsStatus() {
        String email = "status@example.com";
        Activity home = Account.skipProfileSetup(Parent.signUp(email, "Passw0rd!x"));
        StandIn.markPaidForTest(email, 2);
        home = Account.skipProfileSetup(Account.signOutAndIn(home, email, "Passw0rd!x"));
        String active = home.getString(R.string.subscription_status_active);

        // Section 5, from the home screen's two-subscriptions banner.
        Account.tapInHomeSection(home, R.id.container_doubleSubs);
        AccountScreens.waitFor(() -> true);
        String section5 = Device.describe(home);
        assertTrue(section5, section5.contains("More than one subscription\nYou have more than one active subscription."));
        assertTrue(section5, section5.contains("Status\n  text   " + active));

        // Section 4, from the subscription row in Manage.
        Account.openManage(home);
        Account.tapRow(home, home.getString(R.string.subscription_name_template, home.getString(R.string.yearly)));
        String section4 = Device.describe(home);
        assertTrue(section4, section4.contains("Subscription help\nQuestions about your subscription?"));
        assertTrue(section4, section4.contains("Status\n  text   " + active));
    }
}
