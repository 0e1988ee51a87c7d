/*
 * Forwards every logged event to the AnalyticsBridge, publishing it under the fixed origin "clx"
 * together with the event name and the unchanged parameter Bundle.
 */
package app.breadcrumbs;

import android.os.Bundle;

import events.AnalyticsBridge;

public class CrashlyticsAnalyticsLogger implements EventLogger {

  // Origin under which the events are published
  private static final String ORIGIN = "clx";

  private final AnalyticsBridge analytics;

  public CrashlyticsAnalyticsLogger(AnalyticsBridge analytics) {
    this.analytics = analytics;
  }

  @Override
  public void logEvent(String name, Bundle params) {
    this.analytics.publishEvent(ORIGIN, name, params);
  }
}
