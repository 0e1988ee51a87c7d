/*
 * Success screen shown after a Wi-Fi password update, built on the password update screen with its
 * own layout, texts and image. Its single action button leads to the router compatibility check.
 * The toolbar back button is hidden, and the system back key clicks that same action instead. Its
 * Wi-Fi setup step returns to the home screen and clears the screens above it.
 */
package com.telleria.circlehome.hw.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.telleria.circlehome.extensions.capitalizeWords
import com.telleria.circlehome.ui.HomeActivity
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R
import app.ui.bottomsheet.ViewUtils

class UpdateWifiPasswordSuccessActivity : UpdateWifiPasswordActivity() {
    override fun getLayoutResId(): Int =
        R.layout.activity_abshwob

    override fun openWifiSetup() {
        UiHelper.startActivityClearTop(this, HomeActivity::class.java, true)
    }

    override fun initViews() {
        super.initViews()

        val titleText = getString(R.string.hw_msgtitle_wifiupdated).capitalizeWords()
        applyToolbarConfig(ToolbarConfig().setTitleText(titleText))
        backButton.visibility = View.GONE
    }

    override fun onBackPressed() {
        ViewUtils.performClick(binding.actionButton)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(binding) {
            titleText.setText(R.string.hw_msgtitle_wifiupdated)
            messageText.setText(R.string.hw_msg_wifiupdated)
            mainImage.setImageResource(R.drawable.image_settings_updatepwsuccess)
            actionButton.setText(R.string.hw_btn_compatibilitycheck)
            actionButton.setOnClickListener { v -> openCompatibilityCheck(v) }
        }
    }

    private fun openCompatibilityCheck(v: View) {
        intent.setClass(applicationContext, HWRouterCompatibilityLandingActivity::class.java)
        // Reusing the incoming intent carries its extras into the compatibility screen, and
        // assigning flags replaces any flags it already had.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }
}
