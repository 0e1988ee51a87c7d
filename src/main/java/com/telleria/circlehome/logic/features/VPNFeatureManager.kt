/*
 * Process-wide singleton that picks a feature provider and answers VPN feature queries through it.
 * Construction reads the saved provider type, falling back to LOCAL. initProvider then writes that
 * type back, builds the provider and seeds it with FeatureDefaults. isFeatureEnabled maps a
 * numeric id to a VPNFEATURE and applies a Chromebook override for HTTPS redirects before
 * deferring to mProvider. setFeatureEnabled writes straight through to the provider.
 */
package com.telleria.circlehome.logic.features

import android.content.Context
import com.telleria.circlehome.Constants
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.FeatureDefaults

/**
 * Central manager for managing the local and remote VPN feature flags.
 * This class should abstract the work of determining if a feature flag is enabled or not.
 */
class VPNFeatureManager private constructor(
    context: Context
) {
    companion object {
        private val TAG: String = VPNFeatureManager::class.java.canonicalName ?: ""

        @Volatile
        private var instance: VPNFeatureManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized makes sure only one instance is built; later calls
         * ignore the context they pass.
         */
        @JvmStatic
        fun getOrCreate(appCtx: Context): VPNFeatureManager =
            instance ?: synchronized(this) {
                instance ?: run {
                    VPNFeatureManager(appCtx).also { instance = it }
                }
            }
    }
    
    enum class ProviderTypes {
        LOCAL,
        REMOTE
    }

    lateinit var mProvider: FeatureProvider

    /**
     * mProvider is lateinit, so initProvider must run here before any query or setter touches it.
     */
    init {
        val providerType = loadProviderType(context)
        initProvider(context, providerType)
    }

    fun isFeatureEnabled(featureId: Int, ctx: Context): Boolean {
        // Matches on the featureId property, not the ordinal; an id with no matching entry makes
        // the method return false.
        val feature = Constants.VPNFEATURE.entries.firstOrNull { it.featureId == featureId }
        if (feature == null) {
            AppLog.logWarning(TAG, "FeatureEnum $feature not found, key not available or does not match C flags")
            return false
        }

        // HTTPS redirects are always disabled on Chromebooks.
        if (feature.featureId == Constants.VPNFEATURE.FEATURE_ID_HTTPS_REDIRECTS.featureId) {
            if (CircleUtils.isChromeOsArcDevice(ctx)) {
                AppLog.logDebug(TAG, "getIsFeatureEnabled: Disable HTTPS redirect for Chromebooks")
                return false
            }
        }

        val enabled: Boolean = mProvider.isEnabled(feature)
        AppLog.logError(TAG, "Returning $enabled for feature $feature")
        return enabled
    }

    fun loadProviderType(ctx: Context): ProviderTypes {
        val str = CircleMediaDatabase.get(ctx).getValue("vpnFeatureProvider")
        return if (str == null) {
            ProviderTypes.LOCAL
        } else {
            // valueOf throws IllegalArgumentException if the stored string is not exactly LOCAL or
            // REMOTE.
            ProviderTypes.valueOf(str)
        }
    }

    fun initProvider(ctx: Context, providerType: ProviderTypes) {
        // Persisting the type first means the next construction reads back the same provider
        // choice.
        CircleMediaDatabase.get(ctx).storeValue("vpnFeatureProvider", providerType.name)
        mProvider = when (providerType) {
            ProviderTypes.LOCAL -> LocalFeatureProvider(ctx)
            ProviderTypes.REMOTE -> RemoteFeatureProvider()
        }
        
        AppLog.logError(TAG, "Pointing to $mProvider")

        // Apply defaults
        val defaults: Map<Constants.VPNFEATURE, Boolean> = FeatureDefaults.vpnFeatureDefaults
        mProvider.applyDefaults(defaults)
    }

    fun setFeatureEnabled(featureId: Constants.VPNFEATURE, enabled: Boolean) {
        mProvider.setEnabled(featureId, enabled)
    }
}
