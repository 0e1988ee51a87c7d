package com.telleria.circlehome.logic.features;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telleria.circlehome.utils.AppLog;

import java.io.Serializable;
import java.util.HashMap;

public abstract class AbsFeatureStartReceiver extends BroadcastReceiver implements Serializable {
    private static final String TAG = AbsFeatureStartReceiver.class.getCanonicalName();

    // Maps start actions to the activity classes they launch
    protected HashMap<String, Class> mActionMap = new HashMap<>();

    @Override
    // Called when the broadcast is received
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.logDebug(TAG, "onReceive action=" + action);

        // Runs on every broadcast, so subclasses should use put with fixed keys so repeated calls
        // overwrite rather than grow the map.
        initActionMap();

        // Check if the action is one that originates from this feature
        if (action != null && mActionMap.containsKey(action)) {
            // The received intent itself, with its extras, is redirected to the mapped activity.
            // NEW_TASK is needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, mActionMap.get(action));
            context.startActivity(intent);
        }
    }

    public abstract void initActionMap();
}
