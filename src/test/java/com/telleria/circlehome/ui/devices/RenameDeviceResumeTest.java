package com.telleria.circlehome.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tornevan.circle.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Family;
import host.Parent;
import host.StandInHost;

/**
 * A new name typed on the rename screen survives the user leaving the app and coming back
 * before tapping Done, and Done then saves it on the service.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RenameDeviceResumeTest {

    @Test
    public void anUnsavedNameSurvivesLeavingTheApp() throws Exception {
        StandInHost.start();
        Activity settings = DeviceSettingsTest.phoneSettings("phone22r");

        settings.findViewById(R.id.devicenamecontainer).performClick();
        Activity rename = Family.next(settings);
        Parent.type(rename, R.id.etRenameDevice, "Mia's tablet");
        // The user switches to another app and back.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(rename);
        system.callActivityOnStop(rename);
        system.callActivityOnRestart(rename);
        system.callActivityOnStart(rename);
        system.callActivityOnResume(rename);
        Family.settle(300);
        assertEquals("Mia's tablet", ((TextView) rename.findViewById(R.id.etRenameDevice)).getText().toString());

        rename.findViewById(R.id.btnRenameDevice).performClick();
        Family.handBack(settings, rename);
        assertTrue(Family.until(() -> "Mia's tablet".equals(devices().optJSONObject(0).optString("displayName")), 10_000));
    }

    private static JSONArray devices() {
        return Family.account().optJSONArray("devices");
    }
}
