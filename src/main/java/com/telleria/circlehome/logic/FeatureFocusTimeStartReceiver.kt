/*
 * Single shared receiver that maps the focus-time start action to the focus-time summary screen
 * and leaves the handling of received intents to its base class.
 */
package com.telleria.circlehome.logic

import android.content.Context
import android.content.Intent
import com.telleria.circlehome.focustime.ui.FocusTimeSummaryActivity
import com.telleria.circlehome.logic.features.AbsFeatureStartReceiver

class FeatureFocusTimeStartReceiver private constructor() : AbsFeatureStartReceiver() {

    override fun initActionMap() {
        mActionMap["com.telleria.circlehome.ACTION_START_FOCUSTIME"] = FocusTimeSummaryActivity::class.java
    }

    public override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }

    companion object {
        private var instance: FeatureFocusTimeStartReceiver? = null

        @JvmStatic
        fun getInstance(): FeatureFocusTimeStartReceiver {
            // Created on the first call and reused after that; the private constructor makes this
            // the only way to obtain an instance.
            if (instance == null) {
                instance = FeatureFocusTimeStartReceiver()
            }
            return instance!!
        }
    }
}
