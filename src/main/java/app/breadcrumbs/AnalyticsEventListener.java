/*
 * Contract for receiving an analytics event's origin and its Bundle extras.
 */
package app.breadcrumbs;

import android.os.Bundle;

public interface AnalyticsEventListener {
  void onEvent(String origin, Bundle extras);
}
