package com.telleria.circlehome.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.CircleUtils;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.AndroidKeyStoreStandIn;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A CircleMediator command on the HttpCommand path, in plain http, against the VC on loopback. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CircleMediatorHttpCommandTest {
    private Context ctx;
    private MockWebServer vc;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        ctx = RuntimeEnvironment.getApplication();
        CircleMediaDatabase db = CircleMediaDatabase.get(ctx);
        // Signed out, the hosts come from config.json; then the VC host and token of a sign-in.
        db.deleteValue("token");
        CircleUtils.switchToProdEnvironment(ctx);
        db.storeValue("vccHost", "127.0.0.1");
        db.storeValue("token", "tok-1");
        db.storeValue("pairedSSID", "HomeNet");
        com.tornevan.core.net.HttpCommand.enableGblSSL(false);
        vc = new MockWebServer();
        vc.start(InetAddress.getByName("127.0.0.1"), AmplifyConfigManager.getInstance().getPort("vc"));
    }

    @After
    public void tearDown() throws Exception {
        vc.shutdown();
        com.tornevan.core.net.HttpCommand.enableGblSSL(true);
    }

    @Test
    public void wifiScanIsParsedIntoThePairedNetworksSignal() throws Exception {
        vc.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"result\":\"success\",\"scan\":[{\"ssid\":\"HomeNet\",\"signal\":\"-48\"},"
                        + "{\"ssid\":\"Cafe\",\"signal\":\"-80\"}]}"));
        CountDownLatch done = new CountDownLatch(1);
        ResultCallback callback = new ResultCallback() {
            @Override public void onSuccess(String message) { done.countDown(); }
            @Override public void onFailure(String error) { setData(error); done.countDown(); }
        };

        CircleMediator.queryWifiSignalStrength(ctx, callback);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(-48, callback.getData());
        assertEquals("/api/SCAN?api=1.0&token=tok-1", vc.takeRequest().getPath());
    }
}
