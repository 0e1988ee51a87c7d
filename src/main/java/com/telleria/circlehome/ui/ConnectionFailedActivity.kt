/*
 * Shows a connection-failure screen whose state and title text come from string resource IDs
 * passed in the launching intent. Retry closes the screen with RESULT_OK and raises a dismissal
 * counter held in the companion, so the count lasts for the life of the process. On a later
 * launch, once that count reaches the threshold and an admin token is stored, a second button
 * appears that starts the auth flow. Back does not close the screen; it sends the user to the
 * launcher home instead.
 */
package com.telleria.circlehome.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.ConnectionFailedBinding
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper
import com.telleria.circlehome.utils.CircleUtils

class ConnectionFailedActivity : BaseActivity() {

    lateinit var binding: ConnectionFailedBinding

    override fun shouldDisableBgRefresh(): Boolean {
        return true
    }

    /**
     * On create. The login option is only shown when an admin token exists
     * and this screen has already been dismissed at least once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ConnectionFailedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Retrieve state and title
        val connectionState = intent.getIntExtra("com.telleria.circlehome.EXTRA_CONNECTIONSTATE", 0)
        val titleRes = intent.getIntExtra("com.telleria.circlehome.EXTRA_TITLE", 0)

        // Both extras are resource IDs rather than text, so they are resolved through resources
        // here.
        binding.txtConnectionState.text = resources.getText(connectionState)
        binding.txtConnectionTitle.text = resources.getText(titleRes)

        // Always enable close
        binding.btnRetry.setOnClickListener { view -> onCloseClicked(this@ConnectionFailedActivity, view) }

        // The count is only checked here, so a dismissal affects the next launch, not the screen
        // currently shown; with minDismissCount 1, the first launch never shows the button.
        if (CircleUtils.hasAdminToken(applicationContext) && dismissCount >= minDismissCount) {
            binding.btnSignOut.visibility = View.VISIBLE
            binding.btnSignOut.setOnClickListener { view -> onLoginClicked(this@ConnectionFailedActivity, view) }
        }
    }

    /**
     * super is not called, so the activity is not finished and stays in its task while the home
     * screen comes forward.
     */
    override fun onBackPressed() {
        // Don't allow back
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(home)
    }

    private fun onCloseClicked(activity: ConnectionFailedActivity, view: View) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()

        // Shared through the companion, so every later instance in the same process sees the new
        // value.
        dismissCount++
    }

    private fun onLoginClicked(activity: ConnectionFailedActivity, view: View) {
        AuthSessionHelper.startAuthFlow(activity.applicationContext, activity, false)
    }

    companion object {
        private var dismissCount = 0

        private const val minDismissCount = 1
    }
}
