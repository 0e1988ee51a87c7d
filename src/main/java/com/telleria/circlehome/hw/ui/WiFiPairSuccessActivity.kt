/*
 * Pairing success screen whose continue button opens the router compatibility landing screen and
 * passes the profile screen class as the next-class extra, while a hardware cache update goes
 * straight to the profile screen.
 */
package com.telleria.circlehome.hw.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R

class WiFiPairSuccessActivity : WiFiPairedActivity() {
    override fun getLayoutResId(): Int =
        R.layout.activity_abshwob

    override fun initViews() {
        // super.initViews is not called, so this override only hides the back button.
        backButton.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = applicationContext
        val nextClass: Class<*>? = UiHelper.getProfileActivityClass(context)

        continueButton.setOnClickListener { v ->
            openNextClass(context, nextClass, v)
        }
    }

    override fun onHwCacheUpdated() {
        val i = intent
        val c: Class<*>? = UiHelper.getProfileActivityClass(applicationContext)
        i.setClass(applicationContext, c)
        i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(i)
    }

    private fun openNextClass(context: Context, c: Class<*>?, v: View) {
        intent.setClass(context, HWRouterCompatibilityLandingActivity::class.java)
        // Class is Serializable, so this stores the resolved profile class, which may be null, as
        // a serializable extra.
        intent.putExtra("com.telleria.circlehome.EXTRA_NEXTCLASS", c)
        startActivity(intent)
    }
}
