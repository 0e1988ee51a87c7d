// Stands in for the home filtering hardware's LAN API (https 127.0.0.1:4567, /api/...), as the
// app's HwApiService and DebugActivity call it. It keeps in memory what the app writes to it
// (Wi-Fi, provisioning, debug and compatibility-test state). No real network is scanned or joined.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

final class Hardware {
    private static final String FIRMWARE = "3.0.0";
    private final String cuuid;
    private String ssid;
    private int wifiQueries;
    private boolean debugEnabled;
    private boolean compatTestRunning;
    private JSONObject provisioning;

    Hardware() {
        byte[] id = new byte[6];
        new SecureRandom().nextBytes(id);
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        cuuid = sb.toString();
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = StandIn.query(exchange);
        JSONObject out = new JSONObject();
        try {
            out.put("result", "success");
            switch (path) {
                case "/api/QUERY/version":
                    // "2.x" firmware reads as the older hardware; the app wants model "v2".
                    out.put("version", new JSONObject().put("firmware", FIRMWARE)
                            .put("hardware", new JSONObject().put("model", "v2")));
                    break;
                case "/api/CIRCLEUUID":
                    out.put("circleUUID", cuuid);
                    break;
                case "/api/UPDATE/firmware":
                    // The image is read and dropped; the stand-in has no firmware to run it.
                    StandIn.body(exchange);
                    break;
                case "/api/SCAN":
                    // Only the network the app itself gave this hardware; nothing is scanned.
                    JSONArray scan = new JSONArray();
                    if (ssid != null) {
                        scan.put(new JSONObject().put("ssid", ssid).put("signal", "-50"));
                    }
                    out.put("scan", scan);
                    break;
                case "/api/QUERY/wifi":
                    String status = ssid == null ? "not paired" : (wifiQueries++ == 0 ? "pairing" : "paired");
                    JSONObject wifi = new JSONObject().put("status", status);
                    if (ssid != null) {
                        wifi.put("ssid", ssid);
                    }
                    out.put("wifi", wifi);
                    break;
                case "/api/UPDATE/wifi":
                    if (isEmpty(q.get("ssid"))) {
                        fail(out, "missing ssid");
                    } else {
                        ssid = q.get("ssid");
                        wifiQueries = 0;
                    }
                    break;
                case "/api/PROVISION":
                    provisioning = new JSONObject();
                    for (Map.Entry<String, String> e : q.entrySet()) {
                        provisioning.put(e.getKey(), e.getValue());
                    }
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

    /** What the hardware would report to its cloud: its id, the account it was provisioned for, firmware and Wi-Fi. */
    synchronized JSONObject report() throws JSONException {
        JSONObject out = new JSONObject().put("cuuid", cuuid).put("firmware", FIRMWARE)
                .put("circleid", provisioning == null ? "" : provisioning.optString("circleid"))
                .put("compatTestRunning", compatTestRunning).put("debugEnabled", debugEnabled);
        if (ssid != null) {
            out.put("ssid", ssid);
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
