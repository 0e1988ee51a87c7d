package com.telleria.circlehome.platformbuilder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.telleria.circlehome.ui.test.TestOptionsActivity;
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

/** Job 52: the test options open, and the platform builder's screen shows the service's answers. */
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
}
