/*
 * Shows a static home-setup-complete message, and its action button sends the user to the home
 * screen through UiHelper.
 */
package com.telleria.circlehome.hw.ui

import android.os.Bundle
import android.view.View
import app.binding.AbshwobBinding
import com.telleria.circlehome.ui.BaseSetupActivity
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R

class SetupHomeCompleteActivity : BaseSetupActivity() {
    lateinit var binding: AbshwobBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AbshwobBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Set up action button
        binding.actionButton.setText(R.string.letsgo)
        binding.actionButton.setOnClickListener({ v: View? -> UiHelper.goToHomeFromAppCompat(this) })

        // Set up the content
        binding.mainImage.setImageResource(R.drawable.image_hwsetup_homeprofile)
        binding.titleText.setText(R.string.hwob_title_homesetup_complete)
        binding.messageText.setText(R.string.hwob_msg_homesetup_complete)
    }
}
