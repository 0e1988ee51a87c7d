/*
 * Static helpers around Mixpanel. initialize hands user registration to the registrar, and
 * getMixpanelApi builds a client from the Mixpanel token held by AmplifyConfigManager. Both flush
 * methods push queued events through the client returned by AppIntegrations.getMixpanel.
 */
package com.telleria.circlehome.logic;

import android.content.Context;

import app.analytics2.MixpanelUserRegistrar;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.utils.AppLog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class MixpanelHelper {
    private static final String TAG = "com.telleria.circlehome.logic.s";

    public static void initialize(Context context) {
        MixpanelUserRegistrar.INSTANCE.getHelper().registerUser(context);
    }

    public static MixpanelAPI getMixpanelApi(Context context) {
        String token = AmplifyConfigManager.getInstance().getMixpanelId();
        // A null or empty token yields null instead of a client, so callers must handle null.
        if (token == null || token.isEmpty()) {
            AppLog.logWarning(TAG, "getMixpanelAPI invalid mixpanel token:" + token);
            return null;
        }
        return MixpanelAPI.getInstance(context, token, true);
    }

    public static void flushAllEvents(Context context) {
        MixpanelAPI mixpanelAPI = AppIntegrations.getMixpanel(context);
        if (mixpanelAPI == null) {
            AppLog.logWarning(TAG, "flushMixpanelEvents error, mixpanelAPI null");
            return;
        }

        mixpanelAPI.flush();

        // One-time event records are cleared only after a flush on an existing client. flushEvents
        // does the same flush but leaves them in place.
        MixpanelEventComponent.clearOneTimeEvents(context);
    }

    public static void flushEvents(Context context) {
        MixpanelAPI mixpanelAPI = AppIntegrations.getMixpanel(context);
        if (mixpanelAPI == null) {
            AppLog.logWarning(TAG, "flushMixpanelEvents error, mixpanelAPI null");
            return;
        }

        mixpanelAPI.flush();
    }

}
