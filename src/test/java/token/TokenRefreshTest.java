package token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.ui.ConfirmAddProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.Parent;
import host.StandInHost;
import standin.StandIn;

/**
 * Once the service no longer takes the admin token, the next start's call is answered 401;
 * TokenInterceptor gets a new token from the admin grant and the parent stays on the same screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TokenRefreshTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void rejectedTokenIsRefreshedAndTheParentStaysSignedIn() {
        assertEquals(ConfirmAddProfileActivity.class, Parent.signUp("refresh@example.com", "Refresh-pass1").getClass());
        String before = AdminAuthInfo.getToken(Device.application());

        StandIn.expireAdminTokensForTest();
        assertEquals(ConfirmAddProfileActivity.class, Device.await(Device.launch()).getClass());
        assertNotEquals(before, AdminAuthInfo.getToken(Device.application()));
    }
}
