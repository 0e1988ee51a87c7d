package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.api.CircleApi;
import app.control.AsyncCallback;
import app.network.BroadcastPinger;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.squareup.moshi.Moshi;
import com.telleria.circlehome.hw.net.CompatibilityTransport;
import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.Profile;
import com.telleria.circlehome.model.ProfileJsonAdapter;
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.telleria.circlehome.net.AdminGrantApi;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.net.VccClient;
import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper;
import com.telleria.circlehome.utils.CircleUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import host.AndroidKeyStoreStandIn;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own clients against the loopback stand-in: an admin grant for an account signed up
 * through the sign-in stand-in, QUERY/all of the new empty account, a profile added and then seen
 * in the next QUERY/all, and the hardware found by its ping reply and asked for its version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Before any app client is built: the clients read the trust store once.
        StandIn.start();
        System.setProperty("circle.ping.address", "127.0.0.1");
        AndroidKeyStoreStandIn.install();
        ctx = RuntimeEnvironment.getApplication();
        CircleMediaDatabase db = CircleMediaDatabase.get(ctx);
        db.deleteValue("token");
        db.deleteValue("vccHost");
        CircleUtils.switchToProdEnvironment(ctx);
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void appClientsRunAgainstTheStandIn() throws Exception {
        // Sign up and sign in through the sign-in stand-in; its ID token goes to the admin grant.
        AWSCognitoAuthPlugin cognito = new AWSCognitoAuthPlugin();
        cognito.signUp("parent@example.com", "secret-1", AuthSignUpOptions.builder().build());
        cognito.signIn("parent@example.com", "secret-1");
        String idToken = ((AWSCognitoAuthSession) cognito.fetchAuthSession()).getUserPoolTokens().getValue().getIdToken();

        String grant = AdminGrantApi.grantAdmin(AuthSessionHelper.INSTANCE.getAuthParams(ctx, idToken), ctx);
        JSONObject grantJson = new JSONObject(grant);
        assertTrue(grant, CircleResponseParser2.isSuccessField(grantJson, "ok"));
        String token = CircleResponseParser2.parseAdminTokenResponse(ctx, grantJson);
        assertNotNull(token);
        assertEquals(token, AdminAuthInfo.getToken(ctx));

        // The new account holds only its home and unmanaged profiles.
        JSONObject all = queryAll();
        assertTrue(all.toString(), CircleResponseParser2.isSuccessResponse(all));
        assertEquals(2, all.getJSONArray("users").length());
        assertEquals(0, all.getJSONArray("devices").length());

        // A profile added through the app's own call is in the next QUERY/all.
        CircleProfile kid = new CircleProfile();
        kid.setName("Robin");
        kid.setAgeCategory("Teen");
        AtomicReference<Object> added = new AtomicReference<>();
        CircleMediator.addUser(ctx, kid, new AsyncCallback<Boolean>() {
            @Override public void onSuccess(Boolean result) { added.set(result); }
            @Override public void onError(Throwable e) { added.set(e); }
        });
        assertEquals(String.valueOf(added.get()), Boolean.TRUE, added.get());
        JSONArray users = queryAll().getJSONArray("users");
        assertEquals(3, users.length());
        Profile profile = new ProfileJsonAdapter(new Moshi.Builder().build()).fromJson(users.getJSONObject(2).toString());
        assertEquals("Robin", profile.getName());
        assertEquals("Teen", profile.getAgeCategory());

        // The hardware: found by the ping reply, then its version through the app's LAN client.
        AtomicReference<Object> host = new AtomicReference<>();
        CountDownLatch pinged = new CountDownLatch(1);
        new BroadcastPinger().pingNetwork("blue", new BroadcastPinger.PingCallback() {
            @Override public void onSuccess(String hostAddress) { host.set(hostAddress); pinged.countDown(); }
            @Override public void onError(Exception e) { host.set(e); pinged.countDown(); }
        });
        await(pinged);
        assertEquals("127.0.0.1", host.get());
        AtomicReference<Object> version = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        CompatibilityTransport.queryVersion(ctx, new AsyncCallback<String>() {
            @Override public void onSuccess(String result) { version.set(result); answered.countDown(); }
            @Override public void onError(Throwable e) { version.set(e); answered.countDown(); }
        }, (String) host.get(), token);
        await(answered);
        assertEquals("3.0.0", version.get());
    }

    private JSONObject queryAll() throws Exception {
        CircleApi api = (CircleApi) new VccClient(ctx).createService();
        JSONObject json = RetrofitUtils.parseResponseJson(api.queryAll().execute());
        assertNotNull(json);
        return json;
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            assertTrue("no answer in 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
