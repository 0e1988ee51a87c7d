/*
 * Shows a certificate-install entry in the drawer when the CERTINSTALL feature is on (default off)
 * and the device is not a Chrome OS ARC device; tapping the entry starts the cert install feature
 * action, while the selection and refresh hooks do nothing.
 */
package com.telleria.circlehome.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.FeatureHelper
import com.tornevan.circle.R

class CertInstallDrawerItem : ActivityAware() {
    override fun setActivity(act: Activity) {
        val appContext = act.applicationContext

        // When this condition fails, the view keeps whatever visibility the layout gave it;
        // nothing here hides it.
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.CERTINSTALL, false)
            && !CircleUtils.isChromeOsArcDevice(appContext)
        ) {
            val itemInstallCert =
                act.findViewById<View>(R.id.txtItemInstallCert) as TextView
            itemInstallCert.setText(R.string.cert_install_drawer)
            itemInstallCert.visibility = View.VISIBLE
            itemInstallCert.setOnClickListener {
                // Started through the CERTINSTALL feature action, whose receiver opens the
                // certificate install screen (the same route onboarding takes).
                FeatureHelper.startFeature(act, "com.telleria.circlehome.ACTION_START_CERTINSTALL")
            }
        }
    }

    fun isSelected(act: Activity): Boolean {
        return false
    }

    fun refresh(act: Activity) {
    }
}
