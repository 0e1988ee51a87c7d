/*
 * Drives one email and password screen in three modes chosen by intent extras: Aura sign-in,
 * sign-up, or plain email login. onCreate inflates the view bindings, sets the content view, then
 * initViews wires the listeners and shows either the sign-up or the login container. Pressing
 * login validates the email, then performLogin runs in a main-thread coroutine. The Aura path
 * sends a failure message to handleAuraError and a success token to LoginUtils.handleLogin; any
 * other account goes to AmplifyUtils.signIn. The typed email is kept in CircleMediaDatabase under
 * "email" and read back later to prefill the field.
 */
package com.telleria.circlehome.ui.ob.admin.login

import app.analytics.AppEventLogger
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.binding.CredentialFieldsBinding
import app.binding.ForgotPasswordBinding
import app.binding.NativeLoginBinding
import app.binding.SignupOptionsBinding
import com.telleria.circlehome.extensions.setLinkColors
import com.telleria.circlehome.login_aura.net.AuraClient
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.ui.BaseSetupActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.LoginUtils
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import app.control.AsyncCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NativeLoginActivity : BaseSetupActivity() {

    companion object {
        private val TAG = NativeLoginActivity::class.java.canonicalName
    }

    /**
     * The other three bindings are children of this one, so inflateBindings must run before
     * anything reads them, or the lateinit access throws.
     */
    lateinit var parentBinding: NativeLoginBinding
    lateinit var credentialsBinding: CredentialFieldsBinding
    lateinit var signUpBinding: SignupOptionsBinding
    lateinit var loginBinding: ForgotPasswordBinding

    /**
     * Turns loading on and saves the trimmed email before the sign-in call, so even a failed
     * attempt prefills the email next time.
     */
    private suspend fun performLogin(isAuraAccount: Boolean) {
        val context: Context = applicationContext
        setLoading(true)
        val email = credentialsBinding.etEmail.text.toString().trim()
        val circleStore = CircleMediaDatabase.get(context)
        circleStore.storeValue("email", email)
        // parameter to update device timezone
        val isUpdateTimeZone = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_UPDATETIMEZONE", true)

        if (isAuraAccount) {
            val password = credentialsBinding.etPassword.text.toString().trim()
            AuraClient.signIn(context, email, password, object : AsyncCallback<String>() {
                override fun onError(ex: Throwable) {
                    // A null exception message becomes "", which handleAuraError treats as a
                    // generic error.
                    hideLoadingAnimation { false }
                    handleAuraError((ex.message) ?: "")
                }

                override fun onSuccess(token: String) {
                    LoginUtils.handleLogin(this@NativeLoginActivity, token, isUpdateTimeZone)
                }
            })
        } else {
            // Passes the whole credentials binding rather than the extracted strings, so the
            // password is read inside that call.
            AmplifyUtils.signIn(
                this@NativeLoginActivity,
                credentialsBinding,
                null,
                isUpdateTimeZone,
                false
            )
        }
    }

    private fun inflateBindings() {
        parentBinding = NativeLoginBinding.inflate(layoutInflater)
        credentialsBinding = parentBinding.credentialFields
        signUpBinding = parentBinding.signupOptions
        loginBinding = parentBinding.loginOptions
    }

    private fun initViews() {
        // Both extras default to false. The Aura check at the mode switch below comes first, so an
        // Aura account ignores the sign-up flag.
        val isSignUpFlow = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_SIGNUPFLOW", false)
        val isAuraAccount = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_AURAACCOUNT", false)
        val context: Context = applicationContext
        // Calls the superclass back handling directly, bypassing any back override in this class
        // or BaseSetupActivity.
        parentBinding.imgBack.setOnClickListener { super@NativeLoginActivity.onBackPressed() }

        val circleStore = CircleMediaDatabase.get(context)
        val username = circleStore.getValue("email")
        // Prefills only when the stored email passes Validation, so a missing or invalid value
        // leaves the field empty.
        if (Validation.isValid(username)) {
            credentialsBinding.etEmail.setText(username)
        }
        signUpBinding.txtPrivacyPolicy.text = UiHelper.parseAnnotatedText(context, R.string.msg_agreement_and_policy)
        val termsPrivacyTextView: TextView = signUpBinding.txtPrivacyPolicy
        termsPrivacyTextView.setLinkColors()

        // Starts checked, so by default emailOptOut evaluates to false.
        signUpBinding.termsCheckbox.root.isChecked = true
        signUpBinding.btnSignUp.setOnClickListener {
            // An invalid email stops the sign-up here, and no coroutine is launched.
            val isValid = CredentialFieldUtils.validateEmail(credentialsBinding)
            if (isValid) {
                val emailOptOut =
                    !signUpBinding.termsCheckbox.root.isChecked // opted out when the checkbox is unchecked
                // lifecycleScope cancels this coroutine if the activity is destroyed while sign-up
                // is in progress.
                lifecycleScope.launch(Dispatchers.Main) {
                    AmplifyUtils.signUp(
                        this@NativeLoginActivity,
                        credentialsBinding,
                        emailOptOut
                    )
                }
            }
        }

        // Connects the password field to the sign-up button and the criteria item, using the
        // application context.
        CredentialFieldUtils.bindPasswordWatcher(
            credentialsBinding.etPassword,
            signUpBinding.btnSignUp,
            signUpBinding.itemPasswordCriteria,
            context
        )

        loginBinding.btnLogin.setOnClickListener {
            val isValid = CredentialFieldUtils.validateEmail(credentialsBinding)
            if (isValid) {
                // performLogin is a suspend function, so it needs a coroutine; Main keeps its view
                // reads and setLoading on the UI thread.
                lifecycleScope.launch(Dispatchers.Main) {
                    performLogin(isAuraAccount)
                }
            }
        }

        // Aura mode shows the logo, the owner message and the login container. Sign-up mode shows
        // only the sign-up container. Email login shows the login container, and forgot-password
        // opens ResetPasswordActivity.
        if (isAuraAccount) {
            parentBinding.barTitle.text = getString(R.string.tab_login)
            parentBinding.imgAuraLogo.visibility = View.VISIBLE
            parentBinding.txtAccountOwnerMsg.visibility = View.VISIBLE
            parentBinding.txtTitle.text = getString(R.string.title_login_aura)
            parentBinding.signupOptionsContainer.visibility = View.GONE
            parentBinding.loginOptionsContainer.visibility = View.VISIBLE
            loginBinding.txtForgotPassword.setOnClickListener {
                // Logs the event before leaving the app for the external reset page.
                AppEventLogger.trackForgotAuraPassword(applicationContext)
                CircleUtils.openUrl(context, "https://account.example/forgot-password")
            }
        } else {
            parentBinding.imgAuraLogo.visibility = View.GONE
            parentBinding.txtAccountOwnerMsg.visibility = View.GONE

            if (isSignUpFlow) {
                parentBinding.barTitle.text = getString(R.string.tab_signup)
                parentBinding.txtTitle.text = getString(R.string.title_signup)
                parentBinding.signupOptionsContainer.visibility = View.VISIBLE
                parentBinding.loginOptionsContainer.visibility = View.GONE
            } else {
                parentBinding.barTitle.text = getString(R.string.tab_login)
                parentBinding.txtTitle.text = getString(R.string.title_login_email)
                parentBinding.signupOptionsContainer.visibility = View.GONE
                parentBinding.loginOptionsContainer.visibility = View.VISIBLE
                // Sign-up mode never sets this listener, but its login container is hidden, so the
                // link is not shown.
                loginBinding.txtForgotPassword.setOnClickListener {
                    startActivity(Intent(context, ResetPasswordActivity::class.java).putExtra(
                        "com.circlemediia.circlehome.EXTRA_FORGOTPASSWORD", true))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: bindings first, then setContentView with their root, then initViews,
        // which reads the intent and the bindings.
        inflateBindings()
        setContentView(parentBinding.root)
        initViews()

        // Runs after the views are wired, clearing any auth session left from an earlier visit.
        AmplifyUtils.clearAuthSession(  this)
    }

    /**
     * Maps the Aura error message to one field error. "InvalidCredentials" logs a no-account event
     * and shows the invalid-credentials text under the password. "ErrNotEntitled" shows its text
     * under the email and gives the email field an error background. Any other message, including
     * "", shows the generic text under the password.
     */
    fun handleAuraError(message: String) {
        var errText: CharSequence = ""
        // The view changes run inside runOnUiThread, so this can be called from the sign-in
        // callback whichever thread delivers it.
        runOnUiThread {

            // Clears earlier errors first, so only the error for the current message stays
            // visible.
            CredentialFieldUtils.clearFieldErrors(credentialsBinding)

            if (message == "InvalidCredentials") {
                AppEventLogger.trackNoAuraAccountFound(applicationContext)
                errText = this.getString(R.string.err_invalid_credentials)
                credentialsBinding.txtPasswordError.text = (errText)
                credentialsBinding.txtPasswordError.visibility = View.VISIBLE
            } else if (message == "ErrNotEntitled") {
                // getText keeps any styling in the resource, unlike getString in the other two
                // branches.
                errText = getText(R.string.err_not_entitled)
                credentialsBinding.txtEmailError.text = errText
                credentialsBinding.txtEmailError.visibility = View.VISIBLE
                credentialsBinding.etEmail.setBackgroundResource(R.drawable.ripple_error_et) // setting error background on edit text
            } else {
                errText = getString(R.string.err_generic)
                credentialsBinding.txtPasswordError.text = (errText)
                credentialsBinding.txtPasswordError.visibility = View.VISIBLE
            }
        }
        AppLog.logDebug(TAG, "handleAuraError: message: $message, errText: $errText")
    }
}
