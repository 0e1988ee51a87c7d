package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telleria.circlehome.ui.devices.AddDevicesCodeActivity;
import com.telleria.circlehome.ui.devices.PromptDeviceSetupActivity;
import com.telleria.circlehome.ui.ob.user.ActivateAdminActivity;
import com.telleria.circlehome.ui.ob.user.BatteryWLActivity;
import com.telleria.circlehome.ui.ob.user.VPNExplanationActivity;
import com.tornevan.circle.R;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.database.CircleDatabase2;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandIn;

/**
 * The host's part for devices and the child's phone: lets time pass while background work runs,
 * runs the services the app started and delivers the stand-in's pushes to the app's declared
 * messaging service, as the system would; drives a child's phone through its screens; and plays a
 * second phone (a parent's, or a child's) that talks to the stand-in over HTTPS. Holds no app logic.
 */
public final class KidDevice {
    private static final int AUTH_PORT = 18081;
    private static final int VC_PORT = 18082;
    private static final int GOMI_PORT = 18083;
    private static final int PUSH_PORT = 18084;
    private static final int LOCATION_PORT = 18085;
    private static final String PASSWORD = "Passw0rd!";
    private static int startId;

    private KidDevice() {
    }

    /** Lets the given time pass on the main looper's clock while background work runs. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            sleep(25);
        }
    }

    /** Lets time pass (up to the limit) until the app starts an activity; then follows it. */
    public static Activity awaitScreen(Activity current, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (shadowOf(Device.application()).peekNextStartedActivity() != null) {
                return Device.follow(current);
            }
            sleep(25);
        }
        return current;
    }

    /** Lets time pass (up to the limit), following the activities the app starts, until one is of the given type. */
    public static Activity awaitScreen(Activity current, Class<? extends Activity> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(current) && System.currentTimeMillis() < end) {
            current = awaitScreen(current, end - System.currentTimeMillis());
        }
        return current;
    }

    /** Creates and starts each service the app started since, as the system would; returns the last. */
    public static Service runStartedServices() {
        Service last = null;
        Intent intent;
        while ((intent = shadowOf(Device.application()).getNextStartedService()) != null) {
            last = run(intent);
        }
        return last;
    }

    /**
     * Takes the pushes the stand-in sent to this device (its push token, or its kid device id) and
     * starts the app's declared messaging service with each, as the push service would. Returns
     * how many were delivered.
     */
    public static int deliverPushes() throws Exception {
        Application app = Device.application();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        String deviceId = CircleDatabase2.getDatabase(app).getValue("deviceId");
        List<Map<String, String>> pushes = StandIn.takePushes(token, String.valueOf(deviceId));
        for (Map<String, String> push : pushes) {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
            intent.setClassName(app, services.get(0).serviceInfo.name);
            for (Map.Entry<String, String> e : push.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
            run(intent);
        }
        return pushes.size();
    }

    private static Service run(Intent intent) {
        Service service;
        try {
            Class<? extends Service> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service = Robolectric.buildService(type, intent).create().startCommand(0, ++startId).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The system lists a started service among the running ones until it stops.
        ActivityManager manager = Device.application().getSystemService(ActivityManager.class);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
        running.removeIf(info -> info.service.equals(intent.getComponent()));
        if (!shadowOf(service).isStoppedBySelf()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = intent.getComponent();
            info.started = true;
            running.add(info);
        }
        shadowOf(manager).setServices(running);
        return service;
    }

    // --- the child's phone through its own screens ---

    /**
     * A new child's phone: the tour, "Get started", the kid-device card; returns the QR screen
     * (ShowQRActivity), which polls for its credentials from then on.
     */
    public static Activity openQrScreen() {
        Activity splash = Device.launch();
        splash.findViewById(R.id.btnContinue).performClick();
        Activity crossroads = Device.follow(splash);
        crossroads.findViewById(R.id.crcard2).performClick();
        return Device.await(crossroads);
    }

    /** Reads the QR code a screen shows (its main image), as the parent's camera would. */
    public static String readQr(Activity screen) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgMain)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints).getText();
    }

    /**
     * Registers this app as a child's phone through its screens, with a parent on a second phone
     * scanning its QR code; returns the screen it lands on once it has its credentials.
     */
    public static Activity registerThroughScreens(String parentEmail) throws Exception {
        return registerThroughScreens(parentGrant(parentEmail));
    }

    /** As above, for a parent whose grant (parentGrant) the caller holds. */
    public static Activity registerThroughScreens(JSONObject parent) throws Exception {
        Activity qr = openQrScreen();
        JSONObject code = new JSONObject(readQr(qr));
        authorize(parent.getString("token"), code.getString("a"), code.getString("d"));
        return awaitScreen(qr, VPNExplanationActivity.class, 10_000);
    }

    /**
     * On the activation screen: taps Activate and, as the user would, accepts the system's VPN
     * consent dialog; returns the screen the app goes on to.
     */
    public static Activity activateVpn(Activity activate) {
        activate.findViewById(R.id.btnAdminObContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent consent = shadowOf(Device.application()).getNextStartedActivity();
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activate).receiveResult(consent, Activity.RESULT_OK, null);
        return Device.follow(activate);
    }

    /**
     * From a screen of the child's onboarding, goes on through its screens until one of the given
     * type, as the user would: activates the VPN, allows each permission request, skips the battery
     * exemption and confirms its warning.
     */
    public static Activity onboard(Activity screen, Class<? extends Activity> target) {
        for (int i = 0; i < 8 && !target.isInstance(screen); i++) {
            if (screen instanceof ActivateAdminActivity) {
                screen = activateVpn(screen);
                continue;
            }
            if (screen instanceof BatteryWLActivity) {
                screen.findViewById(R.id.btnContinueBottom).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                screen = awaitScreen(screen, 3000);
                continue;
            }
            View next = screen.findViewById(R.id.btnContinue);
            if (next == null) {
                next = screen.findViewById(R.id.btnAdminObContinue);
            }
            next.performClick();
            allowPermissions(screen);
            screen = awaitScreen(screen, 3000);
        }
        return screen;
    }

    /**
     * Answers each permission request the screen makes, one after another, as the system's dialog
     * and the user tapping Allow would: grants what the request names, and the answer goes back to
     * the screen by the system's own path. As Android 11 and later do, a request for background
     * location from an app that does not hold location while in use is refused without asking.
     */
    public static void allowPermissions(Activity screen) {
        Intent request;
        while ((request = shadowOf(Device.application()).peekNextStartedActivity()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            shadowOf(Device.application()).getNextStartedActivity();
            String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            boolean refused = Arrays.asList(asked).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && screen.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && screen.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            int[] results = new int[asked.length];
            Arrays.fill(results, !refused ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (!refused) {
                shadowOf(Device.application()).grantPermissions(asked);
            }
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // --- a parent's phone as a second device, over HTTPS ---

    /** Signs a parent up on that phone's own sign-in SDK and takes its admin token from the auth host. */
    public static String parentPhone(String email) throws Exception {
        return parentGrant(email).getString("token");
    }

    /** As parentPhone, returning the whole grant (its "token" and "circleid"). */
    public static JSONObject parentGrant(String email) throws Exception {
        AWSCognitoAuthPlugin auth = new AWSCognitoAuthPlugin();
        auth.signUp(email, PASSWORD, AuthSignUpOptions.builder().build());
        auth.signIn(email, PASSWORD);
        String jwt = auth.fetchAuthSession().getUserPoolTokens().getValue().getIdToken();
        return call(AUTH_PORT, "/api/v2/grant/admin", new JSONObject().put("jwt", jwt).toString(), null);
    }

    /** The parent's phone asks where a child's device is, as its map screen does. */
    public static void requestLocation(String adminToken, String circleId, String childDeviceId, String parentDeviceId)
            throws Exception {
        call(LOCATION_PORT, "/api/v1.0/locatechild?circleid=" + circleId + "&parent_deviceid=" + parentDeviceId
                + "&child_deviceid=" + childDeviceId, null, adminToken);
    }

    /** The parent's phone authorizes a child's phone by the app id (or code) and device id it read. */
    public static JSONObject authorize(String adminToken, String appId, String deviceId) throws Exception {
        return call(VC_PORT, "/api/AUTHORIZE/godevice?appid=" + appId + "&deviceid=" + deviceId, null, adminToken);
    }

    /** The parent's phone registers for pushes, as the app's push registration does (the token Base64 encoded). */
    public static void registerParentPush(String adminToken, String circleId, String deviceId, String pushToken)
            throws Exception {
        String encoded = java.util.Base64.getUrlEncoder().encodeToString(pushToken.getBytes("UTF-8"));
        call(PUSH_PORT, "/register?app=circlehome&circleid=" + circleId + "&deviceid=" + deviceId
                + "&token=" + URLEncoder.encode(encoded, "UTF-8"), null, adminToken);
    }

    // --- a second child's phone, over HTTPS ---

    /** Registers a second phone by its install id; returns the device id the host gave it. */
    public static String registerPhone(String appId) throws Exception {
        return get(AUTH_PORT, "/api/v2/godevice/virtual?appid=" + appId).getString("deviceid");
    }

    /** The pairing code the second phone shows. */
    public static String pairingCode(String appId) throws Exception {
        return get(AUTH_PORT, "/api/v2/godevice/code?appid=" + appId).getString("code");
    }

    /** The text of the QR code the phone shows, in the app's own format (DeviceHelper.createQrCode). */
    public static String qrText(String appId, String deviceId, String name) {
        return String.format("{\"a\":\"%s\",\"d\":\"%s\",\"dn\":\"%s\"}", appId, deviceId, name);
    }

    /** Once authorized: takes the phone's go token and registers it under its name at the gomi host. */
    public static String finishRegistration(String appId, String name) throws Exception {
        String goToken = get(AUTH_PORT, "/api/v2/godevice/creds?appid=" + appId).getString("gotoken");
        get(GOMI_PORT, "/api/v0.1/c/register?name=" + URLEncoder.encode(name, "UTF-8")
                + "&ssid=home&cuuid=&gotoken=" + URLEncoder.encode(goToken, "UTF-8"));
        return goToken;
    }

    /** The second phone answers a location request for the parent device that asked. */
    public static void answerLocation(String goToken, String parentDeviceId, double lat, double lng, long time)
            throws Exception {
        get(GOMI_PORT, "/api/v0.1/c/location?parent_deviceid=" + URLEncoder.encode(parentDeviceId, "UTF-8")
                + "&lat=" + lat + "&lng=" + lng + "&time=" + time + "&gotoken=" + URLEncoder.encode(goToken, "UTF-8"));
    }

    /**
     * A second child's phone registers and shows its pairing code; the parent signed in to this app
     * types it on the add-by-code screen. Returns the phone's go token once it has registered under
     * its name.
     */
    public static String addPhoneByCode(String appId, String name) throws Exception {
        registerPhone(appId);
        Activity entry = Device.start(new Intent(Device.application(), AddDevicesCodeActivity.class));
        Parent.type(entry, R.id.etGoCode, pairingCode(appId));
        awaitScreen(entry, PromptDeviceSetupActivity.class, 8000);
        return finishRegistration(appId, name);
    }

    private static JSONObject get(int port, String path) throws Exception {
        return call(port, path, null, null);
    }

    private static JSONObject call(int port, String path, String jsonBody, String bearer) throws Exception {
        // The platform trusts the stand-in's certificate (StandInHost), as for the app's clients.
        OkHttpClient client = new OkHttpClient();
        Request.Builder request = new Request.Builder().url("https://127.0.0.1:" + port + path);
        if (jsonBody != null) {
            request.post(RequestBody.create(jsonBody, MediaType.get("application/json")));
        }
        if (bearer != null) {
            request.header("Authorization", "Bearer " + bearer);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
