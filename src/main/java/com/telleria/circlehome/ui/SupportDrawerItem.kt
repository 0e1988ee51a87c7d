/*
 * Sets a VPN click listener on the hosting DeviceSettingsActivity that opens a support article URL
 * using the application context.
 */
package com.telleria.circlehome.ui

import android.app.Activity
import com.telleria.circlehome.ui.devices.settings.DeviceSettingsActivity
import com.telleria.circlehome.utils.CircleUtils

class SupportDrawerItem : ActivityAware() {
    override fun setActivity(act: Activity?) {
        if(act != null) {
            (act as DeviceSettingsActivity).setVpnClickListener {
                CircleUtils.openUrl(
                    (act as DeviceSettingsActivity).applicationContext,
                    "https://support.example/hc/en-us/articles/360025180511"
                )
            }
        }
    }
}
