/*
 * Base broadcast receiver that holds its activity only through a weak reference and forwards every
 * received intent, after logging its action, to the subclass hook handleAuthFlow. Subclasses read
 * the activity with getActivity and may rebind it with setActivity.
 */
package app.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.telleria.circlehome.utils.AppLog;

import java.lang.ref.WeakReference;

public abstract class AbsAdminAuthFlowReceiver extends BroadcastReceiver {
    private static final String TAG = AbsAdminAuthFlowReceiver.class.getCanonicalName();

    /**
     * Weak so the receiver does not keep a finished activity alive; it reads back as null if never
     * set or once collected.
     */
    private WeakReference<AppCompatActivity> activityRef;

    protected AppCompatActivity getActivity() {
        return (activityRef == null) ? null : activityRef.get();
    }

    protected void setActivity(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public AbsAdminAuthFlowReceiver(AppCompatActivity activity) {
        setActivity(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.logDebug(TAG, "AbsAdminAuthFlowReceiver onReceive action=" + action);

        handleAuthFlow(context, intent);
    }

    public abstract void handleAuthFlow(Context context, Intent intent);
}
