package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import host.Device;
import host.KidDevice;
import host.StandInHost;

/**
 * A child's phone leaves its pairing code screen with Cancel, and the system destroys it: the code
 * it showed stays the one the service knows, as the screen asks for no new code once gone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShowCodeCancelTest {

    @Test
    public void aCancelledCodeScreenAsksForNoNewCode() throws Exception {
        StandInHost.start();
        FeatureRegistry.setFeatureEnabled(Device.application(), Constants.FEATURE.QRALTERNATIVE, true);
        Activity qr = KidDevice.openQrScreen();
        qr.findViewById(R.id.btnManualCode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(Device.application()).getNextStartedActivity();
        ActivityController<ShowCodeActivity> screen =
                Robolectric.buildActivity(ShowCodeActivity.class, started).setup();
        KidDevice.settle(1000);
        String code = ((TextView) screen.get().findViewById(R.id.txtCode)).getText().toString();

        screen.get().findViewById(R.id.txtDone).performClick();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        KidDevice.settle(2000);

        String parent = KidDevice.parentPhone("parent31@example.com");
        assertEquals("success", KidDevice.authorize(parent, code, "").getString("result"));
    }
}
