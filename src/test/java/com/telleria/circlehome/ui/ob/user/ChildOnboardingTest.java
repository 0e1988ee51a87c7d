package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import host.Device;
import host.KidDevice;
import host.StandInHost;

/**
 * A registered child's phone onboards through its permission screens. Run as the system runs it:
 * intents, services, workers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildOnboardingTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    /**
     * Job 27: from the VPN explanation through the permission screens to the dashboard preparation.
     */
    @Test
    public void onboardingReachesTheDashboardPreparation() throws Exception {
        Activity screen = onboard(KidDevice.registerThroughScreens("parent27@example.com"), PrepDashboardActivity.class);
        assertEquals(PrepDashboardActivity.class, screen.getClass());
    }

    private static Activity onboard(Activity screen, Class<? extends Activity> target) {
        shadowOf(Device.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        for (int i = 0; i < 8 && !target.isInstance(screen); i++) {
            if (screen instanceof ActivateAdminActivity) {
                screen = KidDevice.activateVpn(screen);
                continue;
            }
            if (screen instanceof BatteryWLActivity) {
                // The user skips the battery exemption and confirms the warning.
                screen.findViewById(R.id.btnContinueBottom).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                screen = KidDevice.awaitScreen(screen, 3000);
                continue;
            }
            View next = screen.findViewById(R.id.btnContinue);
            if (next == null) {
                next = screen.findViewById(R.id.btnAdminObContinue);
            }
            next.performClick();
            screen = KidDevice.awaitScreen(screen, 3000);
        }
        return screen;
    }
}
