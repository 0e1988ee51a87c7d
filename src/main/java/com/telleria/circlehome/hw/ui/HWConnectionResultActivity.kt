/*
 * Shows the outcome of a hardware connection test and routes the user on from it. onCreate reads
 * the success, Wi-Fi update and compatibility-failed extras from the launching intent, picks the
 * next screen, sets the image, title and message to match, and logs the outcome. It then points
 * its own intent at that screen and marks it as onboarding. The continue button, and back through
 * onBackPressed, launch that intent with every original extra carried along.
 */
package com.telleria.circlehome.hw.ui

import android.os.Bundle
import android.view.View
import app.analytics.AppEventLogger
import app.binding.ActivityRouterCompatibilityBinding
import app.ui.bottomsheet.ViewUtils
import com.telleria.circlehome.ui.HomeActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R

class HWConnectionResultActivity : HardwareSetupActivity() {

    /**
     * Read from the intent on each access, so it still works after onCreate retargets the intent,
     * because setClass keeps the extras.
     */
    private val isCompatibilityFailed: Boolean
        get() = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_COMPATIBILITY_FAILED", false)

    lateinit var binding: ActivityRouterCompatibilityBinding

    /**
     * Despite its name, this starts whichever screen onCreate pointed this activity's intent at.
     */
    private fun retryConnection(view: View) {
        startActivity(intent)
    }

    private fun openCompatibilityHelp(view: View) {
        CircleUtils.openUrl(
            applicationContext,
            "https://help.example/compatibility-mode"
        )
    }

    override fun createContentView(): View = ActivityRouterCompatibilityBinding.inflate(layoutInflater).let {
        binding = it
        it.root
    }

    override fun getLayoutResId() = R.layout.activity_router_compatibility

    override fun initViews() {
        backButton.visibility = View.GONE
    }

    /**
     * Back acts exactly like the continue button, so it also moves forward.
     */
    override fun onBackPressed() {
        ViewUtils.performClick(binding.btnContinue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.btnContinue.setText(R.string.continue_txt)

        val connectSuccess =
            intent.getBooleanExtra("com.telleria.circlehome.EXTRA_CONNECTION_SUCCESS", false)
        val updateWifi = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_UPDATEWIFI", false)
        // Example: success with EXTRA_UPDATEWIFI goes to HomeActivity, and failure with
        // EXTRA_COMPATIBILITY_FAILED goes to SetupIncompleteActivity with a read-more button. Any
        // other failure goes to HWRouterCompatibilityActivity.
        val targetActivityClass = if (connectSuccess) {
            if (updateWifi) {
                HomeActivity::class.java
            } else {
                UiHelper.getProfileActivityClass(applicationContext)
            }
        } else if (isCompatibilityFailed) {
            binding.txtMsg.setText(R.string.hwob_msg_noconnection_failed)
            binding.btnCancel.visibility = View.VISIBLE
            binding.btnCancel.setText(R.string.read_more_u)
            binding.btnCancel.setOnClickListener { openCompatibilityHelp(it) }

            SetupIncompleteActivity::class.java

        } else {
            HWRouterCompatibilityActivity::class.java
        }

        if (connectSuccess) {
            binding.imgMain.setImageResource(R.drawable.image_hwsetup_connectionsuccess)
            binding.txtMsgTitle.setText(R.string.hwob_title_connection)
            binding.txtMsg.setText(R.string.hwob_msg_connection)
            AppEventLogger.trackCompatibilityModeTested(
                applicationContext,
                "Succeeded"
            )

        } else {
            binding.imgMain.setImageResource(R.drawable.image_hwsetup_connectionfailed)
            binding.txtMsgTitle.setText(R.string.title_noconnection)
            // Skipped when compatibility failed, because the branch above already set a more
            // specific message.
            if (!isCompatibilityFailed) {
                binding.txtMsg.setText(R.string.hwob_msg_noconnection)
            }
            AppEventLogger.trackCompatibilityModeTested(
                applicationContext,
                "Failed"
            )
        }

        intent.setClass(applicationContext, targetActivityClass)
        // HWRouterCompatibilityActivity reads this flag as isOnboarding.
        intent.putExtra("com.telleria.circlehome.EXTRA_HW_ONBOARDING", true)
        binding.btnContinue.setOnClickListener { retryConnection(it) }
    }
}
