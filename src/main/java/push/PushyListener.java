package push;

import android.content.Context;

import java.util.List;

import app.core.PushParams;
import app.storage.SecureStore;
import okhttp3.Authenticator;
import okhttp3.Interceptor;

/**
 * What one push provider supplies to register its token with the push host, and the record of
 * how that went: the time of the last success under each preference key, and a flag set by a
 * failure until the next success.
 */
public abstract class PushyListener {
    /**
     * A registration older than a day is sent again.
     */
    private static final long REGISTRATION_INTERVAL_MS = 24L * 60 * 60 * 1000;

    public abstract Authenticator getAuthenticator(Context context);

    public abstract SecureStore getSecureStore(Context context);

    public abstract List<Interceptor> getInterceptors(Context context);

    public abstract PushParams getPushParams();

    public abstract boolean shouldRegister();

    public abstract String[] getPreferenceKeys();

    public abstract String getProviderName();

    public SecureStore getPreferenceStore(Context context) {
        return getSecureStore(context);
    }

    private String badResultKey() {
        return "badPushResult" + getProviderName();
    }

    public boolean hasBadPushResult(Context context) {
        return "true".equals(getPreferenceStore(context).getValue(badResultKey()));
    }

    /**
     * True when any preference key holds no registration time, or one older than a day.
     */
    public boolean needsRegistration(Context context) {
        SecureStore store = getPreferenceStore(context);
        long now = System.currentTimeMillis();
        for (String key : getPreferenceKeys()) {
            if (now - store.getLong(key, 0L) > REGISTRATION_INTERVAL_MS) {
                return true;
            }
        }
        return false;
    }

    public void onRegistrationSucceeded(Context context) {
        SecureStore store = getPreferenceStore(context);
        String now = String.valueOf(System.currentTimeMillis());
        for (String key : getPreferenceKeys()) {
            store.storeValue(key, now);
        }
        store.deleteValue(badResultKey());
    }

    public void onRegistrationFailed(Context context) {
        getPreferenceStore(context).storeValue(badResultKey(), "true");
    }
}
