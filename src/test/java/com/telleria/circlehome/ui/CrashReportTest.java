package com.telleria.circlehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telleria.circlehome.model.CircleMediaDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import host.AccountScreens;
import host.Device;
import host.StandInHost;

/**
 * After a crash, the next start of the home screen offers to send the crash report, sends
 * the stored crash once and removes it; nothing is sent before that start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashReportTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    @Test
    public void storedCrashIsSentOnTheNextStart() throws Exception {
        Activity home = AccountScreens.home("crashed@example.com", "Crashed-pass1");
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("a crash in the app");
        });
        crashing.start();
        crashing.join();
        // A crash ends the process and the home screen with it; left alive here, its late sync
        // broadcast would offer the stored crash itself before the next start does.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        instrumentation.callActivityOnDestroy(home);
        CircleMediaDatabase store = CircleMediaDatabase.get(Device.application());
        assertNotNull(store.getValue("crashOccurred"));
        assertEquals(0, recorded());

        Activity shown = Device.await(Device.launch());
        if (shown instanceof ConfirmAddProfileActivity) {
            shown = AccountScreens.skipSetup(shown);
        }
        assertEquals(Device.describe(shown), ConfirmCrashReportActivity.class, shown.getClass());
        assertEquals(1, recorded());
        assertNull(store.getValue("crashOccurred"));
    }

    /** How many of the non-fatals Crashlytics holds are the crash above. */
    private static long recorded() {
        return FirebaseCrashlytics.getInstance().nonFatalsForTest().stream()
                .filter(t -> t instanceof IllegalStateException && "a crash in the app".equals(t.getMessage())).count();
    }
}
