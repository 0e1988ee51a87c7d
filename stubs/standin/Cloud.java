// Stands in for the app's cloud hosts, on the config.json loopback ports (and 443): register
// (/api/v1.0/host), auth (admin grant from the sign-in stand-in's ID token, token refresh, kid-device
// "godevice" calls), VC (/api/QUERY|ADD|UPDATE|DELETE|AUTHORIZE|POWER|SCAN, /api/v2 profiles, categories,
// bedtimes, focus times, badges, /api/LOGS usage and history), account (subscribe, delete), gomi
// (kid-device register, check-in, settings, location answer), push (/register), location (locatechild), appinfo
// (forced-update versions: the minimum the setting circle.appinfo.minimum holds), aura (partner
// sign-in and refresh for the partner account the setting circle.aura.account holds as
// alias:password), mycircle (kid dashboard page), the notification types an account can choose
// (notifications.json beside this file) and, through PlatformBuilder, the platform_builder and
// history_buff paths. It sends the pushes a location request, its answer and a new device cause to
// an outbox the host delivers from. Not the real service: it keeps in memory only what the app writes in this
// run, starting from no account (each new one with its home and unmanaged profiles); no purchase or
// premium state is granted but by a test's own call (StandIn.markPaidForTest), and nothing leaves
// this machine. The filter catalogue is the data file catalogue.json beside this file; usage and
// history are built from the visits that a test or the host records through StandIn.recordVisit,
// in the part of a filtering device.
package standin;

