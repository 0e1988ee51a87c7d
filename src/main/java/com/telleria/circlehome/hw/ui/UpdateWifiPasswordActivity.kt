/*
 * Screen that explains how to update the Wi-Fi password and then forwards the user to the next
 * setup step. HardwareSetupActivity gets the binding from createContentView and the styled toolbar
 * from initViews, and onCreate then fills in the content. openWifiSetup is open so subclasses can
 * change where the action button leads.
 */
package com.telleria.circlehome.hw.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.AbshwobBinding
import com.telleria.circlehome.ui.ToolbarActivity
import com.tornevan.circle.R

open class UpdateWifiPasswordActivity : HardwareSetupActivity() {
    protected lateinit var binding: AbshwobBinding


    override fun createContentView(): View {
        binding = AbshwobBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_abshwob

    override fun initViews() {
        val config = ToolbarActivity.ToolbarConfig()
            .setActionIconColor(R.color.secondary)
            .setTitleColor(R.color.primary)
            .setTitleRes(R.string.hw_title_updatewifi)
        applyToolbarConfig(config)
        // Sends toolbar back taps through the normal back handling, so any onBackPressed override
        // also applies here.
        backButton.setOnClickListener({ v: View? -> onBackPressed() })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.mainImage.setImageResource(R.drawable.image_settings_updatepw)
        binding.titleText.setText(R.string.hw_msgtitle_updatewifi)
        binding.messageText.setText(R.string.hw_msg_updatewifi)
        binding.actionButton.setOnClickListener({ v: View? -> openWifiSetup() })
    }

    /**
     * The FINDCIRCLE extra defaults to true. A missing extra or a true value opens
     * FindHWUpdateWiFiActivity, and only an explicit false opens ConnectHotspotActivity.
     */
    open fun openWifiSetup() {
        val cuuid = intent.getStringExtra("com.telleria.circlehome.EXTRA_CUUID")
        val findCircle = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_FINDCIRCLE", true)
        val nextActivity: Class<out Activity> =
            if (findCircle)
                FindHWUpdateWiFiActivity::class.java
            else
                ConnectHotspotActivity::class.java
        // Retargets this activity's own intent, which replaces its flags with SINGLE_TOP alone. It
        // writes the CUUID back, or null if none was supplied, and marks UPDATEWIFI true. That is
        // the same extra SetupIncompleteActivity reads when it chooses its next screen.
        startActivity(
            intent.setClass(applicationContext, nextActivity)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("com.telleria.circlehome.EXTRA_CUUID", cuuid)
                .putExtra("com.telleria.circlehome.EXTRA_UPDATEWIFI", true))
    }
}
