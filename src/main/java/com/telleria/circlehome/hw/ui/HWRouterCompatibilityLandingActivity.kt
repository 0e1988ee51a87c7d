/*
 * Introduces router compatibility mode during hardware setup and offers three ways forward. Test
 * connection sends this activity's own intent, extras included, to HWTestConnectionActivity, and
 * Learn more opens a help page. The toolbar Skip asks for confirmation and then opens the profile
 * screen that UiHelper picks. Skip is hidden when the intent carries EXTRA_UPDATEWIFI, and the
 * back button is always hidden.
 */
package com.telleria.circlehome.hw.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.ActivityRouterCompatibilityBinding
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R

class HWRouterCompatibilityLandingActivity : HardwareSetupActivity() {

    private fun onSkipClick(view: View) {
        showSkipDialog()
    }

    /**
     * Unlike the version in HWRouterCompatibilityActivity, this adds no compatibility-failed flag,
     * so only the incoming extras travel on.
     */
    private fun openTestConnection(view: View) {
        val intent = intent
        intent.setClass(applicationContext, HWTestConnectionActivity::class.java)
        startActivity(intent)
    }

    private fun openCompatibilityHelp(view: View) {
        CircleUtils.openUrl(
            applicationContext, "https://help.example/compatibility-mode"
        )
    }

    private fun showSkipDialog() {
        showConfirmDialog(
            R.string.title_skip_compatibility,
            R.string.msg_skip_compatibility,
            R.string.ok, R.string.cancel,
            DialogInterface.OnClickListener { dialog, which ->
                onSkipConfirmed(
                    dialog,
                    which
                )
            },
            DialogInterface.OnClickListener { dialog, which ->
                onSkipCancelled(
                    dialog,
                    which
                )
            })
    }

    /**
     * Starts the profile screen with a fresh intent, so none of this activity's extras are passed
     * along.
     */
    private fun onSkipConfirmed(dialogInterface: DialogInterface, which: Int) {
        val targetActivityClass = UiHelper.getProfileActivityClass(applicationContext)
        startActivity(Intent(applicationContext, targetActivityClass))
    }

    /**
     * Cancel only closes the dialog and leaves the user on this screen.
     */
    private fun onSkipCancelled(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

    override fun createContentView(): View =
        ActivityRouterCompatibilityBinding.inflate(layoutInflater).let {
            binding = it
            it.root
        }

    override fun getLayoutResId() = R.layout.activity_router_compatibility

    override fun initViews() {
        applyToolbarConfig(
            ToolbarActivity.ToolbarConfig()
                .setDoneRes(R.string.skip)
                .setTitleColor(R.color.toolbar_title)
        )
        backButton.visibility = View.GONE
        doneView.setOnClickListener { onSkipClick(it) }

        val updateWifi =
            intent.getBooleanExtra("com.telleria.circlehome.EXTRA_UPDATEWIFI", false)
        // Example: with EXTRA_UPDATEWIFI true, Skip is hidden, and the connection test and help
        // link are the only actions left.
        if (updateWifi) {
            doneView.visibility = View.GONE
        }
    }

    /**
     * Reuses the shared router-compatibility layout and replaces the image, both texts and both
     * buttons for this intro step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.imgMain.setImageResource(R.drawable.image_hwsetup_compatibilitymode)
        binding.txtMsgTitle.setText(R.string.router_compatibility)
        binding.txtMsg.setText(R.string.compatibility_msg_ob)
        UiHelper.clearButtonDecor(binding.btnContinue)
        binding.btnContinue.setText(R.string.hwob_button_testconnection)
        binding.btnContinue.setOnClickListener { openTestConnection(it) }
        binding.btnCancel.visibility = View.VISIBLE
        binding.btnCancel.setText(R.string.learn_more)
        binding.btnCancel.setOnClickListener { openCompatibilityHelp(it) }
    }

    lateinit var binding: ActivityRouterCompatibilityBinding
}
