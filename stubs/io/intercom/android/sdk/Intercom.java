// Stand-in for the Intercom SDK (its dependencies are not served here): keeps the registered user
// and attributes in memory and contacts nothing.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

public class Intercom {
    public enum Visibility { GONE, VISIBLE }

    private static final Intercom CLIENT = new Intercom();

    private String appId;
    private String userId;
    private final Map<String, Object> customAttributes = new HashMap<>();
    private Visibility inAppMessageVisibility = Visibility.VISIBLE;

    private Intercom() {
    }

    /** Records the app's keys; the stand-in reaches no Intercom service. */
    public static void initialize(android.app.Application application, String apiKey, String appId) {
        CLIENT.appId = appId;
    }

    public static Intercom client() {
        return CLIENT;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        userId = registration.getUserId();
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        customAttributes.putAll(userAttributes.customAttributes);
    }

    public synchronized void setInAppMessageVisibility(Visibility visibility) {
        inAppMessageVisibility = visibility;
    }

    /** Forgets the registered user and their attributes. */
    public synchronized void reset() {
        userId = null;
        customAttributes.clear();
    }
}
