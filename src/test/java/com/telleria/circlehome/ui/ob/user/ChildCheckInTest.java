package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

import java.net.Socket;
import java.util.List;

import app.database.CircleDatabase2;
import host.Device;
import host.KidDevice;
import host.StandInHost;

/** A registered child's phone keeps itself alive: check-in and watchdog work. Run as the system runs it: intents, services, workers. */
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
