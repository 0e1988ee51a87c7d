package tracking;

import android.app.Activity;

import com.telleria.circlehome.utils.AppLog;

import java.lang.ref.WeakReference;

/**
 * Remembers the screen most recently reported through track(), without keeping it alive.
 */
public class ActivityTracker {
    private static final String TAG = ActivityTracker.class.getCanonicalName();
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private WeakReference<Activity> current = new WeakReference<>(null);

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(Activity activity) {
        AppLog.logDebug(TAG, "track " + (activity == null ? null : activity.getClass().getSimpleName()));
        current = new WeakReference<>(activity);
    }
}
