/*
 * Walks the user through a two-step password reset on one screen. The first step asks for an email
 * and sends a verification code, and the second step asks for that code and a new password. The
 * intent extra decides which step opens first. updateUi switches between the steps by toggling
 * views, texts and the continue button's listener. A successful send moves from the first step to
 * the second, and a successful confirm closes the activity.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.binding.ActivityResetPasswordBinding
import app.binding.CredentialFieldsBinding
import com.telleria.circlehome.ui.ToolbarActivity
import com.tornevan.circle.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResetPasswordActivity : ToolbarActivity() {

    lateinit var parentBinding: ActivityResetPasswordBinding
    lateinit var credentialsBinding: CredentialFieldsBinding
    /**
     * This flag only selects the starting step; the later switch to the reset step passes false to
     * updateUi and never updates this field.
     */
    private var forgotPasswordMode = false

    override fun getLayoutResId() = R.layout.activity_resetpassword

    override fun createContentView(): View {
        parentBinding = ActivityResetPasswordBinding.inflate(layoutInflater)
        credentialsBinding = parentBinding.emailContainer
        return parentBinding.root
    }

    override fun initViews() {
        // A missing extra opens the reset step, with the code and password fields, directly.
        forgotPasswordMode = intent.getBooleanExtra("com.circlemediia.circlehome.EXTRA_FORGOTPASSWORD", false)
        applyToolbarConfig(
            ToolbarConfig()
                .setTitleRes(if (forgotPasswordMode) R.string.msg_forgotpassword else R.string.title_resetpassword)
                .setTitleColor(R.color.primary)
                .setActionIcon(R.drawable.ic_exit)
        )
        backButton.visibility = View.GONE
        // This calls ToolbarActivity's back handling directly through the super qualifier.
        actionIconView.setOnClickListener { super@ResetPasswordActivity.onBackPressed() }
        actionIconView.setBackgroundResource(R.drawable.ripple_flavoronwhite)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This needs createContentView and initViews to have run inside super.onCreate, because
        // otherwise the lateinit bindings throw and the mode is still its default false.
        updateUi(forgotPasswordMode)
    }

    private fun updateUi(forgotPasswordMode: Boolean) {
        // Errors are cleared first so messages from one step do not carry over into the other;
        // each call also replaces the button's click listener, so only the current step's action
        // stays active.
        CredentialFieldUtils.clearFieldErrors(credentialsBinding)
        if (forgotPasswordMode) {
            credentialsBinding.etPasswordLayout.visibility = View.GONE
            credentialsBinding.etCodeLayout.visibility = View.GONE
            credentialsBinding.etEmailLayout.visibility = View.VISIBLE
            parentBinding.txtTitle.visibility = View.VISIBLE
            parentBinding.txtEmailInstructions.visibility = View.VISIBLE
            parentBinding.passwordCriteriaContainer.root.visibility = View.GONE
            titleView.setText(R.string.msg_forgotpassword)
            parentBinding.btnContinue.setText(R.string.btn_send_verification)
            parentBinding.btnContinue.isEnabled = true
            parentBinding.btnContinue.setOnClickListener {
                if (CredentialFieldUtils.validateEmail(credentialsBinding)) {
                    // The code is sent off the main thread, and the switch to the reset step goes
                    // back to Main; if sending fails, the screen stays on the email step.
                    lifecycleScope.launch(Dispatchers.IO) {
                        if (AmplifyUtils.sendResetCode(this@ResetPasswordActivity, credentialsBinding)) {
                            withContext(Dispatchers.Main) { updateUi(false) }
                        }
                    }
                }
            }
        } else {
            credentialsBinding.etPasswordLayout.visibility = View.VISIBLE
            credentialsBinding.etCodeLayout.visibility = View.VISIBLE
            credentialsBinding.etEmailLayout.visibility = View.GONE
            parentBinding.txtTitle.visibility = View.GONE
            parentBinding.txtEmailInstructions.visibility = View.GONE
            parentBinding.passwordCriteriaContainer.root.visibility = View.VISIBLE
            titleView.setText(R.string.title_resetpassword)
            // The button starts disabled in this step; the watcher bound below is given the button
            // and the criteria container.
            parentBinding.btnContinue.isEnabled = false
            parentBinding.btnContinue.setText(R.string.title_resetpassword)
            parentBinding.btnContinue.setOnClickListener {
                lifecycleScope.launch(Dispatchers.IO) {
                    if (AmplifyUtils.confirmResetPassword(this@ResetPasswordActivity, credentialsBinding)) {
                        // When the confirmation returns false the activity stays open with the
                        // entered values.
                        finish()
                    }
                }
            }
            // A new watcher is bound every time updateUi enters this step.
            CredentialFieldUtils.bindPasswordWatcher(
                credentialsBinding.etPassword,
                parentBinding.btnContinue,
                parentBinding.passwordCriteriaContainer,
                applicationContext
            )
        }
    }
}
