package com.telleria.circlehome.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.control.AsyncCallback;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.utils.CircleUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import host.AndroidKeyStoreStandIn;
import host.LoopbackTls;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The CircleApi Retrofit interface as VccClient (a ServiceFactory) builds it, against the VC on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VccClientRetrofitTest {
    private Context ctx;
    private MockWebServer vc;

    @Before
    public void setUp() throws Exception {
        LoopbackTls.install();
        AndroidKeyStoreStandIn.install();
        ctx = RuntimeEnvironment.getApplication();
        CircleMediaDatabase db = CircleMediaDatabase.get(ctx);
        // Signed out, the hosts come from config.json (vc: 127.0.0.1); then a sign-in's token.
        db.deleteValue("token");
        db.deleteValue("vccHost");
        CircleUtils.switchToProdEnvironment(ctx);
        db.storeValue("token", "tok-1");
        vc = LoopbackTls.startHttps(AmplifyConfigManager.getInstance().getPort("vc"));
    }

    @After
    public void tearDown() throws Exception {
        vc.shutdown();
    }

    @Test
    public void hardwareQueryIsParsedIntoHwInfo() throws Exception {
        vc.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"result\":\"success\",\"hardware\":[{\"cuuid\":\"CU-1\",\"isOnline\":\"true\",\"isEnabled\":\"false\"}]}"));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> outcome = new AtomicReference<>();

        CircleMediator.queryHardware(ctx, new AsyncCallback<List<HWInfo>>() {
            @Override public void onSuccess(List<HWInfo> result) { outcome.set(result); done.countDown(); }
            @Override public void onError(Throwable e) { outcome.set(e); done.countDown(); }
        });
        awaitOnMainLooper(done);

        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof List);
        List<?> hardware = (List<?>) outcome.get();
        HWInfo hw = (HWInfo) hardware.get(0);
        assertEquals(1, hardware.size());
        assertEquals("CU-1", hw.getCUUID());
        assertTrue(hw.getIsOnline());
        assertFalse(hw.getEnabled());
        RecordedRequest request = vc.takeRequest();
        assertEquals("/api/QUERY/hardware", request.getPath());
        assertEquals("Bearer tok-1", request.getHeader("Authorization"));
    }

    /** Retrofit may hand the callback to the main looper, which Robolectric runs only when asked. */
    static void awaitOnMainLooper(CountDownLatch done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            assertTrue("no answer in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
