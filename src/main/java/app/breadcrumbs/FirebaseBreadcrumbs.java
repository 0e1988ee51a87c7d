/*
 * Turns analytics events into breadcrumbs. registerReceiver stores a BreadcrumbReceiver, and each
 * later onEvent serializes the event name and Bundle parameters into one JSON string, adds the
 * prefix "$A$:" and passes the result to that receiver.
 */
package app.breadcrumbs;

import android.os.Bundle;

import crumbs.AnalyticsReceiverRegistrar;
import crumbs.BreadcrumbReceiver;

import diagnostics.FirebaseLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBreadcrumbs implements AnalyticsEventListener, AnalyticsReceiverRegistrar {
  private BreadcrumbReceiver receiver;

  @Override
  public void registerReceiver(final BreadcrumbReceiver handler) {
    this.receiver = handler;
    FirebaseLogger.getInstance().info("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void onEvent(String eventName, Bundle parameters) {
    // Events that arrive before registerReceiver, or after a null handler was registered, are
    // dropped and nothing is logged.
    if (receiver != null) {
      try {
        // Example: name "login" with the parameter method="email" becomes
        // $A$:{"name":"login","parameters":{"method":"email"}}.
        receiver.leaveBreadcrumb("$A$:" + buildEventJson(eventName, parameters));
      } catch (JSONException ex) {
        FirebaseLogger.getInstance().warning("Unable to serialize Firebase Analytics event to breadcrumb.");
      }
    }
  }

  private static String buildEventJson(String name, Bundle params) throws JSONException {
    final JSONObject eventJson = new JSONObject();
    final JSONObject paramJson = new JSONObject();
    for (String key : params.keySet()) {
      paramJson.put(key, params.get(key));
    }
    eventJson.put("name", name);
    eventJson.put("parameters", paramJson);
    return eventJson.toString();
  }
}
