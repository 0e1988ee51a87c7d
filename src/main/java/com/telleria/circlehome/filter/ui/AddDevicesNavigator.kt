/*
 * Once an activity is attached and the account is limited, points the filter settings screen at
 * the add-devices landing activity instead of its usual target.
 */
package com.telleria.circlehome.filter.ui

import android.app.Activity
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.ui.devices.AddDevicesLandingActivity

class AddDevicesNavigator : ActivityAware() {
    override fun setActivity(act: Activity) {
        if (SubscriptionManager.isAccountLimited(act.applicationContext)) {
            // The cast is unchecked, so a limited account attaching any other activity throws
            // ClassCastException.
            val fsa = act as FilterSettingsActivity
            fsa.setTargetClass(AddDevicesLandingActivity::class.java)
        }
    }
}
