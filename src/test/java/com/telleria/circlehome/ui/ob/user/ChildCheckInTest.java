package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.tornevan.circle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import host.Device;
import host.KidDevice;
import host.StandInHost;

/**
 * A registered child's phone keeps itself alive: check-in and watchdog work. Run as the system runs
 * it: intents, services, workers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChildCheckInTest {

    @Before
    public void setUp() {
        StandInHost.start();
    }

    /** Job 29: with the VPN up the watchdog schedules the next check-in. */
    @Test
    public void theWatchdogSchedulesTheCheckIn() throws Exception {
        Activity explanation = KidDevice.registerThroughScreens("parent29@example.com");
        explanation.findViewById(R.id.btnContinue).performClick();
        Activity activate = Device.follow(explanation);
        KidDevice.activateVpn(activate);
        KidDevice.runStartedServices();
        KidDevice.settle(3000);
        WorkManager work = WorkManager.getInstance(Device.application());
        assertEquals(WorkInfo.State.ENQUEUED, state(work.getWorkInfosForUniqueWork("WORKER_CHECKIN_DELAYED").get()));
    }

    private static WorkInfo.State state(List<WorkInfo> infos) {
        return infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
    }
}
