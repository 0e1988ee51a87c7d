/*
 * Provider that does nothing: applyDefaults and setEnabled discard their input, and isEnabled
 * reports every feature as disabled.
 */
package com.telleria.circlehome.logic.features

import com.telleria.circlehome.Constants

class RemoteFeatureProvider : FeatureProvider {
    override fun applyDefaults(featureMap: Map<Constants.VPNFEATURE, Boolean>) {
    }

    override fun isEnabled(featureId: Constants.VPNFEATURE): Boolean {
        return false
    }

    override fun setEnabled(featureId: Constants.VPNFEATURE, enabled: Boolean) {
    }
}
