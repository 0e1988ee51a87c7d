package com.telleria.circlehome.hw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.HomeHardware;
import host.StandInHost;

/**
 * With the parent called away (a class of its own: the host drives one parent per JVM): the
 * search for the hardware, due five seconds after its screen shows, waits while the parent is in
 * another app and starts no later screen there; back on the screen, it finds and pairs the unit.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2400dp")
public class FindHardwareAwayTest {

    @Test
    public void theSearchWaitsWhileTheParentIsAwayAndPairsOnReturn() {
        StandInHost.start();
        Activity screen = HomeHardware.tap(HomeHardware.home("away@example.com", "Passw0rd!x"), R.id.container_homebase);
        Activity find = HomeHardware.continueTo(screen, FindHWActivity.class, R.id.btnContinue);
        assertEquals(FindHWActivity.class, find.getClass());

        // The parent switches to another app at once; the system pauses the screen.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(find);
        assertSame(find, HomeHardware.waitFor(find, 20));

        system.callActivityOnResume(find);
        assertEquals(SuccessActivity.class, HomeHardware.waitFor(find, SuccessActivity.class, 60).getClass());
    }
}
