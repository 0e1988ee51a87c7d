package com.telleria.circlehome.platformbuilder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.logic.features.VPNFeatureManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.AppFeatureToggleActivity;
import com.telleria.circlehome.ui.VPNFeatureToggleActivity;
import com.telleria.circlehome.ui.test.TestOptionsActivity;
import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.AccountScreens;
import host.Device;
import host.Family;
import host.Parent;
import host.StandInHost;

/**
 * The test options open, choose an environment and toggle features, and the platform
 * builder's screen shows the service's answers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TestToolsTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void platformBuilderShowsTheServiceAnswer() {
        Parent.signUp("tools@example.com", "Passw0rd!x");
        Activity options = Device.start(new Intent(Device.application(), TestOptionsActivity.class));
        options.findViewById(R.id.btnPlatform).performClick();
        Activity builder = Device.follow(options);
        assertEquals(PBResultsActivity.class, builder.getClass());
        TextView display = builder.findViewById(R.id.txtDisplay);

        Parent.type(builder, R.id.etPlatformName, "Roblox");
        builder.findViewById(R.id.btnGetLogs).performClick();
        assertTrue(AccountScreens.waitFor(() -> display.getText().toString().contains("\"platform_name\": \"Roblox\"")));

        // Build mode: no logs were posted for this platform, so the service refuses to build it.
        ((TabLayout) builder.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Button build = builder.findViewById(R.id.btnGetLogs);
        assertEquals(builder.getString(R.string.build_platform), build.getText().toString());
        build.performClick();
        assertTrue(AccountScreens.waitFor(() -> display.getText().toString().contains("no logs for platform Roblox")));
    }

    @Test
    public void aFlippedSwitchTogglesTheAppFeature() {
        Activity toggles = openToggles(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppFeatureToggleActivity.class, toggles.getClass());
        ViewGroup row = (ViewGroup) toggles.findViewById(R.id.switchToggleFeature).getParent();
        String feature = ((TextView) row.findViewById(R.id.txtFeatureName)).getText().toString();
        CompoundButton toggle = row.findViewById(R.id.switchToggleFeature);
        boolean was = toggle.isChecked();
        toggle.performClick();
        Family.tap(toggles, R.id.txtDone);
        assertTrue(toggles.isFinishing());
        assertEquals(!was, FeatureRegistry.isFeatureEnabledByName(feature, was));
    }

    @Test
    public void aFlippedSwitchTogglesTheVpnFeature() {
        Activity toggles = openToggles(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(VPNFeatureToggleActivity.class, toggles.getClass());
        Constants.VPNFEATURE feature = Constants.VPNFEATURE.FEATURE_ID_LOCAL_FILTER_NOTIFICATIONS;
        VPNFeatureManager features = VPNFeatureManager.getOrCreate(Device.application());
        boolean was = features.isFeatureEnabled(feature.getFeatureId(), Device.application());
        View row = (View) Device.find(toggles.getWindow().getDecorView(), feature.name()).getParent();
        row.findViewById(R.id.switchToggleFeature).performClick();
        assertEquals(!was, features.isFeatureEnabled(feature.getFeatureId(), Device.application()));
    }

    @Test
    public void aChosenEnvironmentIsStored() {
        Activity options = Device.start(new Intent(Device.application(), TestOptionsActivity.class));
        Spinner environments = options.findViewById(R.id.envSpinner);
        assertEquals("prod", environments.getSelectedItem());
        // What a tap on the dropdown's "qa" row does.
        environments.setSelection(((ArrayAdapter<String>) environments.getAdapter()).getPosition("qa"));
        Device.follow(options);
        assertEquals("qa", CircleMediaDatabase.get(Device.application()).getValue("testOptionsEnv"));
    }

    /** Test options, Toggle features, then the dialog's App (positive) or VPN (negative) button. */
    private static Activity openToggles(int which) {
        Activity options = Device.start(new Intent(Device.application(), TestOptionsActivity.class));
        options.findViewById(R.id.btnToggleFeatures).performClick();
        AccountScreens.tapDialog(which);
        return Device.follow(options);
    }
}
