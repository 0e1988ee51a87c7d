package app.push;

import android.content.Context;

import push2.AbstractPushConfig;
import app.storage.SecureStore;

/**
 * Push registration configuration for the Firebase provider.
 */
public class FirebasePushRegistrar extends AbstractPushConfig {


    /********************************
     * Constructor
     * @param ctx The application context
     ********************************/
    public FirebasePushRegistrar(Context ctx){
        super(ctx);
    }


    /********************************************************
     * Preference Store

     ********************************************************/

    /**
     * Returns the preference store provided by the base configuration.
     * @param ctx The context
     * @return The {@link SecureStore}
     */
    @Override
    public SecureStore getPreferenceStore(Context ctx) {
        // Overridden without changing behaviour; the store comes from the base configuration
        // unchanged.
        return super.getPreferenceStore(ctx);
    }

    /**
     * Gets the preference keys to track for this provider.
     * @return The preference keys
     */
    @Override
    public String[] getPreferenceKeys() {
        // A single key is tracked. A new array is built on every call, so a caller that modifies
        // the returned array does not affect later calls.
        String[] keys = { "lastPushRegistrationTimeFirebase" };
        return keys;
    }

    /**
     * Gets the provider name
     * @return The name of the push provider
     */
    @Override
    public String getProviderName() {
        // Fixed lower-case name; anything comparing against it must match this string exactly.
        return "firebase";
    }

}