import com.amplifyframework.auth.AuthException;
import com.amplifyframework.core.Amplify;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Cloud {
    /** One parent account, made empty at its owner's first admin grant. */
    private static final class Account {
        final String sub;
        final String email;
        final String accountId;
        final String circleId;
        /** The "local-secret" claim of the admin token; the account's hardware takes it as its local token. */
        final String localSecret;
        final JSONArray users = new JSONArray();
        final JSONArray devices = new JSONArray();
        final JSONArray hardware = new JSONArray();
        /** Empty: no subscription is granted here but by a test's own call (StandIn.markPaidForTest). */
        final JSONArray subs = new JSONArray();
        final JSONArray subscribeRequests = new JSONArray();
        final JSONObject overall = new JSONObject();
        final Map<String, JSONArray> bedtimes = new HashMap<>();
        final Map<String, JSONArray> focustimes = new HashMap<>();
        final Map<String, String> photos = new HashMap<>();
        /** What the account's filtering device saw, oldest first (see recordVisit). */
        final List<JSONObject> visits = new ArrayList<>();
        int nextPid = 0;
        int nextId = 1;
        long statusUpdatedAt = System.currentTimeMillis();
        /** Set only by a test's own call (StandIn.markPaidForTest); nothing in the HTTP API sets it. */
        boolean paid;
        String displayName = "";

        Account(String sub, String email) throws JSONException {
            this.sub = sub;
            this.email = email;
            this.accountId = token(8);
            this.circleId = token(8);
            this.localSecret = token(16);
            overall.put("circleName", "").put("mode", "Filter").put("enabled", "true").put("locked", "false")
                    .put("debugEnabled", "false").put("timezone", "").put("locale", "")
                    .put("coppaAgreement", "").put("activeNotifications", new JSONArray())
                    .put("defaultAssignedProfile", "");
        }
    }

    /** A new account holds the home profile (pid 0) and the unmanaged profile (pid 1), as the app expects. */
    private Account newAccount(String sub, String email) throws JSONException {
        Account a = new Account(sub, email);
        Map<String, String> home = new HashMap<>();
        home.put("name", "Home");
        addUser(a, home);
        Map<String, String> unmanaged = new HashMap<>();
        unmanaged.put("name", "Unmanaged");
        unmanaged.put("ageCategory", "None");
        addUser(a, unmanaged);
        return a;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The version of the platforms catalogue served here (empty, so it never changes). */
    private static final String PLATFORMS_DB_VERSION = "1";
    private static final Pattern V2_ITEM = Pattern.compile("/api/v2/profiles/(\\d+)/(bedtimes|focustimes)(?:/(\\d+))?");

    private final Map<String, Account> bySub = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byRefresh = new HashMap<>();
    /**
     * Kid devices: app id -> the device id it registered under (12 hex digits, listed as a MAC-shaped
     * uid), the pairing code it asked for, its account once authorized, its token.
     */
    private final Map<String, String> virtualIds = new HashMap<>();
    private final Map<String, String> pairingCodes = new HashMap<>();
    private final Map<String, Account> goAccounts = new HashMap<>();
    private final Map<String, String> goTokens = new HashMap<>();
    private final Map<String, String> goDeviceUids = new HashMap<>();
    private final Map<String, String> goRefresh = new HashMap<>();
    private final Set<String> gomiRegistered = new HashSet<>();
    /** Kid devices: app id -> when it last checked in (or was authorized), as the service writes it. */
    private final Map<String, String> lastCheckIns = new HashMap<>();
    private final List<JSONObject> pushRegistrations = new ArrayList<>();
    /** Partner ("aura") tokens -> the partner alias they were issued for. */
    private final Map<String, String> auraAccess = new HashMap<>();
    private final Map<String, String> auraRefresh = new HashMap<>();
    /** Pushes sent, each with "to" (a push token or a kid device id) and its data. */
    private final List<Map<String, String>> outbox = new ArrayList<>();
    private final Hardware hardware;
    private final PlatformBuilder platformBuilder = new PlatformBuilder();
    /** The notification types an account can choose (id, name), from notifications.json beside this file. */
    private final JSONArray notificationTypes;

    Cloud(Hardware hardware) throws IOException, JSONException {
        this.hardware = hardware;
        notificationTypes = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs", "standin", "notifications.json")),
                StandardCharsets.UTF_8));
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = StandIn.query(ex);
        String body = "POST".equals(method) || "PUT".equals(method) ? StandIn.body(ex) : "";
        try {
            if (path.equals("/")) {
                // The kid dashboard page (mycircle; a WebView asks for html), else a plain "up" answer.
                if (accepts(ex, "text/html")) {
                    StandIn.replyTyped(ex, 200, "text/html", "<!DOCTYPE html><html><head><title>Dashboard</title>"
                            + "</head><body><h1>Dashboard</h1><p>This device is registered.</p></body></html>");
                } else {
                    StandIn.reply(ex, 200, ok().put("status", "ok").toString());
                }
                return;
            }
            if (path.equals("/firmware-hw.bin")) {
                // The download host's firmware image: a placeholder file beside this stand-in.
                byte[] image = Files.readAllBytes(Paths.get("stubs/standin/firmware-hw.bin"));
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, image.length);
                ex.getResponseBody().write(image);
                return;
            }
            if (path.equals("/platforms.zip")) {
                // The download host's platforms archive: none is held here, so nothing newer than
                // the phone's version (an empty body).
                StandIn.replyTyped(ex, 200, "application/zip", "");
                return;
            }
            if (path.equals("/api/v2/grant/admin")) {
                grantAdmin(ex, new JSONObject(body.isEmpty() ? "{}" : body));
                return;
            }
            if (path.equals("/api/v2/grant/refresh")) {
                Account a = byRefresh.get(bearer(ex));
                String goApp = goRefresh.get(bearer(ex));
                if (a != null) {
                    StandIn.reply(ex, 200, adminGrant(a).toString());
                } else if (goApp != null && goAccounts.containsKey(goApp)) {
                    StandIn.reply(ex, 200, issueGoTokens(goApp).toString());
                } else {
                    StandIn.reply(ex, 401, error("refresh token not valid"));
                }
                return;
            }
            if (path.startsWith("/api/v2/godevice/")) {
                godevice(ex, path.substring("/api/v2/godevice/".length()), q);
                return;
            }
            if (path.startsWith("/api/v0.1/c/")) {
                gomi(ex, path.substring("/api/v0.1/c/".length()), q);
                return;
            }
            if (path.equals("/register")) {
                // Push registration (app, circleid, cuuid, deviceid, platform, token, signature,
                // provider) is kept; pushes to that device id go to its token.
                pushRegistrations.add(new JSONObject(q));
                StandIn.reply(ex, 200, ok().toString());
                return;
            }
            if (path.startsWith("/v1/appversion/")) {
                // The minimum a publisher set (for every environment); none: no update is forced.
                String minimum = System.getProperty("circle.appinfo.minimum");
                StandIn.reply(ex, 200, (minimum == null ? ok() : ok().put("minimum", minimum)).toString());
                return;
            }
            if (path.equals("/api/v1/signin") || path.equals("/api/v1/refresh")) {
                aura(ex, path, new JSONObject(body.isEmpty() ? "{}" : body));
                return;
            }
            if (path.equals("/api/v1.0/account/subscribe") && auraAccess.containsKey(bearer(ex))) {
                // Activating a partner account: the stand-in cannot verify the partner's entitlement.
                StandIn.reply(ex, 400, error("ErrNotEntitled"));
                return;
            }
            // The account host takes the sign-in's ID token; the other hosts the admin token.
            Account a = path.startsWith("/api/v1.0/account/") ? byIdToken(bearer(ex)) : admin(ex, q);
            if (a == null) {
                StandIn.reply(ex, 401, error("unauthorized"));
                return;
            }
            if (path.equals("/api/v1.0/host")) {
                StandIn.reply(ex, 200, ok().put("host", "127.0.0.1").toString());
            } else if (path.startsWith("/api/v1.0/account/")) {
                account(ex, a, path.substring("/api/v1.0/account/".length()), method, body);
            } else if (path.equals("/api/v1.0/locatechild")) {
                // A "location_request" push to the account's kid device, naming the parent device.
                String child = null;
                for (Map.Entry<String, Account> go : goAccounts.entrySet()) {
                    String id = goDeviceUids.get(go.getKey());
                    if (go.getValue() == a && id != null && id.equalsIgnoreCase(q.get("child_deviceid"))) {
                        child = id;
                    }
                }
                if (child == null) {
                    StandIn.reply(ex, 200, new JSONObject().put("success", "false").put("error", "no such device").toString());
                    return;
                }
                push(child, "action", "location_request|" + q.get("parent_deviceid"));
                StandIn.reply(ex, 200, new JSONObject().put("success", "true").toString());
            } else if (path.startsWith("/api/v2/")) {
                v2(ex, a, path, method, body);
            } else if (path.startsWith("/api/LOGS/")) {
                logs(ex, a, path.substring("/api/LOGS/".length()), q);
            } else if (path.startsWith("/api/v1/")) {
                platformBuilder.handle(ex, a.accountId, path.substring("/api/v1/".length()), method, q, body);
            } else if (path.startsWith("/api/")) {
                JSONObject out = vc(a, path.substring("/api/".length()), q, body);
                StandIn.reply(ex, "fail".equals(out.optString("result")) ? 400 : 200, out.toString());
            } else {
                StandIn.reply(ex, 404, error("not found: " + path));
            }
        } catch (JSONException e) {
            StandIn.reply(ex, 400, error("bad request: " + e.getMessage()));
        }
    }

    // --- auth ---

    /** The ID token's payload, as the sign-in stand-in makes it (its HMAC key stays in that stand-in). */
    private void grantAdmin(HttpExchange ex, JSONObject request) throws IOException, JSONException {
        if (auraAccess.containsKey(request.optString("jwt"))) {
            // A partner account becomes an account here only by activation, which is never verified.
            StandIn.reply(ex, 200, new JSONObject().put("ok", "false")
                    .put("error", new JSONObject().put("message", "ErrAccountNotFound")).toString());
            return;
        }
        JSONObject claims = jwtClaims(request.optString("jwt"));
        long now = System.currentTimeMillis() / 1000;
        if (claims == null || !"id".equals(claims.optString("token_use")) || claims.optLong("exp") <= now
                || claims.optString("sub").isEmpty()) {
            StandIn.reply(ex, 200, new JSONObject().put("ok", "false")
                    .put("error", new JSONObject().put("message", "Not authorized")).toString());
            return;
        }
        Account a = bySub.get(claims.optString("sub"));
        if (a == null) {
            a = newAccount(claims.optString("sub"), claims.optString("email"));
            bySub.put(a.sub, a);
        }
        a.displayName = claims.optString("name", "");
        StandIn.reply(ex, 200, adminGrant(a).toString());
    }

    /** A grant or refresh answer: new tokens with the circle, the account's status and its data. */
    private JSONObject adminGrant(Account a) throws JSONException {
        JSONObject out = issueTokens(a).put("ok", "true").put("circleid", a.circleId).put("status", status(a));
        return out.put("account-data", new JSONObject().put("account-id", a.accountId).put("email", a.email)
                .put("display-name", a.displayName).put("bundled", false).put("subs", a.subs));
    }

    /** Signs the admin tokens of this run (HMAC-SHA256); only the stand-in checks them, by lookup. */
    private static final byte[] ADMIN_KEY = token(32).getBytes(StandardCharsets.UTF_8);

    /** The admin token is a JWT with the claims the app reads (exp, type, circleid, local-secret). */
    private JSONObject issueTokens(Account a) throws JSONException {
        JSONObject claims = new JSONObject().put("type", "admin").put("circleid", a.circleId)
                .put("local-secret", a.localSecret).put("exp", System.currentTimeMillis() / 1000 + 3600)
                .put("jti", token(8));
        String token = jwt(claims);
        String refresh = token(24);
        byToken.put(token, a);
        byRefresh.put(refresh, a);
        return ok().put("token", token).put("access-token", token).put("refresh-token", refresh);
    }

    /** The service's verdict on the account: it verifies no receipt, so "active" only for a test's paid account. */
    private static String status(Account a) {
        return a.paid ? "active" : "limited";
    }

    /**
     * Test-only: gives the signed-up account of this e-mail a paid status and that many active
     * store subscriptions (see StandIn.markPaidForTest).
     */
    synchronized void markPaidForTest(String email, int subscriptions) {
        for (Account a : bySub.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                a.paid = true;
                a.statusUpdatedAt = System.currentTimeMillis();
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar expires = Calendar.getInstance();
                expires.add(Calendar.YEAR, 1);
                try {
                    for (int i = 0; i < subscriptions; i++) {
                        a.subs.put(new JSONObject().put("store", "playstore").put("auto-renew-enabled", true)
                                .put("expires-date", iso.format(expires.getTime())).put("is-in-intro-offer-period", false)
                                .put("is-trial-period", false).put("original-purchase-date", iso.format(new Date()))
                                .put("product-identifier", "annual").put("term-key", "annual"));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new IllegalStateException("no account for " + email);
    }

    /** Test-only: every admin token issued so far stops working, as when it expires (see StandIn.expireAdminTokensForTest). */
    synchronized void expireAdminTokensForTest() {
        byToken.clear();
    }

    private Account byIdToken(String jwt) {
        JSONObject claims = jwtClaims(jwt);
        boolean live = claims != null && "id".equals(claims.optString("token_use"))
                && claims.optLong("exp") > System.currentTimeMillis() / 1000;
        return live ? bySub.get(claims.optString("sub")) : null;
    }

    private Account admin(HttpExchange ex, Map<String, String> q) {
        Account a = byToken.get(bearer(ex));
        return a != null ? a : byToken.get(q.get("token"));
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return null;
        }
        return header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header.trim();
    }

    private static String jwt(JSONObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String input = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ADMIN_KEY, "HmacSHA256"));
            return input + "." + b64.encodeToString(mac.doFinal(input.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject jwtClaims(String jwt) {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    /** The partner's sign-in (alias and password) and refresh; errors carry the partner's code. */
    private void aura(HttpExchange ex, String path, JSONObject request) throws IOException, JSONException {
        String alias;
        if (path.endsWith("/signin")) {
            String[] account = System.getProperty("circle.aura.account", "").split(":", 2);
            boolean known = account.length == 2 && account[0].equalsIgnoreCase(request.optString("alias"))
                    && account[1].equals(request.optString("password"));
            alias = known ? account[0] : null;
        } else {
            alias = auraRefresh.remove(request.optString("refresh_token"));
        }
        if (alias == null) {
            StandIn.reply(ex, 401, new JSONObject().put("error", "InvalidCredentials").toString());
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = new JSONObject().put("sub", "aura-" + alias).put("email", alias).put("iat", now)
                .put("exp", now + 3600);
        String access = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8))
                + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8))
                + "." + token(16);
        String refresh = token(24);
        auraAccess.put(access, alias);
        auraRefresh.put(refresh, alias);
        StandIn.reply(ex, 200, new JSONObject().put("access_token", access).put("refresh_token", refresh).toString());
    }

    // --- kid devices (auth host "godevice", gomi) ---

    private void godevice(HttpExchange ex, String what, Map<String, String> q) throws IOException, JSONException {
        String appId = q.get("appid");
        if (appId == null || appId.isEmpty()) {
            StandIn.reply(ex, 400, error("missing appid"));
            return;
        }
        switch (what) {
            case "code":
                String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
                pairingCodes.put(appId, code);
                StandIn.reply(ex, 200, ok().put("code", code).toString());
                return;
            case "virtual":
                // A phone registers itself by its install id; a parent authorizes it later.
                String id = virtualIds.computeIfAbsent(appId, k -> hex(6));
                StandIn.reply(ex, 200, ok().put("deviceid", id).toString());
                return;
            case "creds":
                Account owner = goAccounts.get(appId);
                if (owner == null) {
                    boolean known = virtualIds.containsKey(appId);
                    StandIn.reply(ex, 403, error(known ? "device not yet authorized" : "deviceid not found"));
                    return;
                }
                JSONObject info = new JSONObject().put("deviceId", goDeviceUids.get(appId)).put("deviceName", "")
                        .put("deviceManufacturer", "").put("host", "127.0.0.1");
                for (int i = 0; i < owner.users.length(); i++) {
                    JSONObject u = owner.users.getJSONObject(i);
                    if (find(u.getJSONArray("relatedDevices"), "uid", mac(goDeviceUids.get(appId))) != null) {
                        info.put("username", u.optString("name")).put("age", u.optString("ageCategory"));
                    }
                }
                StandIn.reply(ex, 200, issueGoTokens(appId).put("circleid", owner.circleId).put("host", "127.0.0.1")
                        .put("info", info).toString());
                return;
            default:
                StandIn.reply(ex, 404, error("not found"));
        }
    }

    /** A kid device's go token (also its vctoken) and refresh token; the old ones stop working. */
    private JSONObject issueGoTokens(String appId) throws JSONException {
        String goToken = token(24);
        String refresh = token(24);
        goTokens.put(appId, goToken);
        goRefresh.values().remove(appId);
        goRefresh.put(refresh, appId);
        return ok().put("gotoken", goToken).put("access-token", goToken).put("vctoken", goToken)
                .put("refresh-token", refresh);
    }

    private String goApp(String goToken) {
        for (Map.Entry<String, String> e : goTokens.entrySet()) {
            if (e.getValue().equals(goToken)) {
                return e.getKey();
            }
        }
        return null;
    }

    private void addGoDevice(Account a, String appId, String deviceId) throws JSONException {
        goAccounts.put(appId, a);
        goDeviceUids.put(appId, deviceId);
        String uid = mac(deviceId);
        lastCheckIns.put(appId, checkInTime());
        if (find(a.devices, "uid", uid) == null) {
            a.devices.put(new JSONObject().put("uid", uid).put("ip", "").put("hostname", "").put("displayName", "")
                    .put("manufacturer", "").put("mode", "Filter").put("isGo", "true").put("alias", "")
                    .put("type", "").put("newlyAdded", true));
        }
    }

    private void gomi(HttpExchange ex, String what, Map<String, String> q) throws IOException, JSONException {
        // The kid app's AuthInterceptor adds its go token as the gotoken parameter.
        String device = goApp(q.getOrDefault("gotoken", ""));
        switch (what) {
            case "register":
                if (device == null) {
                    StandIn.reply(ex, 401, error("unauthorized"));
                    return;
                }
                gomiRegistered.add(device);
                // The phone's name, as it sends it here, names the device on the parent's side.
                Account registeredTo = goAccounts.get(device);
                JSONObject named = registeredTo == null ? null : find(registeredTo.devices, "uid", mac(goDeviceUids.get(device)));
                if (named != null && q.get("name") != null && named.optString("displayName").isEmpty()) {
                    named.put("displayName", q.get("name"));
                }
                lastCheckIns.put(device, checkInTime());
                StandIn.reply(ex, 200, ok().put("status", "registered").toString());
                return;
            case "checkin":
                boolean known = gomiRegistered.contains(device);
                if (known) {
                    lastCheckIns.put(device, checkInTime());
                }
                StandIn.reply(ex, 200, ok().put("status", known ? "registered" : "not registered").toString());
                return;
            case "devStatus":
                Account a = byToken.get(q.get("gotoken"));
                if (a == null) {
                    StandIn.reply(ex, 401, error("unauthorized"));
                    return;
                }
                // The kid devices this account authorized; "active" once one has checked in here.
                JSONArray devices = new JSONArray();
                int active = 0;
                for (Map.Entry<String, Account> go : goAccounts.entrySet()) {
                    if (go.getValue() != a) {
                        continue;
                    }
                    boolean checkedIn = gomiRegistered.contains(go.getKey());
                    active += checkedIn ? 1 : 0;
                    devices.put(new JSONObject().put("deviceid", goDeviceUids.get(go.getKey()))
                            .put("state", checkedIn ? "active" : "awol").put("circleid", a.circleId)
                            .put("last", lastCheckIns.get(go.getKey())));
                }
                StandIn.reply(ex, 200, ok().put("authStatus", "authorized").put("totalDeviceCount", devices.length())
                        .put("enabledDeviceCount", active).put("devices", devices).toString());
                return;
            case "location":
                // A kid device's answer, relayed to the parent device that asked as the push it reads.
                Account asked = device == null ? null : goAccounts.get(device);
                if (asked == null) {
                    StandIn.reply(ex, 401, error("unauthorized"));
                    return;
                }
                for (JSONObject reg : pushRegistrations) {
                    if (asked.circleId.equals(reg.optString("circleid"))
                            && reg.optString("deviceid").equals(q.get("parent_deviceid"))) {
                        push(deviceToken(reg), "action", "location_response|" + goDeviceUids.get(device)
                                + "|" + q.get("lat") + "|" + q.get("lng") + "|" + q.get("time"));
                    }
                }
                StandIn.reply(ex, 200, ok().toString());
                return;
            case "settings":
                // The filter engine's settings archive (settings.bin, customs.bin, userinfo.bin) is
                // a binary format the stand-in does not make.
                StandIn.reply(ex, 404, error("no settings archive"));
                return;
            default:
                // userchanged, devoptions, timezone, log: accepted, nothing to send back.
                StandIn.reply(ex, 200, ok().toString());
        }
    }

    // --- account host ---

    private void account(HttpExchange ex, Account a, String what, String method, String body)
            throws IOException, JSONException {
        if ("delete".equals(what)) {
            removeAccount(a);
            try {
                // The app's sign-in (its user pool) loses the account's user too.
                Amplify.authPlugin().adminDeleteUser(a.sub);
            } catch (AuthException e) {
                // Sign-in not configured in this run: it holds no user to remove.
            }
            StandIn.reply(ex, 200, ok().toString());
        } else if ("subscribe".equals(what) && "POST".equals(method)) {
            // A store receipt, coupon or recharge code is kept as the app sent it, but the
            // stand-in can verify none, so none becomes a subscription.
            a.subscribeRequests.put(new JSONObject(body.isEmpty() ? "{}" : body));
            StandIn.reply(ex, 400, error("The code could not be verified."));
        } else if ("subscribe".equals(what)) {
            StandIn.reply(ex, 200, ok().put("subs", a.subs).put("status", status(a))
                    .put("requests", a.subscribeRequests).toString());
        } else {
            StandIn.reply(ex, 404, error("not found"));
        }
    }

    private void removeAccount(Account a) {
        bySub.remove(a.sub);
        byToken.values().removeIf(x -> x == a);
        byRefresh.values().removeIf(x -> x == a);
        goAccounts.values().removeIf(x -> x == a);
    }

    // --- VC commands: /api/VERB/object/... ---

    private JSONObject vc(Account a, String command, Map<String, String> q, String body) throws JSONException {
        if (command.equals("UPDATE/users/user/photo")) {
            q = StandIn.parseForm(body);
        }
        String pid = q.get("user.pid");
        JSONObject user = pid == null ? null : find(a.users, "pid", pid);
        switch (command) {
            case "QUERY/all":
                return queryAll(a);
            case "QUERY/devices":
                hardwareList(a);
                return ok().put("devices", a.devices);
            case "QUERY/hardware":
                return ok().put("hardware", hardwareList(a));
            case "QUERY/overall":
                return ok().put("overall", a.overall);
            case "QUERY/categories":
                return ok().put("categories", flatCatalogue());
            case "QUERY/users/user/photo":
                return user == null ? fail("no such user") : ok().put("photo", a.photos.getOrDefault(pid, ""));
            case "ADD/users/user":
                return ok().put("newPid", addUser(a, q));
            case "DELETE/users/user":
                if (user == null) {
                    return fail("no such user");
                }
                remove(a.users, "pid", pid);
                a.bedtimes.remove(pid);
                a.focustimes.remove(pid);
                a.photos.remove(pid);
                return ok();
            case "UPDATE/users/user/photo":
                if (user == null) {
                    return fail("no such user");
                }
                a.photos.put(pid, q.getOrDefault("photo", ""));
                return ok();
            case "DELETE/users/user/platformSwitches/switch":
                if (user == null) {
                    return fail("no such user");
                }
                remove(user.getJSONArray("platformSwitches"), "platform", q.get("switch.platform"));
                return withUser(user);
            case "DELETE/users/user/customSwitches/switch":
                if (user == null) {
                    return fail("no such user");
                }
                remove(user.getJSONArray("customSwitches"), "site", q.get("switch.site"));
                return withUser(user);
            case "ADD/users/user/relatedDevices/relatedDevice":
                if (user == null) {
                    return fail("no such user");
                }
                for (int i = 0; i < a.users.length(); i++) {
                    remove(a.users.getJSONObject(i).getJSONArray("relatedDevices"), "uid", q.get("mac"));
                }
                user.getJSONArray("relatedDevices").put(new JSONObject().put("uid", q.get("mac")));
                return withUser(user);
            case "ADD/overall/activeNotifications/notification":
            case "DELETE/overall/activeNotifications/notification":
                // The ids come comma-joined; with clear=true they replace the whole choice.
                String[] ids = q.getOrDefault("id", "").isEmpty() ? new String[0] : q.get("id").split(",");
                for (String id : ids) {
                    if (find(notificationTypes, "id", id) == null) {
                        return fail("no such notification " + id);
                    }
                }
                JSONArray active = a.overall.getJSONArray("activeNotifications");
                if ("true".equals(q.get("clear"))) {
                    while (active.length() > 0) {
                        active.remove(0);
                    }
                }
                for (String id : ids) {
                    remove(active, "id", id);
                    if (command.startsWith("ADD")) {
                        active.put(new JSONObject().put("id", id));
                    }
                }
                return ok();
            case "AUTHORIZE/hardware":
                if (q.get("cuuid") == null || q.get("cuuid").isEmpty()) {
                    return fail("missing cuuid");
                }
                if (find(a.hardware, "cuuid", q.get("cuuid")) == null) {
                    a.hardware.put(new JSONObject().put("cuuid", q.get("cuuid")).put("isEnabled", "true")
                            .put("compatibleMode", "false"));
                }
                // Tokens the app hands the hardware in PROVISION; its local token is the account's local secret.
                return ok().put("access-token", token(24)).put("refresh-token", token(24)).put("localToken", a.localSecret);
            case "AUTHORIZE/godevice":
                // The app id from the kid's QR code, or the pairing code the kid was shown; only a
                // registered phone or a code issued here is known.
                String appId = q.get("appid");
                for (Map.Entry<String, String> code : pairingCodes.entrySet()) {
                    if (code.getValue().equalsIgnoreCase(appId)) {
                        appId = code.getKey();
                    }
                }
                if (appId == null || appId.isEmpty()) {
                    return fail("missing appid");
                }
                if (!virtualIds.containsKey(appId)) {
                    return fail("unknown device or code");
                }
                // A device id sent (from the QR code) must be the one the phone registered under.
                String deviceId = virtualIds.get(appId);
                String sentId = q.getOrDefault("deviceid", "").replace(":", "");
                if (!sentId.isEmpty() && !sentId.equalsIgnoreCase(deviceId)) {
                    return fail("device id does not match");
                }
                addGoDevice(a, appId, deviceId);
                for (JSONObject reg : pushRegistrations) {
                    if (a.circleId.equals(reg.optString("circleid"))) {
                        push(deviceToken(reg), "devices", mac(deviceId) + "|newdevice");
                    }
                }
                return ok().put("deviceid", deviceId);
            case "DELETE/hardware/hardware":
                remove(a.hardware, "cuuid", q.get("hardware.cuuid"));
                return ok();
            case "DELETE/devices/device":
                remove(a.devices, "uid", q.get("device.uid"));
                String removedUid = q.get("device.uid");
                goDeviceUids.values().removeIf(id -> mac(id).equalsIgnoreCase(removedUid));
                return ok();
            case "DELETE/account":
                removeAccount(a);
                return ok();
            case "POWER/reboot":
                return find(a.hardware, "cuuid", q.get("cuuid")) == null ? fail("no such hardware") : ok();
            case "SCAN":
                // The signal the account's online hardware reports for the Wi-Fi network it is on.
                JSONArray scan = new JSONArray();
                JSONArray units = hardwareList(a);
                for (int i = 0; i < units.length(); i++) {
                    JSONObject network = units.getJSONObject(i).optJSONObject("network");
                    JSONObject stats = units.getJSONObject(i).optJSONObject("stats");
                    if (network != null && network.has("wifi") && stats != null) {
                        scan.put(new JSONObject().put("ssid", network.getJSONObject("wifi").getString("ssid"))
                                .put("signal", stats.getJSONObject("wifi").getString("rssi")));
                    }
                }
                return ok().put("scan", scan);
            case "QUERY/hardware/hardware/isOnline":
                JSONObject hw = find(hardwareList(a), "cuuid", q.get("hardware.cuuid"));
                return hw == null ? fail("no such hardware") : ok().put("isOnline", hw.optString("isOnline"));
            default:
                break;
        }
        Matcher m = Pattern.compile("UPDATE/(users/user|devices/device|overall|hardware/hardware)/(.+)").matcher(command);
        if (m.matches()) {
            JSONObject target;
            switch (m.group(1)) {
                case "users/user": target = user; break;
                case "devices/device": target = find(a.devices, "uid", q.get("device.uid")); break;
                case "hardware/hardware": target = find(a.hardware, "cuuid", q.get("hardware.cuuid")); break;
                default: target = a.overall;
            }
            if (target == null) {
                return fail("UPDATE failed: no such object");
            }
            String[] field = m.group(2).split("/");
            JSONObject owner = target;
            for (int i = 0; i < field.length - 1; i++) {
                owner = owner.optJSONObject(field[i]) != null ? owner.getJSONObject(field[i]) : putNew(owner, field[i]);
            }
            owner.put(field[field.length - 1], q.getOrDefault("value", ""));
            // A user's or a hardware's update answers with the object as it now stands (the app reads back compatibleMode).
            return target == user || m.group(1).equals("hardware/hardware") ? withUser(target) : ok();
        }
        m = Pattern.compile("ADD/users/user/(platformSwitches/switch|categorySwitches/switch|customSwitches/switch"
                + "|flexOffTimes/offTime|timeLimits/limit|extensions/limits/extension|extensions/offTimes/extension)").matcher(command);
        if (m.matches()) {
            if (user == null) {
                return fail("ADD failed: no such user");
            }
            addToList(a, user, m.group(1), q);
            return withUser(user);
        }
        return fail("unknown command " + command);
    }

    private String addUser(Account a, Map<String, String> q) throws JSONException {
        String pid = String.valueOf(a.nextPid++);
        JSONObject toggles = new JSONObject().put("defaultPlatforms", q.getOrDefault("toggles.defaultPlatforms", "Off"))
                .put("offTimes", "Off").put("safeSearch", "Off").put("timeLimits", "Off");
        a.users.put(new JSONObject().put("pid", pid).put("name", q.getOrDefault("name", ""))
                .put("ageCategory", q.getOrDefault("ageCategory", "")).put("mode", q.getOrDefault("mode", "Filter"))
                .put("role", "").put("weekend", "").put("toggles", toggles)
                .put("categorySwitches", new JSONArray()).put("customSwitches", new JSONArray())
                .put("platformSwitches", new JSONArray()).put("relatedDevices", new JSONArray())
                .put("timeLimits", new JSONArray()).put("flexOffTimes", new JSONArray())
                .put("extensions", new JSONObject().put("limits", new JSONArray()).put("offTimes", new JSONArray())));
        // A new profile has its two bed times, off: the weeknight one on every night, the weekend one on none.
        JSONArray week = new JSONArray();
        for (String day : new String[] {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}) {
            week.put(day);
        }
        a.bedtimes.put(pid, new JSONArray()
                .put(bedtime(a, pid, "bedtime_weekday", week))
                .put(bedtime(a, pid, "bedtime_weekend", new JSONArray())));
        return pid;
    }

    private static JSONObject bedtime(Account a, String pid, String name, JSONArray days) throws JSONException {
        return new JSONObject().put("id", a.nextId++).put("pid", Integer.parseInt(pid)).put("name", name)
                .put("start", "21:00").put("end", "07:00").put("days", days).put("state", "disabled");
    }

    /**
     * The app sends each list as comma-joined parallel values (category=a,b&state=On,Off); with
     * clear=true they replace the whole list, otherwise they replace entries of the same key (a time
     * limit's key is its category and days).
     */
    private void addToList(Account a, JSONObject user, String what, Map<String, String> q) throws JSONException {
        Map<String, String> fields = new LinkedHashMap<>(q);
        for (String drop : new String[] {"user.pid", "clear", "token"}) {
            fields.remove(drop);
        }
        JSONArray list;
        String key;
        switch (what) {
            case "platformSwitches/switch": list = user.getJSONArray("platformSwitches"); key = "platform"; break;
            case "categorySwitches/switch": list = user.getJSONArray("categorySwitches"); key = "category"; break;
            case "customSwitches/switch": list = user.getJSONArray("customSwitches"); key = "site"; break;
            case "flexOffTimes/offTime":
                list = user.getJSONArray("flexOffTimes"); key = "id";
                if (fields.containsKey("toggle")) {
                    user.getJSONObject("toggles").put("offTimes", fields.remove("toggle"));
                }
                break;
            case "timeLimits/limit":
                list = user.getJSONArray("timeLimits"); key = "category";
                if (fields.containsKey("toggle")) {
                    user.getJSONObject("toggles").put("timeLimits", fields.remove("toggle"));
                }
                if (fields.containsKey("weekend")) {
                    user.put("weekend", fields.remove("weekend"));
                }
                if (fields.containsKey("limit")) {
                    fields.put("minutes", fields.remove("limit"));
                }
                break;
            case "extensions/limits/extension": list = user.getJSONObject("extensions").getJSONArray("limits"); key = "id"; break;
            default: list = user.getJSONObject("extensions").getJSONArray("offTimes"); key = "id"; break;
        }
        // Off times, limits and extensions carry ids; switches are keyed by what they switch.
        boolean withId = !what.endsWith("Switches/switch");
        if ("true".equals(q.get("clear"))) {
            while (list.length() > 0) {
                list.remove(0);
            }
        }
        Map<String, String[]> columns = new LinkedHashMap<>();
        int rows = 0;
        for (Map.Entry<String, String> e : fields.entrySet()) {
            String[] values = e.getValue().isEmpty() ? new String[0] : e.getValue().split(",", -1);
            columns.put(e.getKey(), values);
            rows = Math.max(rows, values.length);
        }
        for (int i = 0; i < rows; i++) {
            JSONObject item = new JSONObject();
            for (Map.Entry<String, String[]> c : columns.entrySet()) {
                item.put(c.getKey(), i < c.getValue().length ? c.getValue()[i] : "");
            }
            if (withId && item.optString("id").isEmpty()) {
                item.put("id", String.valueOf(a.nextId++));
            }
            if (item.has(key)) {
                // A time limit is one per category and days ("weekdays", "weekend"); the others one per key.
                remove(list, key, item.getString(key), what.equals("timeLimits/limit") ? item.optString("days") : null);
            }
            list.put(item);
        }
    }

    private JSONObject queryAll(Account a) throws JSONException {
        JSONArray hardware = hardwareList(a); // devices new on its network join before the users are listed
        return ok().put("circleUUID", a.hardware.length() > 0 ? a.hardware.getJSONObject(0).optString("cuuid") : "")
                .put("overall", a.overall).put("users", usersWithBedtimes(a)).put("devices", a.devices).put("hardware", hardware)
                .put("categories", flatCatalogue()).put("notifications", notificationTypes)
                .put("version", new JSONObject().put("platforms", PLATFORMS_DB_VERSION))
                .put("account", new JSONObject().put("status", status(a)).put("updatedAt", String.valueOf(a.statusUpdatedAt)));
    }

    /**
     * The users as QUERY/all lists them: each user's off times include its two bed times, typed by
     * name, and its focus times (type "offtime"), their days as day indexes (Sunday 0), marked "N"
     * while off.
     */
    private static JSONArray usersWithBedtimes(Account a) throws JSONException {
        List<String> week = Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");
        JSONArray out = new JSONArray(a.users.toString());
        for (int i = 0; i < out.length(); i++) {
            JSONObject user = out.getJSONObject(i);
            JSONArray beds = a.bedtimes.getOrDefault(user.getString("pid"), new JSONArray());
            for (int j = 0; j < beds.length(); j++) {
                JSONObject bed = beds.getJSONObject(j);
                StringBuilder days = new StringBuilder("enabled".equals(bed.optString("state")) ? "" : "N");
                for (int k = 0; k < bed.getJSONArray("days").length(); k++) {
                    days.append(week.indexOf(bed.getJSONArray("days").getString(k)));
                }
                user.getJSONArray("flexOffTimes").put(new JSONObject().put("id", String.valueOf(bed.get("id")))
                        .put("name", bed.getString("name")).put("type", bed.getString("name"))
                        .put("start", bed.getString("start")).put("end", bed.getString("end")).put("days", days.toString()));
            }
            JSONArray focus = a.focustimes.getOrDefault(user.getString("pid"), new JSONArray());
            for (int j = 0; j < focus.length(); j++) {
                JSONObject time = focus.getJSONObject(j);
                StringBuilder days = new StringBuilder(time.optBoolean("enabled") ? "" : "N");
                for (int k = 0; k < time.getJSONArray("days").length(); k++) {
                    days.append(week.indexOf(time.getJSONArray("days").getString(k)));
                }
                user.getJSONArray("flexOffTimes").put(new JSONObject().put("id", String.valueOf(time.get("id")))
                        .put("name", time.getString("name")).put("type", "offtime")
                        .put("start", time.getString("start")).put("end", time.getString("end")).put("days", days.toString()));
            }
        }
        return out;
    }

    /**
     * The account's authorized hardware; the stand-in hardware is online for the account it was
     * provisioned for, and then reports its firmware and Wi-Fi.
     */
    private JSONArray hardwareList(Account a) throws JSONException {
        JSONObject report = hardware.report();
        // Devices on the network of the account's hardware join the account as new devices, owned by
        // the default assigned profile when one is set.
        JSONObject seen = a.circleId.equals(report.optString("circleid")) ? report.getJSONObject("devices") : new JSONObject();
        for (java.util.Iterator<String> it = seen.keys(); it.hasNext(); ) {
            String mac = it.next();
            if (find(a.devices, "uid", mac) == null) {
                join(a, mac, seen.getString(mac));
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.hardware.length(); i++) {
            JSONObject hw = new JSONObject(a.hardware.getJSONObject(i).toString());
            boolean online = report.getString("cuuid").equalsIgnoreCase(hw.optString("cuuid"))
                    && a.circleId.equals(report.optString("circleid")) && report.getBoolean("online");
            hw.put("isOnline", online ? "true" : "false");
            if (online) {
                hw.put("version", new JSONObject().put("firmware", report.getString("firmware")))
                        .put("network", report.getJSONObject("network"));
                if (report.has("stats")) {
                    hw.put("stats", report.getJSONObject("stats"));
                }
            }
            out.put(hw);
        }
        return out;
    }

    // --- /api/v2 ---

    private void v2(HttpExchange ex, Account a, String path, String method, String body) throws IOException, JSONException {
        switch (path) {
            case "/api/v2/profiles/bedtimes":
            case "/api/v2/profiles/focustimes":
                boolean bed = path.endsWith("bedtimes");
                JSONArray all = new JSONArray();
                for (int i = 0; i < a.users.length(); i++) {
                    String pid = a.users.getJSONObject(i).getString("pid");
                    JSONArray items = (bed ? a.bedtimes : a.focustimes).getOrDefault(pid, new JSONArray());
                    all.put(new JSONObject().put("pid", Integer.parseInt(pid)).put(bed ? "bedtimes" : "focustimes", items));
                }
                StandIn.reply(ex, 200, all.toString());
                return;
            case "/api/v2/profiles/badges":
                JSONArray badges = new JSONArray();
                for (int i = 0; i < a.users.length(); i++) {
                    JSONObject u = a.users.getJSONObject(i);
                    JSONArray list = new JSONArray();
                    if ("Pause".equalsIgnoreCase(u.optString("mode"))) {
                        list.put("pause");
                    }
                    badges.put(new JSONObject().put("pid", Integer.parseInt(u.getString("pid"))).put("badges", list));
                }
                StandIn.reply(ex, 200, badges.toString());
                return;
            case "/api/v2/categories":
                StandIn.reply(ex, 200, catalogue().toString());
                return;
            case "/api/v2/focustimes/defaults":
                // What a focus time allows unless the parent changes it: the catalogue's categories marked so.
                JSONArray allowed = new JSONArray();
                for (int i = 0; i < catalogue().length(); i++) {
                    if ("allowed".equals(catalogue().getJSONObject(i).optString("focusTime"))) {
                        allowed.put(catalogue().getJSONObject(i).getInt("id"));
                    }
                }
                StandIn.reply(ex, 200, new JSONObject().put("allowed", allowed).put("blocked", new JSONArray())
                        .put("allowedURLs", new JSONArray()).put("blockedURLs", new JSONArray()).toString());
                return;
            default:
                break;
        }
        Matcher m = V2_ITEM.matcher(path);
        if (!m.matches() || find(a.users, "pid", m.group(1)) == null) {
            StandIn.reply(ex, 404, error("not found"));
            return;
        }
        Map<String, JSONArray> store = m.group(2).equals("bedtimes") ? a.bedtimes : a.focustimes;
        JSONArray items = store.computeIfAbsent(m.group(1), k -> new JSONArray());
        String id = m.group(3);
        if ("POST".equals(method) && id == null) {
            JSONObject item = new JSONObject(body).put("id", a.nextId++).put("pid", Integer.parseInt(m.group(1)));
            items.put(item);
            StandIn.reply(ex, 200, item.toString());
        } else if ("PUT".equals(method) && id != null && findInt(items, Integer.parseInt(id)) >= 0) {
            JSONObject item = new JSONObject(body).put("id", Integer.parseInt(id)).put("pid", Integer.parseInt(m.group(1)));
            items.put(findInt(items, Integer.parseInt(id)), item);
            StandIn.reply(ex, 200, item.toString());
        } else if ("DELETE".equals(method) && id != null && findInt(items, Integer.parseInt(id)) >= 0) {
            items.remove(findInt(items, Integer.parseInt(id)));
            StandIn.reply(ex, 200, ok().toString());
        } else {
            StandIn.reply(ex, 404, error("not found"));
        }
    }

    // --- the filter catalogue (catalogue.json beside this file) ---

    private static JSONArray catalogue;

    /** The categories, each with its apps and sites (platforms), in the v2 shape. */
    private static JSONArray catalogue() throws JSONException {
        if (catalogue == null) {
            try {
                String text = new String(java.nio.file.Files.readAllBytes(
                        java.nio.file.Paths.get("stubs", "standin", "catalogue.json")), StandardCharsets.UTF_8);
                catalogue = new JSONArray(text);
            } catch (IOException e) {
                throw new IllegalStateException("stubs/standin/catalogue.json not readable", e);
            }
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject c = catalogue.getJSONObject(i);
                c.put("enabled", c.getJSONArray("visibleFor"));
            }
        }
        return catalogue;
    }

    /** QUERY/categories: categories and platforms in one list, a platform naming its category. */
    private static JSONArray flatCatalogue() throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < catalogue().length(); i++) {
            JSONObject c = catalogue().getJSONObject(i);
            JSONObject item = new JSONObject(c.toString());
            item.remove("apps");
            item.remove("enabled");
            out.put(item);
            JSONArray apps = c.getJSONArray("apps");
            for (int j = 0; j < apps.length(); j++) {
                out.put(new JSONObject(apps.getJSONObject(j).toString()).put("mainCategory", c.getString("id"))
                        .put("visibleFor", c.get("visibleFor")).put("defaultOffFor", c.get("defaultOffFor"))
                        .put("timeLimits", c.get("timeLimits")));
            }
        }
        return out;
    }

    /** The catalogue entry of an id (a category or a platform), and its category's id. */
    private static JSONObject catalogueEntry(int id) throws JSONException {
        for (int i = 0; i < flatCatalogue().length(); i++) {
            if (flatCatalogue().getJSONObject(i).getInt("id") == id) {
                return flatCatalogue().getJSONObject(i);
            }
        }
        return null;
    }

    // --- visits: what a filtering device saw, and /api/LOGS built from them ---

    /**
     * Plays the account's filtering device (see StandIn.recordVisit): a device unknown to the
     * account joins its devices as on the hardware's network: owned by the default assigned profile
     * when one is set, else by no profile (so by the unmanaged one) until the parent assigns it. The
     * visit counts for the profile owning the device at that time, and is blocked or allowed by that
     * profile's switches and filter level as they stand then.
     */
    synchronized void recordVisit(String email, String device, String site, int category, long time, int minutes)
            throws JSONException {
        Account a = null;
        for (Account x : bySub.values()) {
            a = x.email.equalsIgnoreCase(email) ? x : a;
        }
        if (a == null || catalogueEntry(category) == null) {
            throw new IllegalArgumentException("no account for " + email + " or no category " + category);
        }
        if (find(a.devices, "uid", device) == null) {
            join(a, device, device);
        }
        JSONObject owner = find(a.users, "pid", "1");
        for (int i = 0; i < a.users.length(); i++) {
            if (find(a.users.getJSONObject(i).getJSONArray("relatedDevices"), "uid", device) != null) {
                owner = a.users.getJSONObject(i);
            }
        }
        a.visits.add(new JSONObject().put("device", device).put("site", site).put("category", category)
                .put("time", time).put("minutes", minutes).put("pid", owner.getString("pid"))
                .put("blocked", blocked(owner, site, category)));
        a.visits.sort(java.util.Comparator.comparingLong(v -> v.optLong("time")));
    }

    /** A custom site's switch first, then the platform's, then its category's, then the level. */
    private static boolean blocked(JSONObject user, String site, int category) throws JSONException {
        JSONObject custom = find(user.getJSONArray("customSwitches"), "site", site);
        if (custom != null) {
            return "Off".equalsIgnoreCase(custom.optString("toggle"));
        }
        JSONObject entry = catalogueEntry(category);
        String parent = entry.optString("mainCategory");
        JSONObject sw = find(user.getJSONArray("platformSwitches"), "platform", String.valueOf(category));
        if (sw == null) {
            sw = find(user.getJSONArray("categorySwitches"), "category", String.valueOf(category));
        }
        if (sw == null && !"None".equals(parent)) {
            sw = find(user.getJSONArray("categorySwitches"), "category", parent);
        }
        if (sw != null) {
            return "Off".equalsIgnoreCase(sw.optString("state"));
        }
        String level = user.optString("ageCategory");
        if (level.isEmpty() || "None".equalsIgnoreCase(level)) {
            return false;
        }
        JSONArray visibleFor = entry.getJSONArray("visibleFor");
        for (int i = 0; i < visibleFor.length(); i++) {
            if (level.equalsIgnoreCase(visibleFor.getString(i))) {
                return false;
            }
        }
        return true;
    }

    /** Whole days from the visit's day back to today (0 = today), in this machine's time zone. */
    private static int daysAgo(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        int n = 0;
        while (day.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                || day.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            n++;
        }
        return n;
    }

    private void logs(HttpExchange ex, Account a, String what, Map<String, String> q) throws IOException, JSONException {
        JSONObject user = find(a.users, "pid", q.get("user"));
        if (user == null) {
            StandIn.reply(ex, 400, error("no such user"));
            return;
        }
        String pid = user.getString("pid");
        JSONArray report = new JSONArray();
        if (what.startsWith("usage/")) {
            // day: how many days back the window starts; ndays: its length (0: up to today).
            int day = number(q.get("day"), 0);
            int ndays = number(q.get("ndays"), 1);
            boolean sites = what.equals("usage/sites");
            JSONObject data = new JSONObject();
            int total = 0;
            for (JSONObject v : a.visits) {
                int ago = daysAgo(v.getLong("time"));
                if (!pid.equals(v.getString("pid")) || v.getBoolean("blocked") || ago > day
                        || (ndays > 0 && ago <= day - ndays)) {
                    continue;
                }
                String cat = v.getString("category");
                int minutes = v.getInt("minutes");
                total += minutes;
                if (sites) {
                    JSONObject perSite = data.optJSONObject(cat) != null ? data.getJSONObject(cat) : putNew(data, cat);
                    perSite.put(v.getString("site"), String.valueOf(perSite.optInt(v.getString("site")) + minutes));
                } else {
                    data.put(cat, String.valueOf(data.optInt(cat) + minutes));
                }
            }
            if (!sites) {
                data.put("T", String.valueOf(total));
            }
            report.put(new JSONObject().put("type", what.substring("usage/".length()))
                    .put("start", q.getOrDefault("day", "")).put("ndays", q.getOrDefault("ndays", "1"))
                    .put("data", data));
        } else if (what.equals("history/allowed") || what.equals("history/blocked")) {
            // The newest maxrecords visits before the given day (days back) and time ("HH:MM").
            int day = number(q.get("day"), 0);
            String[] hm = q.getOrDefault("time", "23:59").split(":");
            Calendar before = Calendar.getInstance();
            before.add(Calendar.DAY_OF_YEAR, -day);
            before.set(Calendar.HOUR_OF_DAY, number(hm[0], 23));
            before.set(Calendar.MINUTE, hm.length > 1 ? number(hm[1], 59) : 59);
            before.set(Calendar.SECOND, 0);
            before.set(Calendar.MILLISECOND, 0);
            int left = number(q.get("maxrecords"), 200);
            boolean blocked = what.endsWith("blocked");
            JSONObject data = new JSONObject();
            SimpleDateFormat hourMinute = new SimpleDateFormat("HH:mm", Locale.US);
            for (int i = a.visits.size() - 1; i >= 0 && left > 0; i--) {
                JSONObject v = a.visits.get(i);
                if (!pid.equals(v.getString("pid")) || v.getBoolean("blocked") != blocked
                        || v.getLong("time") >= before.getTimeInMillis()) {
                    continue;
                }
                left--;
                String ago = String.valueOf(daysAgo(v.getLong("time")));
                JSONObject days = data.optJSONObject(ago) != null ? data.getJSONObject(ago) : putNew(data, ago);
                String at = hourMinute.format(v.getLong("time"));
                JSONArray devices = days.optJSONArray(at) != null ? days.getJSONArray(at) : new JSONArray();
                days.put(at, devices);
                // History names a device by its uid without colons, as the app compares it.
                String uid = v.getString("device").replace(":", "");
                JSONObject entry = find(devices, "uid", uid);
                if (entry == null) {
                    entry = new JSONObject().put("uid", uid).put("sites", new JSONObject());
                    devices.put(entry);
                }
                entry.getJSONObject("sites").put(v.getString("site"), new JSONArray().put(v.getString("category")));
            }
            report.put(new JSONObject().put("type", what.substring("history/".length()))
                    .put("start", new SimpleDateFormat("MM-dd", Locale.US).format(Calendar.getInstance().getTime()))
                    .put("withCategory", q.getOrDefault("withcat", "0")).put("subtype", "")
                    .put("data", data));
        } else {
            StandIn.reply(ex, 404, error("not found"));
            return;
        }
        StandIn.reply(ex, 200, ok().put("report", report).toString());
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    // --- pushes ---

    private void push(String to, String key, String value) {
        Map<String, String> p = new HashMap<>();
        p.put("to", to);
        p.put(key, value);
        outbox.add(p);
    }

    /** The device token a push registration names: the app sends it Base64 (URL-safe) encoded. */
    private static String deviceToken(JSONObject registration) {
        try {
            return new String(Base64.getUrlDecoder().decode(registration.optString("token")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return registration.optString("token");
        }
    }

    synchronized List<Map<String, String>> takePushes(List<String> addresses) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : new ArrayList<>(outbox)) {
            // A device id is matched in any case (the app keeps its own in upper case).
            if (addresses.stream().anyMatch(to -> to.equalsIgnoreCase(p.get("to")))) {
                outbox.remove(p);
                Map<String, String> data = new HashMap<>(p);
                data.remove("to");
                out.add(data);
            }
        }
        return out;
    }

    // --- helpers ---

    private static JSONObject withUser(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject(user.toString());
        return out.put("result", "success");
    }

    private static JSONObject putNew(JSONObject owner, String name) throws JSONException {
        JSONObject child = new JSONObject();
        owner.put(name, child);
        return child;
    }

    /** A device new to the account joins it, owned by the default assigned profile when one is set. */
    private static void join(Account a, String uid, String hostname) throws JSONException {
        a.devices.put(new JSONObject().put("uid", uid).put("ip", "").put("hostname", hostname)
                .put("displayName", "").put("manufacturer", "").put("mode", "Filter").put("isGo", "false")
                .put("alias", "").put("type", "").put("newlyAdded", true));
        JSONObject owner = find(a.users, "pid", a.overall.optString("defaultAssignedProfile"));
        if (owner != null) {
            owner.getJSONArray("relatedDevices").put(new JSONObject().put("uid", uid));
        }
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (value.equalsIgnoreCase(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    private static int findInt(JSONArray list, int id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optInt("id", -1) == id) {
                return i;
            }
        }
        return -1;
    }

    private static boolean remove(JSONArray list, String key, String value) throws JSONException {
        return remove(list, key, value, null);
    }

    /** Removes the entries whose key has this value (in any letter case), and these days if given. */
    private static boolean remove(JSONArray list, String key, String value, String days) throws JSONException {
        boolean removed = false;
        for (int i = list.length() - 1; value != null && i >= 0; i--) {
            JSONObject entry = list.getJSONObject(i);
            if (value.equalsIgnoreCase(entry.optString(key)) && (days == null || days.equals(entry.optString("days")))) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private static boolean accepts(HttpExchange ex, String type) {
        String accept = ex.getRequestHeaders().getFirst("Accept");
        return accept != null && accept.contains(type);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "success");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("result", "fail").put("error", message);
    }

    private static String error(String message) {
        try {
            return fail(message).toString();
        } catch (JSONException e) {
            return "{\"result\":\"fail\"}";
        }
    }

    /** Lowercase hex digits of random bytes: a kid device's id. */
    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) {
            out.append(String.format(Locale.US, "%02x", x));
        }
        return out.toString();
    }

    /** A 12-hex device id as the MAC-shaped uid the app lists devices by ("aa:bb:cc:dd:ee:ff"). */
    private static String mac(String deviceId) {
        return deviceId == null ? null : deviceId.replaceAll("(..)(?!$)", "$1:");
    }

    /** Now, in the service's check-in time form ("yyyy-MM-dd H:mm:ss z", GMT). */
    private static String checkInTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:mm:ss z", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new java.util.Date());
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
