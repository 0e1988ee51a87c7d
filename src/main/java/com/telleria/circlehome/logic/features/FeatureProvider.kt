/*
 * Contract for reading, writing and seeding the on/off state of each VPNFEATURE.
 */
package com.telleria.circlehome.logic.features

import com.telleria.circlehome.Constants

interface FeatureProvider {
    fun isEnabled(featureId: Constants.VPNFEATURE): Boolean
    fun setEnabled(featureId: Constants.VPNFEATURE, enabled: Boolean)
    fun applyDefaults(featureMap: Map<Constants.VPNFEATURE, Boolean>)
}
