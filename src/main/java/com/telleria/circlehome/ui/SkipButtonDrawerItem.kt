/*
 * Makes the empty-state skip button visible in the given activity, ignoring a null activity;
 * nothing here hides the button again or sets its click action.
 */
package com.telleria.circlehome.ui

import android.app.Activity
import android.view.View
import android.widget.Button
import com.tornevan.circle.R

class SkipButtonDrawerItem : ActivityAware() {
    override fun setActivity(act: Activity?) {
        if (act != null) {
            act.findViewById<Button>(R.id.btnEmptySkip).visibility = View.VISIBLE
        }
    }
}
