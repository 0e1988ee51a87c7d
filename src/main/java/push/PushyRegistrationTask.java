/*
 * Background task that makes sure the device holds a Pushy token, then hands it to PushRegistrar
 * along with the parameters, authenticator and interceptors the listener supplies. A new token is
 * registered and stored when the saved one fails validation or the SDK reports no registration.
 * Exceptions become the task result, which onPostExecute turns into a failure callback.
 */
package push;

import android.content.Context;
import android.os.AsyncTask;

import app.control.AsyncCallback;
import app.network.PushRegistrar;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.core.util.Validation;

import java.lang.ref.WeakReference;

import me.pushy.sdk.Pushy;

import logging.Logger;

public class PushyRegistrationTask extends AsyncTask<Void, Void, Exception> {
    private static final String TAG = PushyRegistrationTask.class.getCanonicalName();

    private PushyRegistrationTask() {
    }

    public PushyRegistrationTask(Context c, PushyListener l) {
        this();
        listener = l;
        // The weak reference keeps the task from holding the Context alive, so get() may return
        // null in either phase.
        contextRef = new WeakReference<>(c);
    }

    private PushyListener listener;
    private WeakReference<Context> contextRef;

    @Override
    protected Exception doInBackground(Void... params) {
        final Context context = contextRef.get();
        try {
            String pushyDeviceToken = CircleMediaDatabase.get(context).getValue("pushyDeviceToken");
            // The saved token is reused only when it is valid and Pushy also reports registration;
            // otherwise a fresh one is obtained.
            if (Validation.isValid(pushyDeviceToken) && Pushy.isRegistered(context)) { //already have one
                Logger.debug(TAG, "already have pushy device token");
            } else { //none, get one
                Logger.debug(TAG, "getting pushy device token");
                // The app id is set from the active account before register is called.
                Pushy.setAppId(CircleUtils.getActiveAccountId(), context);
                pushyDeviceToken = Pushy.register(context);
                Logger.debug(TAG, "saving pushy device token");
                // Storing the token lets the next run take the reuse branch.
                CircleMediaDatabase.get(context).storeValue("pushyDeviceToken", pushyDeviceToken);
            }
            // Runs on both branches, so the server registration repeats on every execution.
            registerWithServer(context, pushyDeviceToken);
            Logger.debug(TAG, "Pushy device token: " + pushyDeviceToken);
        } catch (Exception e) {
            // Returning the exception rather than throwing it delivers it to onPostExecute on the
            // main thread.
            return e;
        }
        return null;
    }

    private void registerWithServer(final Context context,
                                    String pushyDeviceToken) {
        // The callback outcome goes to the listener directly, apart from whatever doInBackground
        // returns.
        PushRegistrar.registerWithServer(context,
                pushyDeviceToken,
                listener.getPushParams(),
                listener.getAuthenticator(context),
                listener.getInterceptors(context), new AsyncCallback<Boolean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        listener.onRegistrationFailed(context);
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        listener.onRegistrationSucceeded(context);
                    }
                });
    }

    @Override
    protected void onPostExecute(Exception ex) {
        final Context context = contextRef.get();
        if (ex != null) {
            Logger.error(TAG, "pushy registration error", ex);
            listener.onRegistrationFailed(context);
        } else {
            Logger.info(TAG, "pushy registration success");
        }
    }
}
