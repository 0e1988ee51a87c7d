// Stand-in for the Kochava tracker SDK (not served here): events go to the local log only and
// nothing is sent anywhere.
package com.kochava.tracker.events;

import android.util.Log;

public final class Events {
    private static final Events INSTANCE = new Events();

    private Events() {
    }

    public static Events getInstance() {
        return INSTANCE;
    }

    public void sendWithString(String eventName, String eventData) {
        Log.v("KVA/Events", "send " + eventName + (eventData == null || eventData.isEmpty() ? "" : " " + eventData));
    }
}
