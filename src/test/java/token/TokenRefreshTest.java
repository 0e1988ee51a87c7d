package token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.control.AsyncCallback;
import com.telleria.circlehome.login_aura.model.AuraTokens;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.HWInfo;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.net.CircleMediator;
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

/**
 * A VC call answered 401: TokenInterceptor gets a new admin token from the auth host's grant
 * endpoint and retries the call with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TokenRefreshTest {
    /** A JWT whose only claim is exp = 2100-01-01; the app reads the claims without checking a signature. */
    private static final String LIVE_JWT = "eyJhbGciOiJub25lIn0.eyJleHAiOjQxMDI0NDQ4MDB9.c2ln";

    private Context ctx;
    private MockWebServer vc;
    private MockWebServer auth;

    @Before
    public void setUp() throws Exception {
        LoopbackTls.install();
        AndroidKeyStoreStandIn.install();
        ctx = RuntimeEnvironment.getApplication();
        CircleMediaDatabase db = CircleMediaDatabase.get(ctx);
        // Signed out, the hosts come from config.json; then a sign-in's token and session tokens.
        db.deleteValue("token");
        db.deleteValue("vccHost");
        CircleUtils.switchToProdEnvironment(ctx);
        AdminAuthInfo.saveToken(ctx, "old-token");
        AdminAuthInfo.INSTANCE.saveAuraTokens(ctx, new AuraTokens(LIVE_JWT, LIVE_JWT));
        vc = LoopbackTls.startHttps(AmplifyConfigManager.getInstance().getPort("vc"));
        auth = LoopbackTls.startHttps(AmplifyConfigManager.getInstance().getPort("auth"));
    }

    @After
    public void tearDown() throws Exception {
        vc.shutdown();
        auth.shutdown();
    }

    @Test
    public void unauthorizedCallIsRetriedWithTheGrantedToken() throws Exception {
        vc.enqueue(new MockResponse().setResponseCode(401).setBody("{\"result\":\"fail\",\"error\":\"unauthorized\"}"));
        auth.enqueue(new MockResponse().setBody("{\"ok\":\"true\",\"token\":\"new-token\",\"circleid\":\"c-1\"}"));
        vc.enqueue(new MockResponse().setBody("{\"result\":\"success\",\"hardware\":[{\"cuuid\":\"CU-2\",\"isOnline\":\"true\"}]}"));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> outcome = new AtomicReference<>();

        CircleMediator.queryHardware(ctx, new AsyncCallback<List<HWInfo>>() {
            @Override public void onSuccess(List<HWInfo> result) { outcome.set(result); done.countDown(); }
            @Override public void onError(Throwable e) { outcome.set(e); done.countDown(); }
        });
        long end = System.currentTimeMillis() + 10_000;
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            assertTrue("no answer in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof List);
        assertEquals("CU-2", ((HWInfo) ((List<?>) outcome.get()).get(0)).getCUUID());
        assertEquals("Bearer old-token", vc.takeRequest().getHeader("Authorization"));
        RecordedRequest grant = auth.takeRequest();
        assertEquals("/api/v2/grant/admin", grant.getPath());
        assertTrue(grant.getBody().readUtf8().contains(LIVE_JWT));
        RecordedRequest retried = vc.takeRequest();
        assertEquals("Bearer new-token", retried.getHeader("Authorization"));
        assertEquals("new-token", AdminAuthInfo.getToken(ctx));
    }
}
