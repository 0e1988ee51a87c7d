package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.security.KeyChain;
import android.view.View;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.cert_install.ui.CertInstallActivity;
import com.telleria.circlehome.dashboard.DashboardActivity;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Device;
import host.KidDevice;
import host.StandInHost;

/**
 * A registered child's phone with the certificate feature on. Run as the system runs it: intents,
 * services, workers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildCertInstallTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    /**
     * With its feature on, the dashboard's certificate row opens the screen, which hands on
     * to the installer.
     */
    @Test
    public void certificateScreenOpensTheCredentialInstaller() throws Exception {
        FeatureRegistry.setFeatureEnabled(Device.application(), Constants.FEATURE.CERTINSTALL, true);
        KidDevice.registerThroughScreens("parent31@example.com");
        Activity dashboard = KidDevice.awaitScreen(Device.launch(), DashboardActivity.class, 5000);
        View row = dashboard.findViewById(R.id.txtItemInstallCert);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Activity cert = KidDevice.awaitScreen(dashboard, CertInstallActivity.class, 3000);
        assertEquals(CertInstallActivity.class, cert.getClass());
        cert.findViewById(R.id.btnContinue).performClick();
        Intent installer = shadowOf(Device.application()).getNextStartedActivity();
        assertNotNull(installer);
        assertEquals(KeyChain.createInstallIntent().getComponent(), installer.getComponent());
    }
}
