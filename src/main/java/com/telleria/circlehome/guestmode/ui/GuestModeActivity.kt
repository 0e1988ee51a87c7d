/*
 * Shows a guest-mode onboarding screen. Its title, message and button label depend on whether the
 * device is a ChromeOS ARC device, and its main button opens either the location-permission screen
 * or the battery screen, according to a feature flag. The view binding is created in
 * createContentView and read in onCreate after super.onCreate, so the binding only exists if that
 * order holds.
 */
package com.telleria.circlehome.guestmode.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.ActivateAdminBinding
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.ob.user.BatteryWLActivity
import com.telleria.circlehome.ui.ob.user.LocationPermissionsActivity
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R

class GuestModeActivity : ToolbarActivity() {

    /**
     * Because this is lateinit, any read before createContentView assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivateAdminBinding

    override fun getLayoutResId(): Int {
        return R.layout.activity_adminob_abs1
    }

    override fun createContentView(): View {
        binding = ActivateAdminBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        // toolbar config
        applyToolbarConfig(
            ToolbarConfig()
                .setTitleRes(R.string.ob_user_header)
        )

        backButton.setOnClickListener {
            onBackClicked(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.imageView.setImageResource(R.drawable.image_kidob_guestmode)

        // check and fill the view according to the device platform
        if (CircleUtils.isChromeOsArcDevice(applicationContext)) {
            // Chromebook devices get their own wording and a "got it" label instead of "continue".
            setTexts(R.string.guestmode_title_chromebook,
                R.string.guestmode_msg_chromebook,
                R.string.gotit)
        } else {
            setTexts(R.string.guestmode_title,
                R.string.guestmode_msg,
                R.string.continue_txt)
        }

        binding.btnPrimary.setOnClickListener {
            onGotItClicked(it)
        }
    }

    private fun onGotItClicked(view : View) {
        //launch the next screen
        launchNextScreen(applicationContext)
    }

    /**
     * Builds an explicit intent for the given context but starts it from this activity. This
     * activity is not finished, so going back from the next screen returns here.
     */
    fun launchNextScreen(ctx: Context) {
        val intent = Intent()
        // The location feature flag decides which screen comes next
        if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.LOCATION, true)) {
            intent.setClass(ctx, LocationPermissionsActivity::class.java)
        } else {
            intent.setClass(ctx, BatteryWLActivity::class.java)
        }
        startActivity(intent)
    }

    private fun onBackClicked(view : View) {
        // back to previous screen
        super.onBackPressed()
    }

    /**
     * Takes string resource IDs, not strings, for the title, the message and the primary button.
     */
    private fun setTexts(titleID: Int, msgID: Int, btnID: Int) {
        binding.titleText.setText(titleID)
        binding.messageText.setText(msgID)
        binding.btnPrimary.setText(btnID)
    }
}
