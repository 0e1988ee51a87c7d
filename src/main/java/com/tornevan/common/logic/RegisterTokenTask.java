/*
 * Sends a push token to Intercom and to the app's push server on a background thread. Context and
 * application are held weakly. If the context is gone nothing is sent, and if only the application
 * is gone, Intercom is skipped but server registration still runs. The server parameters,
 * authenticator and interceptors come from the PushyListener callback, which is also told of
 * success or failure. A token that fails Validation.isValid skips both sends.
 */
package com.tornevan.common.logic;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.util.Validation;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.lang.ref.WeakReference;
import java.util.List;

import push.PushyListener;

import app.core.PushParams;

import app.network.PushRegistrar;

import okhttp3.Authenticator;
import okhttp3.Interceptor;

import app.control.AsyncCallback;

public class RegisterTokenTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = RegisterTokenTask.class.getCanonicalName();
    private static final IntercomPushClient intercomClient = new IntercomPushClient();

    /**
     * Weak so that a pending task does not keep the context alive. Whether anything is sent
     * depends on it still being reachable in doInBackground.
     */
    private WeakReference<Context> contextRef;
    private String token;
    private WeakReference<Application> applicationRef;
    private PushyListener callback;

    @Override
    protected Void doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            AppLog.logWarning(TAG, "RegisterTask null context");
            return null;
        }

        Application application = null;
        if (applicationRef != null && applicationRef.get() != null) {
            application = applicationRef.get();
        }
        if (application == null) {
            AppLog.logWarning(TAG, "RegisterTask null app");
        }

        AppLog.logDebug(TAG, "Sending token to intercom and firebase...");
        if (Validation.isValid(token)) {
            if (application != null) {
                intercomClient.sendTokenToIntercom(application, token);
            }

            // callback is dereferenced without a check, so it must be non-null whenever the token
            // is valid.
            PushParams config = callback.getPushParams();
            Authenticator authenticator = callback.getAuthenticator(context);
            List<Interceptor> interceptors = callback.getInterceptors(context);
            PushRegistrar.registerWithServer(context, token,
                    config, authenticator, interceptors,
                    new AsyncCallback<Boolean>() {
                        @Override
                        public void onError(Throwable throwable) {
                            // Both outcomes report with the context captured at the start of
                            // doInBackground.
                            callback.onRegistrationFailed(context);
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            callback.onRegistrationSucceeded(context);
                        }
                    });
        }
        return null;
    }

    private RegisterTokenTask() {
    }

    /**
     * The only constructor usable from outside, limited to this package. It keeps the caller's
     * applicationRef object rather than making a new reference.
     */
    RegisterTokenTask(Context context, String token, PushyListener callback,
                      WeakReference<Application> applicationRef) {
        this();
        this.contextRef = new WeakReference<>(context);
        this.token = token;
        this.callback = callback;
        this.applicationRef = applicationRef;
    }
}
