package push;

import android.content.Context;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;

import java.util.concurrent.Executor;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.PushyLogger;

import app.control.LatestOnlyExecutor;
import logging.Logger;

/**
 * A helper class that is used to handle the apps interaction with the Pushy Push Notification Service.
 */
public class PushyHelper {

    public static final String TAG = "qe.b";

    /**
     * All registration tasks run on this single shared executor.
     */
    private static final Executor executor = new LatestOnlyExecutor();

    /**
     * This method will complete the Pushy push registration process.
     *
     * @param context  the context.
     * @param listener receives the registration result.
     */
    public static void completePushRegistration(Context context, PushyListener listener) {
        // When the PUSHY feature is off, no task is created and the listener is never called.
        if (!FeatureRegistry.isFeatureEnabled(Constants.FEATURE.PUSHY, true)) {
            Logger.debug(TAG, "completePushRegistration pushy disabled.");
            return;
        }
        Logger.debug(TAG, "completePushRegistration for pushy");
        new PushyRegistrationTask(context, listener).executeOnExecutor(executor);
    }

    /**
     * This method will make sure that the app is listening for push notification.
     *
     * @param context the context.
     */
    public static void listenForPushy(Context context) {
        Logger.debug(TAG, "listenForPushy");
        // Set custom debug & error log listener
        PushyLogger.setLogListener(new PushyLogger.PushyLogListener() {
            @Override
            public void onDebugLog(String message) {
                Logger.debug(TAG + " Pushy", "pushy     log: " + message);
            }

            @Override
            public void onErrorLog(String message) {
                Logger.debug(TAG + " Pushy", "pushy err log: " + message);
            }
        });
        // Unlike completePushRegistration, this does not return when disabled: direct connectivity
        // and listen still run, and only notifications follow the flag.
        boolean enablePushy = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.PUSHY, true);
        Logger.debug(TAG, "listenForPushy enablePushy: " + enablePushy);

        Pushy.toggleDirectConnectivity(true, context);

        // Enable Pushy notifications
        Pushy.toggleNotifications(enablePushy, context);

        // Called after both toggles so listening starts with those settings.
        Pushy.listen(context);
    }

    /**
     * This method unregisters from Pushy.
     *
     * @param context the context.
     */
    public static void unregisterPushy2(Context context) {
        // Disable Pushy notifications
        Pushy.toggleNotifications(false, context);

        // Unregister from Pushy service
        Pushy.unregister(context);

        // Notifications are switched off before unregistering, and no feature flag is checked.
        Logger.debug(TAG, "unregisterPushy() unregistered");
    }
}
