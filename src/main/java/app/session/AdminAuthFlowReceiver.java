/*
 * Keeps one process-wide receiver that listens through LocalBroadcastManager for the
 * auth-flow-success action and, on receiving it, calls onReconnected on whichever activity it is
 * currently bound to. registerReceiver obtains that instance through getInstance, which rebinds it
 * to the activity passed in, then always unregisters it before optionally registering it again.
 * Each broadcast enters through the base class onReceive, which logs and calls handleAuthFlow
 * here.
 */
package app.session;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import com.telleria.circlehome.ui.BaseActivity;
import com.telleria.circlehome.utils.AppLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AdminAuthFlowReceiver extends AbsAdminAuthFlowReceiver {
    private static final String TAG = AdminAuthFlowReceiver.class.getCanonicalName();

    /**
     * Shared by all activities; the most recent getInstance call decides which activity receives
     * callbacks.
     */
    private static AdminAuthFlowReceiver instance;

    private AdminAuthFlowReceiver(AppCompatActivity activity) {
        super(activity);
    }

    public static AdminAuthFlowReceiver getInstance(AppCompatActivity activity) {
        if (instance == null) {
            instance = new AdminAuthFlowReceiver(activity);
        }
        instance.setActivity(activity);
        return instance;
    }

    public static void registerReceiver(AppCompatActivity activity, boolean register) {
        AppLog.logDebug(TAG, "registerAdminAuthFlowReceiver register=" + register);
        LocalBroadcastManager localHelper = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        AppLog.logDebug(TAG, "registerAdminAuthFlowReceiver unregister");
        AdminAuthFlowReceiver receiver = AdminAuthFlowReceiver.getInstance(activity);
        // Unregistering first is a no-op when not registered and prevents a second registration
        // that would deliver each broadcast twice; with register false this is the whole effect.
        localHelper.unregisterReceiver(receiver);

        if (register) {
            IntentFilter filter = new IntentFilter();
            String[] intents = new String[]{
                    "com.telleria.circlehome.ACTION_AUTH_FLOW_SUCCESS",
            };
            for (int i = 0; i < intents.length; i++) {
                filter.addAction(intents[i]);
            }
            localHelper.registerReceiver(receiver, filter);
            AppLog.logDebug(TAG, "registerAdminAuthFlowReceiver register");
        }
    }

    @Override
    public void handleAuthFlow(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.logDebug(TAG, "AdminAuthFlowReceiver onReceive action=" + action);
        if (action == null) return;
        AppCompatActivity activity = getActivity();
        // The bound activity may have been collected since binding, in which case the broadcast is
        // dropped.
        if (activity == null) {
            AppLog.logDebug(TAG, "AdminAuthFlowReceiver onReceive activity null");
            return;
        }

        // The bound activity must be a BaseActivity for this cast to hold.
        if ("com.telleria.circlehome.ACTION_AUTH_FLOW_SUCCESS".equals(action)) {
            AppLog.logDebug(TAG, "AdminAuthFlowReceiver activity handleDataRefresh()");
            ((BaseActivity) activity).onReconnected();
        }
    }
}
