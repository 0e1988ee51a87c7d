// Stand-in for the Apptentive feedback SDK (not served here): keeps the registration and contacts
// nothing.
package apptentive.com.android.feedback;

import android.app.Application;

public final class Apptentive {
    private static ApptentiveConfiguration configuration;

    private Apptentive() {
    }

    public static synchronized void register(Application application, ApptentiveConfiguration config) {
        configuration = config;
    }
}
