package com.telleria.circlehome.ui.ob.admin

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.devices.AssignDevicesActivity
import com.tornevan.circle.R
import app.binding.ActivateAdminBinding
import logging.Logger
import app.ui.bottomsheet.ViewUtils

class RestrictAppDeletionActivity : ToolbarActivity() {
    lateinit var binding: ActivateAdminBinding

    companion object {
        private val TAG: String = RestrictAppDeletionActivity::class.java.canonicalName
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_adminob_abs1
    }

    /**
     * binding is set only here; onCreate reads it right after super.onCreate, so the base class
     * must have called this by then.
     */
    override fun createContentView(): View? {
        binding = ActivateAdminBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        Logger.debug(TAG, "initViews")

        applyToolbarConfig(ToolbarConfig())

        // Back button isn't used so make it invisible
        backButton.visibility = View.INVISIBLE
    }

    public override fun onCreate(b: Bundle?) {
        super.onCreate(b)

        UiHelper.clearButtonDecor(binding!!.btnPrimary)
        Logger.debug(TAG, "Set views for added iOS device since this screen is only rea")

        // Set image, title, and body text
        binding!!.imageView.setImageResource(R.drawable.image_deletionprevention_ios)
        binding!!.titleText.text = getString(R.string.prevent_deletion_title_ios)
        binding!!.messageText.text = getString(R.string.prevent_deletion_body_ios)

        // Set up button text and onClick functionality
        binding!!.btnPrimary.text = getString(R.string.learn_more)
        binding!!.btnPrimary.setOnClickListener { view: View? -> onLearnMoreClick(view!!) }
        binding!!.btnSecondary.text = getString(R.string.continue_setup)
        binding!!.btnSecondary.setOnClickListener { view: View? -> onContinueClick(view!!) }
        binding!!.btnSecondary.visibility = View.VISIBLE
    }

    // Back navigation is disabled here; only the buttons are reset
    public override fun onBackPressed() {
        // super is not called, so system back never finishes this screen; it only resets the two
        // buttons.
        ViewUtils.resetView(binding!!.btnPrimary)
        ViewUtils.resetView(binding!!.btnSecondary)
    }

    /**
     * Opens the given screen, passing along the add-profile flag and device id
     * @param cls The next screen
     */
    private fun openNextScreen(cls: Class<out ToolbarActivity>) {
        // Get our extras
        val isAddProfile = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", false)
        val deviceId = intent.getStringExtra("com.telleria.circlehome.EXTRA_DEVICEID")

        // Start the next screen
        val intent = Intent(applicationContext, cls)
        intent.putExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", isAddProfile)
        // deviceId may be null when the launching intent lacked it and is passed on as is.
        intent.putExtra("com.telleria.circlehome.EXTRA_DEVICEID", deviceId)
        startActivity(intent)
    }

    // Handler for "Learn More" onClick
    private fun onLearnMoreClick(v: View) {
        UiHelper.showHelp(
            this, R.string.help_ios_app_deletion_title,
            R.string.help_ios_general_app_deletion_msg
        )
    }

    // Handler for "Continue" onClick
    private fun onContinueClick(v: View) {
        // Continue to device assignment
        openNextScreen(AssignDevicesActivity::class.java)
    }
}
