package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.security.KeyChain;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.cert_install.ui.CertInstallActivity;
import com.telleria.circlehome.dashboard.DashboardActivity;
import com.telleria.circlehome.dashboard.InfoActivity;
import com.telleria.circlehome.dashboard.SystemActivity;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.circlego.logic.CircleGoVpnService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.util.List;

import app.database.CircleDatabase2;
import host.Device;
import host.KidDevice;
import host.StandInHost;

/** A registered child's phone onboards through its permission screens. Run as the system runs it: intents, services, workers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildOnboardingTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    /** Job 27: from the VPN explanation through the permission screens to the dashboard preparation. */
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
