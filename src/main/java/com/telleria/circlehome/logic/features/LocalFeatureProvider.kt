/*
 * Stores VPN feature flags as the strings "true" or "false" in CircleMediaDatabase, with one key
 * per feature built by keyFor. applyDefaults writes a default only where hasStoredValue finds no
 * entry. isEnabled reads the stored string back and treats a missing entry as disabled.
 */
package com.telleria.circlehome.logic.features

import android.content.Context
import com.telleria.circlehome.Constants
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.utils.AppLog

class LocalFeatureProvider(
    private val mAppCtx: Context
) : FeatureProvider
{
    private val TAG = LocalFeatureProvider::class.java.canonicalName ?: ""

    override fun applyDefaults(featureMap: Map<Constants.VPNFEATURE, Boolean>) {
        for ((feature, enabledByDefault) in featureMap) {
            // Only absent keys are written, so repeated calls leave values set earlier through
            // setEnabled untouched.
            if (!hasStoredValue(feature)) {
                AppLog.logDebug(TAG, "Setting default value for $feature")
                setEnabled(feature, enabledByDefault)
            }
        }
    }

    override fun isEnabled(featureId: Constants.VPNFEATURE): Boolean {
        // Any stored string other than exactly "true" counts as disabled.
        val enabled =
            if (hasStoredValue(featureId)) {
                "true" == CircleMediaDatabase.get(mAppCtx.applicationContext)
                    .getValue(keyFor(featureId))
            } else {
                false
            }
        
        AppLog.logError(TAG, "getIsEnabled returned $enabled for $featureId")
        return enabled
    }

    override fun setEnabled(featureId: Constants.VPNFEATURE, enabled: Boolean) {
        CircleMediaDatabase.get(mAppCtx.applicationContext)
            .storeValue(keyFor(featureId), if (enabled) "true" else "false")
        AppLog.logError(TAG, "updateToggle storing ${if (enabled) "true" else "false"} for $featureId")
    }

    fun keyFor(featureId: Constants.VPNFEATURE): String {
        // Combines ordinal and name, e.g. ordinal 3 named X gives LOCALFEATUREPROVIDER_3_X;
        // reordering the enum changes the key, so earlier stored values are no longer found.
        return "LOCALFEATUREPROVIDER_${featureId.ordinal}_$featureId"
    }

    fun hasStoredValue(featureId: Constants.VPNFEATURE): Boolean {
        return CircleMediaDatabase.get(mAppCtx.applicationContext)
            .getValue(keyFor(featureId)) != null
    }
}
