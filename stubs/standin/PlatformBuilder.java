// Stands in for the platform builder and history_buff hosts (/api/v1/...; Cloud hands them the signed-in
// account): it keeps the log annotations the app posts (create/annotation), lists them by platform
// name and test context (list/logs), and builds a platform from them with the weights the app sends
// (create/platform). Not the real service: it sees no device traffic, only what the app sends.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class PlatformBuilder {
    /** Annotations per account id, in the order they were posted. */
    private final Map<String, JSONArray> annotations = new HashMap<>();

    void handle(HttpExchange ex, String account, String what, String method, Map<String, String> q, String body)
            throws IOException, JSONException {
        JSONArray mine = annotations.computeIfAbsent(account, k -> new JSONArray());
        if ("create/annotation".equals(what) && "POST".equals(method)) {
            JSONObject annotation = new JSONObject(body.isEmpty() ? "{}" : body);
            for (String field : new String[] {"deviceid", "platform_name", "log_type", "start", "end"}) {
                if (annotation.optString(field).isEmpty()) {
                    StandIn.reply(ex, 400, fail("missing " + field).toString());
                    return;
                }
            }
            mine.put(annotation.put("id", mine.length() + 1));
            StandIn.reply(ex, 200, ok().put("annotation", annotation).toString());
            return;
        }
        String platform = q.getOrDefault("platform_name", "");
        if (platform.isEmpty() || !"GET".equals(method)) {
            StandIn.reply(ex, 400, fail("missing platform_name").toString());
            return;
        }
        JSONArray logs = matching(mine, platform, q.get("test_context"), q.get("start"));
        if ("list/logs".equals(what)) {
            StandIn.reply(ex, 200, ok().put("platform_name", platform).put("logs", logs).toString());
        } else if ("create/platform".equals(what)) {
            if (logs.length() == 0) {
                StandIn.reply(ex, 404, fail("no logs for platform " + platform).toString());
                return;
            }
            double background = Double.parseDouble(q.getOrDefault("bg_weight", "0"));
            JSONArray devices = new JSONArray();
            JSONArray types = new JSONArray();
            for (int i = 0; i < logs.length(); i++) {
                addOnce(devices, logs.getJSONObject(i).getString("deviceid"));
                addOnce(types, logs.getJSONObject(i).getString("log_type"));
            }
            StandIn.reply(ex, 200, ok().put("platform", new JSONObject().put("platform_name", platform)
                    .put("test_context", q.getOrDefault("test_context", "")).put("bg_weight", background)
                    .put("active_weight", 100 - background).put("devices", devices).put("log_types", types)
                    .put("logs", logs.length())).toString());
        } else {
            StandIn.reply(ex, 404, fail("not found: " + what).toString());
        }
    }

    /** The annotations of this platform, of this test context when one is sent, ending at or after start. */
    private static JSONArray matching(JSONArray all, String platform, String testContext, String start)
            throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            boolean context = testContext == null || testContext.isEmpty()
                    || testContext.equals(a.optString("test_context"));
            boolean time = start == null || start.isEmpty() || a.getString("end").compareTo(start) >= 0;
            if (platform.equalsIgnoreCase(a.getString("platform_name")) && context && time) {
                out.put(a);
            }
        }
        return out;
    }

    private static void addOnce(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return;
            }
        }
        list.put(value);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "success");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("result", "fail").put("error", message);
    }
}
