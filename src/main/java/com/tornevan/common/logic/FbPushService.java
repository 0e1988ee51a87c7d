/*
 * Registers and unregisters this device's Firebase push token. registerPush checks the feature
 * flag and fetches the token asynchronously. On success it runs a RegisterTokenTask on a pool
 * executor, passing the static weak application reference. That reference is set only in onCreate
 * and onNewToken, so until the service has been created it is null. onNewToken starts the kid or
 * the parent registration feature, depending on whether a Go token exists. unregisterPush deletes
 * the token on a background task, then clears the registrar's stored preference keys.
 */
package com.tornevan.common.logic;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.FeatureHelper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.ref.WeakReference;

import app.device.DeviceHelper;
import app.push.FirebasePushRegistrar;

import push.PushyListener;

import app.control.AsyncTaskPool;

import app.ui.bottomsheet.Task;

public class FbPushService extends FirebaseMessagingService {
    private static final String TAG = FbPushService.class.getCanonicalName();

    public static void registerPush(final Context context, final PushyListener callback) {
        // When the Firebase feature is off, no token is requested and the callback is never
        // called.
        if (!FeatureRegistry.isFeatureEnabled(Constants.FEATURE.FIREBASE, true)) {
            AppLog.logDebug(TAG, "completePushRegistration firebase disabled");
            return;
        }

        // Only a success listener is attached, so a failed token fetch calls no callback method.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(s -> startRegisterTask(context, callback, s));
    }

    private static void startRegisterTask(final Context context, final PushyListener callback,
                                          String token) {
        AppLog.logDebug(TAG, "completePushRegistration got token");
        // The reference may be null or cleared here. The task then skips the Intercom step but
        // still registers with the server.
        new RegisterTokenTask(context, token, callback, applicationRef).executeOnExecutor(
                AsyncTaskPool.THREAD_POOL_EXECUTOR);
    }

    public static void unregisterPush() {
        new Task<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                FirebaseMessaging.getInstance().deleteToken();
                onUnregistered();
                AppLog.logDebug(TAG, "unregisterFb() success");
                return true;
            }
        }.execute();
    }

    /**
     * After the token was deleted, forgets when it was last registered with the push host, so the
     * next registration check registers the new token. Needs the application kept by onCreate or
     * onNewToken; without it only the log line is written.
     */
    private static void onUnregistered() {
        AppLog.logDebug(TAG, "onUnregistered");
        Application application = applicationRef != null ? applicationRef.get() : null;
        if (application == null) {
            return;
        }
        PushyListener registrar = new FirebasePushRegistrar(application);
        for (String key : registrar.getPreferenceKeys()) {
            registrar.getPreferenceStore(application).deleteValue(key);
        }
    }

    /**
     * A static weak reference shared by all instances, so holding it does not keep the Application
     * alive.
     */
    private static WeakReference<Application> applicationRef;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationRef = new WeakReference<>(this.getApplication());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLog.logDebug(TAG, "onNewToken");
        applicationRef = new WeakReference<>(this.getApplication());

        Context context = this.getApplicationContext();
        AppLog.logVerbose(TAG, "Refreshed token received");
        Bundle bundle = new Bundle();
        // The started feature receives a true value under the DISABLE_PUSH_CHECK key.
        bundle.putBoolean("com.telleria.circlehome.DISABLE_PUSH_CHECK", true);

        // A stored Go token selects the kid registration action, and its absence selects the
        // parent one.
        if (DeviceHelper.hasGoToken(context)) {
            FeatureHelper.startFeatureWithExtras(context,
                    "com.telleria.circlehome.ACTION_REGISTER_FIREBASE_KID", bundle);
        } else {
            FeatureHelper.startFeatureWithExtras(context,
                    "com.telleria.circlehome.ACTION_REGISTER_FIREBASE_PARENT", bundle);
        }
    }
}
