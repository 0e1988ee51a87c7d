// Stands in for the home filtering hardware's LAN API (https 127.0.0.1:4567, /api/...), as the
// app's HwApiService calls it. It keeps in memory what the app writes to it
// (Wi-Fi, provisioning, firmware, debug and compatibility-test state). Once provisioned it is bound
// to that account: its token-taking commands then want the account's local secret. It sees only the
// Wi-Fi networks a test or the host gives it (StandIn.addWifiNetwork); nothing real is scanned or joined.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Hardware {
    /** The commands that carry the local token (HwApiService's token parameter). */
    private static final Set<String> TOKEN_COMMANDS = new HashSet<>(Arrays.asList("/api/SCAN", "/api/QUERY/wifi",
            "/api/QUERY/version", "/api/UPDATE/wifi", "/api/PROVISION", "/api/TEST/compatstart", "/api/TEST/compatstop"));
    /** The line of a firmware image (stubs/standin/firmware-hw.bin) that names its version. */
    private static final Pattern IMAGE_VERSION = Pattern.compile("(?m)^version=([0-9.]+)$");
    /** The firmware a new unit runs. */
    private String firmware = "3.0.0";
    private final String cuuid;
    /** Its own hotspot (the Wi-Fi set-up path joins it). */
    private final String hotspotSsid;
    private final String hotspotKey;
    /** Plugged into power (it answers nothing when not), and cabled to the router. */
    private boolean powered = true;
    private boolean wired = true;
    /** Wi-Fi networks in range: name -> key ("" for an open one), and name -> signal (dBm). */
    private final Map<String, String> networkKeys = new LinkedHashMap<>();
    private final Map<String, Integer> networkSignals = new LinkedHashMap<>();
    /** Devices on its network (MAC address -> host name), as a test or the host gives them. */
    private final Map<String, String> devices = new LinkedHashMap<>();
    private String ssid;
    /** Set by UPDATE/wifi until QUERY/wifi has reported the attempt: the network, and whether its key was right. */
    private String joining;
    private boolean joinFailed;
    private int wifiQueries;
    private boolean debugEnabled;
    private boolean compatTestRunning;
    private JSONObject provisioning;
    /** The local token of the account it was provisioned for; null while unbound. */
    private String localToken;

    Hardware() {
        byte[] id = new byte[6];
        new SecureRandom().nextBytes(id);
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        cuuid = sb.toString();
        // The name form the app checks its hotspot against (CircleValidation.isValidCircleSsid).
        hotspotSsid = "Circle-" + cuuid.substring(8);
        hotspotKey = cuuid.substring(0, 8);
    }

    String hotspotName() {
        return hotspotSsid;
    }

    synchronized void setPowered(boolean on) {
        powered = on;
    }

    synchronized boolean isPowered() {
        return powered;
    }

    synchronized void setWired(boolean cabled) {
        wired = cabled;
    }

    /** A Wi-Fi network in the unit's range, as a test or the host gives it. */
    synchronized void addNetwork(String name, String key, int signal) {
        networkKeys.put(name, key == null ? "" : key);
        networkSignals.put(name, signal);
    }

    /** A device that joined its network. */
    synchronized void addDevice(String mac, String hostname) {
        devices.put(mac, hostname);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = StandIn.query(exchange);
        JSONObject out = new JSONObject();
        if (!powered) {
            // Unplugged: the connection ends without an answer.
            return;
        }
        try {
            out.put("result", "success");
            if (localToken != null && TOKEN_COMMANDS.contains(path) && !localToken.equals(q.get("token"))) {
                // Bound to an account: only its local secret opens these commands.
                fail(out, "invalid token");
                StandIn.reply(exchange, 401, out.toString());
                return;
            }
            switch (path) {
                case "/api/QUERY/version":
                    // "2.x" firmware reads as the older hardware; the app wants model "v2".
                    out.put("version", new JSONObject().put("firmware", firmware)
                            .put("hardware", new JSONObject().put("model", "v2")));
                    break;
                case "/api/CIRCLEUUID":
                    out.put("circleUUID", cuuid);
                    break;
                case "/api/UPDATE/firmware":
                    // The stand-in runs no image: it takes on the version line the image carries.
                    Matcher version = IMAGE_VERSION.matcher(StandIn.body(exchange));
                    if (version.find()) {
                        firmware = version.group(1);
                    } else {
                        fail(out, "not a firmware image");
                    }
                    break;
                case "/api/SCAN":
                    // The networks in range that a test or the host gave this hardware.
                    JSONArray scan = new JSONArray();
                    for (Map.Entry<String, Integer> n : networkSignals.entrySet()) {
                        scan.put(new JSONObject().put("ssid", n.getKey()).put("signal", String.valueOf(n.getValue())));
                    }
                    out.put("scan", scan);
                    break;
                case "/api/QUERY/wifi":
                    String status;
                    if (joining != null) {
                        status = wifiQueries++ == 0 ? "pairing" : (joinFailed ? "attach failed" : "paired");
                        if (wifiQueries > 1) {
                            ssid = joinFailed ? ssid : joining;
                            joining = null;
                        }
                    } else {
                        status = ssid == null ? "not paired" : "paired";
                    }
                    JSONObject wifi = new JSONObject().put("status", status);
                    if (ssid != null) {
                        wifi.put("ssid", ssid);
                    }
                    out.put("wifi", wifi);
                    break;
                case "/api/UPDATE/wifi":
                    String name = q.get("ssid");
                    if (isEmpty(name)) {
                        fail(out, "missing ssid");
                    } else if (!networkKeys.containsKey(name)) {
                        fail(out, "network not found");
                    } else {
                        // The unit tries the key on the network; QUERY/wifi reports the outcome.
                        joining = name;
                        joinFailed = !networkKeys.get(name).equals(q.getOrDefault("key", ""));
                        wifiQueries = 0;
                        if (joinFailed) {
                            fail(out, "attach failed");
                        }
                    }
                    break;
                case "/api/PROVISION":
                    provisioning = new JSONObject();
                    for (Map.Entry<String, String> e : q.entrySet()) {
                        provisioning.put(e.getKey(), e.getValue());
                    }
                    localToken = isEmpty(q.get("localtoken")) ? null : q.get("localtoken");
                    break;
                case "/api/TEST/compatstart":
                    if (compatTestRunning) {
                        fail(out, "compatibility test already enabled");
                    }
                    compatTestRunning = true;
                    break;
                case "/api/TEST/compatstop":
                    compatTestRunning = false;
                    break;
                case "/api/DEBUG/enable":
                    debugEnabled = true;
                    break;
                case "/api/DEBUG/disable":
                    debugEnabled = false;
                    break;
                case "/api/VIRTUAL/report":
                    out.put("deviceid", q.containsKey("deviceid") ? q.get("deviceid") : "");
                    break;
                default:
                    fail(out, "unknown command " + path);
                    StandIn.reply(exchange, 404, out.toString());
                    return;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StandIn.reply(exchange, 200, out.toString());
    }

    /**
     * What the hardware would report to its cloud: its id, the account it was provisioned for,
     * whether it is up, firmware, its network (cable or Wi-Fi, its hotspot) and Wi-Fi signal.
     */
    synchronized JSONObject report() throws JSONException {
        JSONObject network = new JSONObject().put("status", wired ? "ethernet" : ssid != null ? "wifi" : "disconnected")
                .put("hotspot", new JSONObject().put("ssid", hotspotSsid).put("password", hotspotKey));
        JSONObject out = new JSONObject().put("cuuid", cuuid).put("firmware", firmware).put("online", powered)
                .put("circleid", provisioning == null ? "" : provisioning.optString("circleid"))
                .put("compatTestRunning", compatTestRunning).put("debugEnabled", debugEnabled).put("network", network)
                .put("devices", new JSONObject(devices));
        if (ssid != null) {
            network.put("wifi", new JSONObject().put("ssid", ssid));
            out.put("stats", new JSONObject().put("wifi", new JSONObject().put("rssi", String.valueOf(networkSignals.get(ssid)))));
        }
        return out;
    }

    private static void fail(JSONObject out, String error) throws JSONException {
        out.put("result", "fail").put("error", error);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
