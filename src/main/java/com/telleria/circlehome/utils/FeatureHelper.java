/*
 * Builds the app's feature catalogue and starts features by local broadcast. getFeatures creates a
 * fresh list of FeatureInfo entries. Most entries pair a feature with a receiver, obtained from
 * that receiver class's getInstance, and with one or more action strings; a few carry only a
 * boolean. startFeature and sendBroadcast take an action string, wrap it in an Intent and hand it
 * to LocalBroadcastManager. startFeature posts asynchronously and reports whether any receiver
 * matched, while sendBroadcast dispatches synchronously before returning.
 */
package com.telleria.circlehome.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.push.PushActionReceiver;
import com.telleria.circlehome.Constants;
import com.telleria.circlehome.dashboard.FeatureDashboardStartReceiver;
import com.telleria.circlehome.filter.logic.FeatureFilterStartReceiver;
import com.telleria.circlehome.filter.logic.FeatureHomeFilterStartReceiver;
import com.telleria.circlehome.guestmode.logic.FeatureGuestModeStartReceiver;
import com.telleria.circlehome.hw.logic.FeatureHwStartReceiver;
import com.telleria.circlehome.logic.FeatureBedTimeStartReceiver;
import com.telleria.circlehome.logic.FeatureFocusTimeStartReceiver;
import com.telleria.circlehome.logic.features.FeatureTimeLimitsStartReceiver;
import com.telleria.circlehome.model.FeatureInfo;
import com.telleria.circlehome.ui.reward.FeatureRewardsStartReceiver;
import com.telleria.circlehome.usage.logic.FeatureUsageStartReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class FeatureHelper {

    private static final String logTag = "com.telleria.circlehome.utils.e";

    /**
     * A new list is built on every call, in the fixed order below. The boolean is false only for
     * the first three entries and true for all the others.
     */
    public static ArrayList<FeatureInfo> getFeatures() {
        ArrayList<FeatureInfo> features = new ArrayList<>();
        features.add(new FeatureInfo(Constants.FEATURE.WIFISIGNALSTRENGTH, false));
        features.add(new FeatureInfo(Constants.FEATURE.QRALTERNATIVE, false));
        features.add(new FeatureInfo(Constants.FEATURE.BASIC, false));
        features.add(new FeatureInfo(Constants.FEATURE.PAUSE, true));
        features.add(new FeatureInfo(Constants.FEATURE.DEVICES, true));
        FeatureRewardsStartReceiver frsr = FeatureRewardsStartReceiver.getInstance();
        // The constructor is called with one, two or three action strings after the receiver: two
        // here and for TIMELIMITS, three for FIREBASE, and one for the other entries that have a
        // receiver.
        features.add(new FeatureInfo(Constants.FEATURE.REWARDS, true, frsr, "com.telleria.circlehome.ACTION_START_REWARDS_CREATE", "com.telleria.circlehome.ACTION_START_REWARDS_SUMMARY"));
        FeatureUsageStartReceiver featureUsageStartReceiver = FeatureUsageStartReceiver.getInstance();
        features.add(new FeatureInfo(Constants.FEATURE.USAGE, true ,featureUsageStartReceiver, "com.telleria.circlehome.ACTION_STARTUSAGE"));
        FeatureFilterStartReceiver featureFilterStartReceiver = FeatureFilterStartReceiver.getInstance();
        features.add(new FeatureInfo(Constants.FEATURE.FILTER, true ,featureFilterStartReceiver, "com.telleria.circlehome.ACTION_STARTFILTER"));
        FeatureHomeFilterStartReceiver featureHomeFilterStartReceiver = FeatureHomeFilterStartReceiver.getInstance();
        features.add(new FeatureInfo(Constants.FEATURE.HOMEFILTER, true ,featureHomeFilterStartReceiver, "com.telleria.circlehome.ACTION_STARTHOMEFILTER"));
        FeatureBedTimeStartReceiver featureBedTimeStartReceiver = FeatureBedTimeStartReceiver.getInstance();
        features.add(new FeatureInfo(Constants.FEATURE.BEDTIME, true ,featureBedTimeStartReceiver, "com.telleria.circlehome.ACTION_STARTBEDTIME"));
        final FeatureTimeLimitsStartReceiver featureTimeLimitsStartReceiver = FeatureTimeLimitsStartReceiver.getInstance();
        features.add(new FeatureInfo(Constants.FEATURE.TIMELIMITS, true,
                featureTimeLimitsStartReceiver, "com.telleria.circlehome.ACTION_START_TIMELIMITS_PROFILE", "com.telleria.circlehome.ACTION_START_TIMELIMITS_PLATFORM_OPTION"));
        final FeatureFocusTimeStartReceiver fftr = FeatureFocusTimeStartReceiver.getInstance();
        features.add(new FeatureInfo(Constants.FEATURE.FOCUSTIME,true,fftr, "com.telleria.circlehome.ACTION_START_FOCUSTIME"));
        // HISTORY, like PAUSE, DEVICES and SETTINGS, is added with no receiver and no action
        // strings.
        features.add(new FeatureInfo(Constants.FEATURE.HISTORY, true ));
        FeatureDashboardStartReceiver featureDashboardStartReceiver = FeatureDashboardStartReceiver.getInstance();
        features.add(new FeatureInfo(Constants.FEATURE.DASHBOARD, true, featureDashboardStartReceiver, "com.telleria.circlehome.ACTION_START_DASHBOARD"));
        FeatureHwStartReceiver featureHwStartReceiver = FeatureHwStartReceiver.getInstance();
        features.add(new FeatureInfo(Constants.FEATURE.HW, true, featureHwStartReceiver, "com.telleria.circlehome.ACTION_START_HW" ) );
        PushActionReceiver pushActionReceiver = PushActionReceiver.getInstance();
        // One receiver is attached to three actions: two registration actions and one unregister
        // action.
        features.add(new FeatureInfo(Constants.FEATURE.FIREBASE, true, pushActionReceiver,
                "com.telleria.circlehome.ACTION_REGISTER_FIREBASE_PARENT", "com.telleria.circlehome.ACTION_REGISTER_FIREBASE_KID",
                "com.telleria.circlehome.ACTION_UNREGISTER_FB_PUSH"));
        FeatureGuestModeStartReceiver featureGuestModeStartReceiver = FeatureGuestModeStartReceiver.getInstance();
        features.add(new FeatureInfo(Constants.FEATURE.GUESTMODE,true, featureGuestModeStartReceiver, "com.telleria.circlehome.ACTION_START_GUESTMODE"));
        features.add(new FeatureInfo(Constants.FEATURE.SETTINGS, true));
        return features;
    }

    /**
     * Same as sendBroadcastWithExtras with no extras.
     */
    public static void sendBroadcast(final Context context, final String action) {
        sendBroadcastWithExtras(context, action, null);
    }

    /**
     * sendBroadcastSync runs every matching local receiver on the calling thread before returning,
     * so their work is done when this method returns. Unlike startFeatureWithExtras, no flags are
     * set and no result is reported.
     */
    public static void sendBroadcastWithExtras(final Context context, final String action, final Bundle bundleExtras) {
        AppLog.logDebug(logTag, "sendBroadcastSync action " + action);
        final LocalBroadcastManager localBroadcastHelper = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(action);
        // Null extras leave the intent with only its action; otherwise putExtras copies the
        // bundle's mappings into the intent.
        if (bundleExtras != null) intent.putExtras(bundleExtras);
        localBroadcastHelper.sendBroadcastSync(intent);
    }

    /**
     * Starts with no extras; see startFeatureWithExtras for what the result means.
     */
    public static boolean startFeature(final Context context, final String action) {
        return startFeatureWithExtras(context, action, null);
    }

    /**
     * Returns whatever LocalBroadcastManager.sendBroadcast reports.
     */
    public static boolean startFeatureWithExtras(final Context context, final String action, final Bundle bundleExtras) {
        // The action is set and logged before extras and flags are added, so the "startFeature"
        // log line shows only the action.
        final Intent broadcastIntent = createBroadcastIntent(action);
        if (bundleExtras != null) broadcastIntent.putExtras(bundleExtras);
        // These are activity-launch flags. LocalBroadcastManager matches receivers by action,
        // type, data and categories, so the flags do not change which receivers get the intent;
        // they only travel with it.
        broadcastIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // sendBroadcast queues delivery for the main thread and returns true if at least one
        // registered receiver matched, false otherwise. A true result does not mean the receiver
        // has already run.
        return LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    private static Intent createBroadcastIntent(final String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        AppLog.logDebug(logTag, "startFeature: " + intent.getAction());
        return intent;
    }
}
