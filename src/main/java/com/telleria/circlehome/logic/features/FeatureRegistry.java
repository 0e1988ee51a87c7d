package com.telleria.circlehome.logic.features;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.FeatureInfo;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.FeatureDefaults;
import com.telleria.circlehome.utils.FeatureHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FeatureRegistry {
    private static final String TAG = "com.telleria.circlehome.logic.features.a";
    public static HashMap<String, FeatureInfo> featureMap = new HashMap<>();

    /**
     * Merge the given features into a centralized set, preferring cached feature configs
     *
     * @param featureSet     set of feature info objects
     * @param iFeatureCacheList list of feature configs to merge
     */
    private static void mergeFeatures(Set<FeatureInfo> featureSet, ArrayList<FeatureInfo> iFeatureCacheList) {
        // For each name, a cached config wins over the one in the list. HashSet.add keeps the
        // element already present when an equal one is added, so the first equal entry merged
        // stays.
        FeatureInfo featureInfo;
        FeatureInfo defaultFeatureInfo;

        for (FeatureInfo feature : iFeatureCacheList) {
            // Check if the feature is in the cache-
            // if it is, use the cached config
            if ((defaultFeatureInfo = CacheMediator.getInstance().getFeatureByName(feature.getName())) != null) {
                featureInfo = defaultFeatureInfo;
            }
            // Otherwise, use the given feature
            else {
                featureInfo = feature;
            }

            featureSet.add(featureInfo);
        }

    }

    /**
     * Fetch feature configs from the cache and combine with the defaults into a set
     *
     * @return set of FeatureInfo objects, combination of defaults and cache
     */
    public static Set<FeatureInfo> getCachedFeatures() {

        AppLog.logError(TAG, "getCachedFeatureSet");
        Set<FeatureInfo> featureSet = new HashSet<>();
        // Order matters. Entries from FeatureHelper (or their cached versions) are added first, so
        // defaults only survive where FeatureInfo equality finds no earlier match.
        mergeFeatures(featureSet, FeatureHelper.getFeatures());
        mergeFeatures(featureSet, FeatureDefaults.getDefaultFeatures());
        return featureSet;
    }

    /**
     * Get a list of all feature keys
     * @return String list of feature keys
     */
    public static String[] getFeatureKeys() {
        // toggleAllFeatures only touches these keys. A FEATURE constant not listed here is left as
        // it is.
        return new String[]{
                Constants.FEATURE.PAUSE.toString(),
                Constants.FEATURE.LOCATION.toString(),
                Constants.FEATURE.REWARDS.toString(),
                Constants.FEATURE.BEDTIME.toString(),
                Constants.FEATURE.TIMELIMITS.toString(),
                Constants.FEATURE.FOCUSTIME.toString(),
        };
    }

    /**
     * Initialize and store feature toggles to the cache
     */
    public static void initFeatures() {
        AppLog.logWarning(TAG, "initFeatures");

        // Merge features from the cache and defaults, and save to the cache
        for (FeatureInfo feature : FeatureRegistry.getCachedFeatures()) {
            // Writes every merged config back. Cached entries are rewritten as found, and defaults
            // fill names the cache lacked.
            updateFeatureToggle(feature.getName(), feature);
        }
    }

    /**
     * Check if a feature is enabled. Also checks default if not found
     *
     * @param featureKey    feature key
     * @param defaultToggle default toggle for the feature
     * @return true if the feature is enabled
     */
    public static boolean isFeatureEnabled(Constants.FEATURE featureKey, boolean defaultToggle) {
        return CacheMediator.getInstance().getIsFeatureEnabled(featureKey.toString(), defaultToggle);
    }

    /**
     * Check if a feature is enabled. Also checks default if not found
     *
     * @param featureName   string name of the feature
     * @param defaultToggle default toggle for the feature
     * @return true if the feature is enabled
     */
    public static boolean isFeatureEnabledByName(String featureName, boolean defaultToggle) {
        return CacheMediator.getInstance().getIsFeatureEnabled(featureName, defaultToggle);
    }

    /**
     * Re-register the start receiver of a single feature
     *
     * @param context     context of the calling activity or service
     * @param featureInfo FeatureInfo model object to register
     */
    public static void registerFeatureStartReceiver(Context context, FeatureInfo featureInfo) {

        BroadcastReceiver receiver = featureInfo.getStartReceiver();
        // If the broadcast is null, then it is not a valid feature
        // Therefore, do not register a receiver
        if (receiver == null) {
            return;
        }

        // The cached toggle wins. featureInfo.getIsEnabled() is used only when the cache has no
        // entry for this name.
        boolean isEnabled = isFeatureEnabledByName(featureInfo.getName(), featureInfo.getIsEnabled());
        LocalBroadcastManager helper = LocalBroadcastManager.getInstance(context);
        // Unregistering first means a re-registered feature ends up with one registration, and a
        // disabled one ends up with none.
        helper.unregisterReceiver(receiver);

        // Only register the receivers if the feature is enabled
        if (isEnabled) {
            // Register the broadcast receiver
            IntentFilter intentFilter = new IntentFilter();
            // An enabled feature must supply a non-null action array. An empty array registers a
            // filter that matches nothing.
            for (String action : featureInfo.getStartActions()) {
                intentFilter.addAction(action);
            }

            helper.registerReceiver(receiver, intentFilter);
            AppLog.logDebug(TAG, "registerFeatureStartReceivers "
                    + featureInfo.getName() + ", " + Arrays.toString(featureInfo.getStartActions()));
        }
    }

    /**
     * Register broadcast receivers for the given set of features
     *
     * @param context context of the calling activity or service
     */
    public static void registerFeatureStartReceivers(Context context) {
        AppLog.logDebug(TAG, "registerFeatureStartReceivers");

        for (FeatureInfo feature : FeatureRegistry.getCachedFeatures()) {
            registerFeatureStartReceiver(context, feature);
        }

    }

    /**
     * Set an ab feature to the given value
     *
     * @param featureName  name of the feature
     * @param featureValue value of the feature
     */
    public static void setAbFeatureValue(Context context, String featureName, String featureValue) {
        // Stored under "abFeatureValue" plus the name. getAbFeatureValue must use the same prefix
        // to read it back.
        CircleMediaDatabase.get(context).storeValue("abFeatureValue" + featureName, featureValue);
    }

    /**
     * Returns the stored value of an ab feature
     * @param featureName name of the feature
     * @return featureValue corresponding to the feature name
     */
    public static String getAbFeatureValue(Context context, String featureName) {
        return CircleMediaDatabase.get(context).getValue("abFeatureValue" + featureName);
    }

    /**
     * Toggles a feature enabled state and saves it into the cache
     *
     * @param context    context of the calling activity or service
     * @param featureKey feature key
     * @param enabled    true if enabled, false if disabled
     */
    public static void setFeatureEnabled(Context context, Constants.FEATURE featureKey, boolean enabled) {
        FeatureInfo currFeature = CacheMediator.getInstance().getFeatureByName(featureKey.toString());
        // A feature with no cache entry is not added, so the call does nothing.
        if (currFeature != null) {
            currFeature.setEnabled(enabled);
            // Update the toggle in the cache
            updateFeatureToggle(featureKey.name(), currFeature);
            // Register the new toggled receiver
            registerFeatureStartReceiver(context, currFeature);
        }
    }

    /**
     * Enable or disable all features
     *
     * @param allEnabled true for all disabled, false for all enabled
     */
    public static void toggleAllFeatures(boolean allEnabled) {
        // Passing true disables every listed feature, and false enables them. Unlike
        // setFeatureEnabled, receivers are not re-registered here, so they keep their old
        // registration until registerFeatureStartReceivers runs.
        CacheMediator cache = CacheMediator.getInstance();
        FeatureInfo currFeature;
        for (String featureKey : FeatureRegistry.getFeatureKeys()) {
            if ((currFeature = cache.getFeatureByName(featureKey)) != null) {
                currFeature.setEnabled(!allEnabled);
                updateFeatureToggle(featureKey, currFeature);
            }
        }
    }

    /**
     * Modify feature config object for the given feature, and save to the cache
     *
     * @param featureKey feature key
     * @param feature    FeatureInfo object with the feature configs
     */
    public static void updateFeatureToggle(String featureKey, FeatureInfo feature) {
        AppLog.logError(TAG, String.format("updateFeatureToggle {%s, %s}", featureKey, feature.getIsEnabled()));
        // The cache entry is keyed by the string passed in, not by feature.getName().
        CacheMediator.getInstance().updateFeatureConfigCache(featureKey, feature);
    }

}
