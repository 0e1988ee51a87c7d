// Stand-in for the Intercom SDK (its dependencies are not served here): the push token is not sent
// anywhere and Intercom pushes are recognised but not shown.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class IntercomPushClient {
    private static final String TAG = "IntercomPushClient";

    public void sendTokenToIntercom(Application application, String token) {
        Log.d(TAG, "sendTokenToIntercom: no Intercom service here, token kept on the device");
    }

    /** Intercom marks its own pushes with receiver=intercom_sdk. */
    public boolean isIntercomPush(Map<String, String> message) {
        return message != null && "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
        Log.d(TAG, "handlePush: Intercom push dropped, no Intercom messenger here");
    }
}
