package com.telleria.circlehome.ui.ob.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.tornevan.circle.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import host.Device;
import host.KidDevice;
import host.StandInHost;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

    /**
     * With the VPN up the watchdog schedules the next check-in, and when its time comes
     * WorkManager runs the check-in worker, whose check-in reaches the gomi host: the parent's
     * side sees a later last check-in.
     */
    @Test
    public void theWatchdogSchedulesTheCheckInThatReachesTheHost() throws Exception {
        JSONObject parent = KidDevice.parentGrant("parent29@example.com");
        Activity explanation = KidDevice.registerThroughScreens(parent);
        explanation.findViewById(R.id.btnContinue).performClick();
        Activity activate = Device.follow(explanation);
        KidDevice.activateVpn(activate);
        KidDevice.runStartedServices();
        KidDevice.settle(3000);
        WorkManager work = WorkManager.getInstance(Device.application());
        assertEquals(WorkInfo.State.ENQUEUED, state(work.getWorkInfosForUniqueWork("WORKER_CHECKIN_DELAYED").get()));
        String registered = lastCheckIn(parent);

        // The watchdog's delay passes on the device's clock; WorkManager then runs the worker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        KidDevice.settle(3000);
        assertNotEquals(registered, lastCheckIn(parent));
        assertEquals(WorkInfo.State.ENQUEUED, state(work.getWorkInfosForUniqueWork("WORKER_CHECKIN_DELAYED").get()));
    }

    /** The child's phone's last check-in as the parent's side reads it from the gomi host. */
    private static String lastCheckIn(JSONObject parent) throws Exception {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("https://127.0.0.1:18083/api/v0.1/c/devStatus?gotoken="
                + URLEncoder.encode(parent.getString("token"), "UTF-8")).build();
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONArray("devices").getJSONObject(0).getString("last");
        }
    }

    private static WorkInfo.State state(List<WorkInfo> infos) {
        return infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
    }
}
