/*
 * Device setup prompt with a single button: outside the add-profile flow it only closes the
 * screen, and inside it forwards the flag and device id to restrict-app-deletion setup when an iOS
 * version was passed, or to device assignment otherwise. The back button is hidden, leaving this
 * button as the visible way onward.
 */
package com.telleria.circlehome.ui.devices

import android.content.Intent
import android.os.Bundle
import android.view.View

import app.binding.ActivateAdminBinding
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.ob.admin.RestrictAppDeletionActivity
import com.tornevan.circle.R
import logging.Logger

class PromptDeviceSetupActivity : ToolbarActivity() {

    lateinit var binding: ActivateAdminBinding

    override fun getLayoutResId(): Int {
        return R.layout.activity_adminob_abs1
    }

    override fun createContentView(): View {
        binding = ActivateAdminBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        Logger.debug(TAG, "initViews")
        applyToolbarConfig(ToolbarConfig())
        // INVISIBLE keeps the button's space in the toolbar while hiding it.
        backButton.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // is addProfile flow?
        val addProfile =
            intent.getBooleanExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", false)
        // Missing extras give null here and false for addProfile; deviceId is forwarded even when
        // null.
        val deviceId: String? =
            intent.getStringExtra("com.telleria.circlehome.EXTRA_DEVICEID")
        val iosVersion: String? =
            intent.getStringExtra("com.telleria.circlehome.EXTRA_IOSVERSION")


        UiHelper.clearButtonDecor(binding.btnPrimary)
        binding.imageView.setImageResource(2131231138)
        binding.titleText.text = getString(R.string.prompt_setup_title)
        binding.messageText.text = getString(R.string.prompt_setup_body)
        binding.btnPrimary.text = getString(R.string.prompt_setup_finish_btn)
        binding.btnSecondary.visibility = View.GONE

        // Uses the values read at creation time rather than rereading the intent on click.
        binding.btnPrimary.setOnClickListener {
            if (addProfile) {
                val intent2 = Intent()
                intent2.putExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", addProfile)
                intent2.putExtra("com.telleria.circlehome.EXTRA_DEVICEID", deviceId)
                // A null or empty version string routes to AssignDevicesActivity.
                if (iosVersion?.isNotEmpty() == true) {
                    intent2.setClass(
                        applicationContext,
                        RestrictAppDeletionActivity::class.java
                    )
                } else {
                    intent2.setClass(
                        applicationContext,
                        AssignDevicesActivity::class.java
                    )
                }
                startActivity(intent2)
            }
            // Runs on every click, so this screen closes whether or not another screen was
            // started.
            finish()
        }
    }

    companion object {
        /**
         * The fully qualified class name serves as the log tag.
         */
        private val TAG = PromptDeviceSetupActivity::class.java.canonicalName
    }
}
