/*
 * Shows the last onboarding screen for a user, picks its message from the self-manage flag, and on
 * Continue sends the user to one of four places chosen by three booleans from the launching
 * intent. onCreate reads those flags once and hands them to handleContinueClick through the click
 * listener. The toolbar back button is hidden and disabled, and the system back key does not
 * leave, so Continue is the only way forward.
 */
package com.telleria.circlehome.ui.ob.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telleria.circlehome.ui.ConfirmAddProfileActivity
import com.telleria.circlehome.ui.EditProfileActivity
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.devices.ProfileDevicesActivity
import com.tornevan.circle.R
import logging.Logger
import app.binding.UserOnboardingBinding
import app.ui.bottomsheet.ViewUtils

class PrepDashboardActivity : ToolbarActivity() {

    /**
     * Assigned in createContentView; onCreate reads it after super.onCreate, so it must be set by
     * then or the lateinit access throws.
     */
    lateinit var binding: UserOnboardingBinding

    companion object {
        private val TAG: String = PrepDashboardActivity::class.java.canonicalName
    }

    override fun getLayoutResId(): Int = R.layout.activity_userob_abs1

    override fun createContentView(): View {
        binding = UserOnboardingBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        Logger.log(TAG, "initViews")
        // INVISIBLE keeps the button's space in the toolbar layout, and disabling it also blocks
        // clicks.
        backButton.visibility = View.INVISIBLE
        backButton.isEnabled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Despite its name this is a Boolean: true means the self-managed flow, and a missing key
        // gives false.
        val extras = intent
            .getBooleanExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW",false)
        val fromProfileDevice = intent
            .getBooleanExtra("com.telleria.circlehome.EXTRA_FROMPROFILEDEVICE",false)
        val fromEditProfile = intent
            .getBooleanExtra("com.telleria.circlehome.EXTRA_FROMEDITPROFILE",false)

        binding.imgMain.setImageResource(R.drawable.image_kidob_deviceready)
        binding.txtContentTitle.text = getString(R.string.ob_user_prepdashboard_title)
        if(extras){
            binding.txtContentMsg.text = getString(R.string.ob_user_prepdashboard_selfmanage_msg)
        }
        else{
            binding.txtContentMsg.text = getString(R.string.ob_user_prepdashboard_msg)
        }
        binding.btnContinue.text = getString(R.string.continue_txt)
        binding.btnContinue.setOnClickListener { view ->
            handleContinueClick(fromProfileDevice,
                fromEditProfile,
                extras,
                view)
        }
    }

    /**
     * Checks run in a fixed priority: with both fromProfileDevice and fromEditProfile true, only
     * the profile devices branch runs, and the dashboard broadcast happens only when all three
     * flags are false.
     */
    private fun handleContinueClick(fromProfileDevice: Boolean, fromEditProfile: Boolean, extras: Boolean, view: View) {

        if (fromProfileDevice) {
            val myIntent = Intent(applicationContext, ProfileDevicesActivity::class.java)
            // CLEAR_TOP brings an existing instance of the target in this task forward and drops
            // what sits above it; finish then removes this screen as well.
            myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(myIntent)
            finish()

        } else if (fromEditProfile) {
            val myIntent = Intent(applicationContext, EditProfileActivity::class.java)
            myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(myIntent)
            finish()

        } else if (extras) {
            val myIntent = Intent(applicationContext, ConfirmAddProfileActivity::class.java)

            myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(myIntent)
            finish()

        } else {
            // This path sends a local broadcast rather than starting an activity, so the new-task
            // flags only travel with the intent for whichever in-process receiver handles the
            // action.
            val createdDashIntent = Intent("com.telleria.circlehome.ACTION_START_DASHBOARD")
            createdDashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            createdDashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(createdDashIntent)
            finish()
        }
    }

    // Back navigation is disabled here; only the keyboard is hidden
    override fun onBackPressed() {
        ViewUtils.hideKeyboard(binding.btnContinue)
    }
}
