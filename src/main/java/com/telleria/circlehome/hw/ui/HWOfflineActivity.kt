/*
 * Shows the hardware-offline screen on HwBindingActivity's binding by setting the connection-error
 * image and choosing which hint texts are visible.
 */
package com.telleria.circlehome.hw.ui

import android.os.Bundle
import android.view.View
import com.tornevan.circle.R

/**
 * Declared open, so subclasses inherit this onCreate setup.
 */
open class HWOfflineActivity : HwBindingActivity() {

    override fun getLayoutResId() = R.layout.activity_hwoffline

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.imgHwOffline.setImageResource(R.drawable.image_home_connectionerror)

        binding.txtUpdateCredentials.visibility = View.VISIBLE
        binding.extraView.visibility = View.VISIBLE

        hideViews(
            binding.txtCheckInternet,
            binding.txtCheckConnection,
            binding.txtCheckHomebase,
            binding.txtUpdateCredentials
        )
    }

}
