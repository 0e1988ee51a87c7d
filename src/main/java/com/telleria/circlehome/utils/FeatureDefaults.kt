/*
 * Assembles feature lists and enabled-state maps from FeatureRegistry and fixed defaults.
 * abFeatures filters the registry's cached features by name prefix. defaultFeatures combines
 * SubscriptionTrialUtils entries with fixed FeatureInfo entries, some tied to receiver singletons
 * and action strings. featureStates asks FeatureRegistry about each feature and then merges
 * vpnFeatureDefaults. Every getter builds a new collection on each access, so callers may change a
 * result without touching any other caller's copy.
 */
package com.telleria.circlehome.utils

import com.telleria.circlehome.Constants
import com.telleria.circlehome.cert_install.logic.FeatureCertInstallReceiver
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.FeatureInfo
import com.telleria.circlehome.ui.location.FeatureLocationStartReceiver
import push.PushyRegistry

object FeatureDefaults {
    private val TAG = FeatureDefaults::class.java.canonicalName

    @JvmStatic
    val abFeatures: ArrayList<FeatureInfo>
        get() {
            // The match ignores case, so a name such as "and_ab_x" is included.
            val abFeatureSet = FeatureRegistry.getCachedFeatures()
            val abFeatures = ArrayList<FeatureInfo>()
            for (feature in abFeatureSet) {
                if (feature.name.startsWith("AND_AB_", true)) {
                    abFeatures.add(feature)
                }
            }
            return abFeatures
        }

    @JvmStatic
    val defaultFeatures: ArrayList<FeatureInfo>
        get() {
            val defaultFeatures = ArrayList<FeatureInfo>()

            // This warning is logged on every access to the property.
            AppLog.logWarning(TAG, "getDefaultFeatures googlePlay specific features")
            // The subscription entries are added first, so they come before the fixed entries in
            // the returned list.
            defaultFeatures.addAll(SubscriptionTrialUtils.getFeatures())
            val pushyReceiver = PushyRegistry.getInstance()
            // The Pushy entry carries its receiver singleton and four action strings, the most of
            // any entry here.
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.PUSHY, true, pushyReceiver,
                    "com.telleria.circlehome.ACTION_REGISTER_PUSHY_PARENT",
                    "com.telleria.circlehome.ACTION_REGISTER_PUSHY_KID",
                    "com.telleria.circlehome.ACTION_LISTEN_PUSH",
                    "com.telleria.circlehome.ACTION_UNREGISTER_PUSHY_PUSH"))
            val certInstallReceiver = FeatureCertInstallReceiver.getInstance()
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.CERTINSTALL, false,
                    certInstallReceiver, "com.telleria.circlehome.ACTION_START_CERTINSTALL"))
            val locationReceiver = FeatureLocationStartReceiver.getInstance()
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.LOCATION, true,
                    locationReceiver, "com.telleria.circlehome.ACTION_STARTLOCATION"))
            // From here on, each entry has a null receiver and no action strings.
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.PROFILEBADGES, true, null))
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.SUB_INFO, true, null))
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.RECHARGE_BUNDLED, true, null))
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.RECHARGE_IAP, false, null))
            // FEATURETOUR passes the string "lifestyle" where the other entries pass a Boolean, so
            // FeatureInfo takes a differently typed value in that position.
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.FEATURETOUR, "lifestyle", null))
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.REFER_A_FRIEND, false, null))
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.AURA_LOGIN, false, null))
            defaultFeatures.add(
                FeatureInfo(Constants.FEATURE.ACCOUNT_DELETION, false, null))
            return defaultFeatures
        }

    // FeatureIdentity to Enabled state
    @JvmStatic
    val featureStates: Map<Constants.FeatureIdentity, Boolean>
        get() {
            // A HashMap is used, so iteration order does not follow insertion order.
            val featureStates: MutableMap<Constants.FeatureIdentity, Boolean> = HashMap()

            // Each second argument matches the Boolean that the same feature gets in
            // defaultFeatures; for example, CERTINSTALL is false in both, while FOCUSTIME appears
            // only here.
            featureStates[Constants.FEATURE.CERTINSTALL] = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.CERTINSTALL, false)

            featureStates[Constants.FEATURE.FOCUSTIME] = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.FOCUSTIME, false)

            featureStates[Constants.FEATURE.PROFILEBADGES] = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.PROFILEBADGES, true)

            // Recharge-related features
            featureStates[Constants.FEATURE.RECHARGE_BUNDLED] = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.RECHARGE_BUNDLED, true)
            featureStates[Constants.FEATURE.RECHARGE_IAP] = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.RECHARGE_IAP, false)
            featureStates[Constants.FEATURE.SUB_INFO] = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.SUB_INFO, true)
            featureStates[Constants.FEATURE.REFER_A_FRIEND] = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.REFER_A_FRIEND, false)
            featureStates[Constants.FEATURE.AURA_LOGIN] = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.AURA_LOGIN, false)
            featureStates[Constants.FEATURE.ACCOUNT_DELETION] = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.ACCOUNT_DELETION, false)

            // VPN features
            featureStates.putAll(vpnFeatureDefaults)
            return featureStates
        }

    // Default VPN Features
    val vpnFeatureDefaults: Map<Constants.VPNFEATURE, Boolean>
        get() {
            // A fresh map is built on each access, and all three flags are fixed at false.
            val features: MutableMap<Constants.VPNFEATURE, Boolean> = HashMap()
            val fastEnabled = false
            val httpsRedirects = false
            val filterNotifications = false

            features[Constants.VPNFEATURE.FEATURE_ID_FAST_REDIRECTS] = fastEnabled
            features[Constants.VPNFEATURE.FEATURE_ID_HTTPS_REDIRECTS] = httpsRedirects
            features[Constants.VPNFEATURE.FEATURE_ID_LOCAL_FILTER_NOTIFICATIONS] = filterNotifications
            return features
        }
}
