/*
 * Wraps Amplify Auth calls on Cognito for the login screens: sign-up, sign-in, password reset,
 * sign-out and reading the ID token. The suspend functions call the Amplify Kotlin API, turn the
 * activity's loading state on and off, and switch to Main for toasts and field errors. They share
 * handleAuthError, which maps the Cognito cause of a failure onto a credential field. signUp ends
 * by calling signIn, and signIn hands a completed login to handleTokens. handleTokens reads the ID
 * token and either gives it to a login override or passes it to LoginUtils.handleLogin.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException
import com.amazonaws.services.cognitoidentityprovider.model.LimitExceededException
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException
import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.AuthUserAttribute
import com.amplifyframework.auth.AuthUserAttributeKey
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.options.AuthSignOutOptions
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.auth.result.AuthSessionResult
import com.amplifyframework.kotlin.core.Amplify
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.logic.AppIntegrations
import com.telleria.circlehome.model.MarketingPreferences
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.LoginUtils
import com.tornevan.circle.R
import app.analytics.AppEventLogger
import app.binding.CredentialFieldsBinding
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object AmplifyUtils {

    private val TAG: String = AmplifyUtils::class.java.canonicalName

    @JvmStatic
    fun startLoginFlow(
        activity: AppCompatActivity,
        loginOverride: GPLoginOverride?,
        updateTimezone: Boolean,
        showSignUp: Boolean
    ) {
        AppLog.logDebug(TAG, "startLoginFlow: updateTimezone: $updateTimezone")

        // SINGLE_TOP with CLEAR_TOP reuses an existing SignUpOrLoginActivity on the back stack and
        // drops the activities above it. The three extras carry the caller's options to that
        // screen.
        val toActivity =
            Intent(activity.applicationContext, SignUpOrLoginActivity::class.java)
                .putExtra(
                    "com.telleria.circlehome.EXTRA_LOGINOVERRIDE",
                    loginOverride
                )
                .putExtra("com.telleria.circlehome.EXTRA_UPDATETIMEZONE", updateTimezone)
                .putExtra("com.telleria.circlehome.EXTRA_SHOWSIGNUP", showSignUp)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Without an override the request code falls back to 0. The result comes back to the
        // calling activity through its onActivityResult.
        activity.startActivityForResult(toActivity, loginOverride?.requestCode ?: 0)
    }

    // Only the email is collected, so fixed placeholder values fill the name attributes.
    private fun buildSignUpOptions(email: String): AuthSignUpOptions {
        val attributes = listOf(
            AuthUserAttribute(AuthUserAttributeKey.email(), email),
            AuthUserAttribute(AuthUserAttributeKey.givenName(), "name"),
            AuthUserAttribute(AuthUserAttributeKey.familyName(), "name")
        )
        return AuthSignUpOptions
            .builder()
            .userAttributes(attributes)
            .build()
    }

    /**
     * Runs on Main because it touches views and shows toasts. It matches on error.cause rather
     * than on the AuthException itself, since the Cognito service exception is the wrapped cause.
     * The first argument to showFieldError is a field index passed through unchanged.
     */
    private suspend fun handleAuthError(credentials: CredentialFieldsBinding, error: AuthException) {
        withContext(Dispatchers.Main) {
            when (error.cause) {
                is UserNotFoundException -> {
                    CredentialFieldUtils.showFieldError(1, credentials, R.string.err_no_account)
                }
                is NotAuthorizedException -> {
                    CredentialFieldUtils.showFieldError(2, credentials, R.string.err_incorrect_password)
                }
                is UsernameExistsException -> {
                    CredentialFieldUtils.showFieldError(1, credentials, R.string.err_email_used)
                }
                is CodeMismatchException -> {
                    CredentialFieldUtils.showFieldError(0, credentials, R.string.err_incorrect_code)
                }
                is LimitExceededException -> {
                    CredentialFieldUtils.showFieldError(1, credentials, R.string.err_attempt_limit)
                }
                else -> {
                    Toast.makeText(
                        credentials.root.context,
                        R.string.err_generic,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    @JvmStatic
    fun handleTokens(activity: LoadingBaseActivity, loginOverride: GPLoginOverride?, updateTimezone: Boolean) {
        // runBlocking blocks the calling thread until the session fetch returns. The default
        // showExpiredToast is true, so a FAILURE token result also shows the expiry toast and
        // starts a sign-out that restarts to the launcher.
        val idToken = runBlocking {
            getIdTokenFromAuthSession(activity.applicationContext)
        }
        if(idToken != null) {
            if (loginOverride != null) {
                // In the override path the token goes to the override and the Amplify session is
                // then signed out without leaving the activity. The screen finishes with
                // RESULT_OK.
                loginOverride.onLoginSuccess(idToken)
                signOut(activity.applicationContext, activity, true)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                // This call goes through runOnUiThread because handleTokens can be reached from a
                // coroutine off the main thread, as it is from signIn.
                activity.runOnUiThread { AppIntegrations.initializeApptentive(activity.application) }
                AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.APP_LAUNCH, activity)
                AppIntegrations.clearSession(activity.applicationContext)
                LoginUtils.handleLogin(activity, idToken, updateTimezone)
            }
        } else {
            // A null token reports an error to the override with a null second argument and closes
            // the screen with RESULT_CANCELED.
            loginOverride?.onLoginError(activity, null)
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }

    // Signs in with the new password, then signs out globally to end the user's other sessions.
    private suspend fun invalidateUserSessions(email: String, password: String) {
        try {
            val result = Amplify.Auth.signIn(email, password)
            // The global sign-out runs only if the sign-in finished with no further step. Any
            // AuthException is only logged and never rethrown, so confirmResetPassword still
            // returns true when this step fails.
            if(result.isSignInComplete) {
                val options =
                    AuthSignOutOptions
                        .builder()
                        .globalSignOut(true)
                        .build()
                Amplify.Auth.signOut(options)
            }
            AppLog.logDebug(TAG, "invalidateUserSessions: Success: Invalidated user sessions")
        } catch (e: AuthException) {
            AppLog.logWarning(TAG, "invalidateUserSessions: Failed to invalidate user sessions: error: ${e.message}")
        }
    }

    @JvmStatic
    fun signOut(context: Context, activity: AppCompatActivity?, stayInActivity: Boolean): Job {
        // With an activity, the job is tied to its lifecycleScope. With a null activity it runs in
        // GlobalScope. Either way it runs on IO, and the returned Job lets callers wait for it.
        return (activity?.lifecycleScope ?: GlobalScope).launch(Dispatchers.IO) {
            try {
                Amplify.Auth.signOut()
                AppLog.logDebug(TAG, "signOut: Signed out successfully")
                // After a successful sign-out, a false stayInActivity restarts to the launcher. A
                // failed sign-out is only logged and never restarts.
                if(!stayInActivity)
                    AuthSessionHelper.restartToLauncher(context, activity)
            } catch (error: AuthException) {
                AppLog.logWarningWithThrowable(TAG, "signOut: Sign out failed", error)
            }
        }
    }

    suspend fun signUp(activity: LoadingBaseActivity, credentials: CredentialFieldsBinding, marketingOptInOptedOut: Boolean) {
            val context = activity.applicationContext
            try {
                // Lowercasing with Locale.US keeps the result the same whatever the device locale
                // is. signIn below is called with lowercaseEmail true, so it signs in with this
                // same lowercased address.
                val email = CredentialFieldUtils.getEmailText(credentials).lowercase(Locale.US)
                activity.setLoading(true)
                // The third credential field is read as the password, in signUp, signIn and
                // confirmResetPassword alike.
                val password = CredentialFieldUtils.getThirdFieldText(credentials)
                val result = Amplify.Auth.signUp(
                    email,
                    password,
                    buildSignUpOptions(email)
                )
                AppLog.logVerbose(TAG, "signUp: Result: $result")
                if (result.isSignUpComplete) {
                    AppLog.logDebug(TAG, "signUp: complete, signing in...")
                    AppEventLogger.trackSignUp(activity)
                    withContext(Dispatchers.Main) {
                        CredentialFieldUtils.clearFieldErrors(credentials)
                    }
                    // Calls signIn with no override and updateTimezone true. The marketing
                    // preferences below are stored only after signIn returns.
                    signIn(activity, credentials, null, true, true)
                    MarketingPreferences.setMarketingEmailOptOut(
                        context,
                        marketingOptInOptedOut
                    )
                    // The opt-in tracked is the negation of the opt-out flag. For example,
                    // marketingOptInOptedOut = false stores opt-out false and tracks opt-in true.
                    MarketingPreferences.trackPromotionalOptIn(
                        context,
                        !marketingOptInOptedOut
                    )
                } else {
                    AppLog.logWarning(TAG, "signUp: Sign up not complete")
                    activity.hideLoadingAnimation {
                        true
                    }
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, R.string.err_generic, Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: AuthException) {
                AppLog.logWarning(TAG, "signUp: Sign up failed: $e")
                activity.hideLoadingAnimation {
                    true
                }
                handleAuthError(credentials, e)
            }
    }

    /**
     * Signs out only when the fetched session reports isSignedIn. If fetching the session fails,
     * the failure is logged and nothing is signed out.
     */
    fun clearAuthSession(activity: AppCompatActivity): Job {
        return activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                Amplify.Auth.fetchAuthSession().apply {
                    AppLog.logDebug(TAG, "clearAuthSession: Auth session = $this")
                    if(this.isSignedIn) Amplify.Auth.signOut()
                }
            } catch (error: AuthException) {
                AppLog.logWarning(TAG, "clearAuthSession: Failed to fetch auth session $error")
            }
        }
    }

    /**
     * Order of steps: confirm the new password with the code from the first field, clear field
     * errors on Main, then sign in and sign out globally with the new password. Only after that is
     * the loading hidden. The email is used only for that session step and is not lowercased.
     */
    suspend fun confirmResetPassword(activity: LoadingBaseActivity, credentials: CredentialFieldsBinding): Boolean {
        return try {
            activity.setLoading(true)
            val email = CredentialFieldUtils.getEmailText(credentials)
            val newPassword = CredentialFieldUtils.getThirdFieldText(credentials)
            val confirmationCode = CredentialFieldUtils.getFirstFieldText(credentials)
            Amplify.Auth.confirmResetPassword(newPassword, confirmationCode)

            withContext(Dispatchers.Main) {
                CredentialFieldUtils.clearFieldErrors(credentials)
            }

            invalidateUserSessions(email, newPassword)

            activity.hideLoadingAnimation {
                true
            }
            AppLog.logDebug(TAG, "confirmResetPassword: New password confirmed")
            // Returns true once confirmResetPassword succeeds. It returns false after the error
            // has been mapped onto the fields.
            true
        } catch (error: AuthException) {
            AppLog.logWarning(TAG, "confirmResetPassword: Failed to confirm password reset: $error")
            activity.hideLoadingAnimation {
                true
            }
            handleAuthError(credentials, error)
            false
        }
    }

    suspend fun getIdTokenFromAuthSession(context: Context, showExpiredToast: Boolean = true): String? {
        var idToken: String? = null
        try {
            val cognitoAuthSession =
                Amplify.Auth.fetchAuthSession() as AWSCognitoAuthSession
            val res = cognitoAuthSession.userPoolTokens
            when (res.type) {
                AuthSessionResult.Type.SUCCESS -> {
                    // Even when the type is SUCCESS, value or idToken can be null, so the function
                    // can still return null.
                    idToken = res.value?.idToken
                    AppLog.logDebug(TAG, "getIdTokenFromAuthState: idToken present: ${idToken != null}")
                }
                AuthSessionResult.Type.FAILURE -> {
                    AppLog.logDebug(TAG, "getIdTokenFromAuthState: UserPoolTokens not present: ${res.error}")
                    // When the toast is shown, the sign-out runs with a null activity and
                    // stayInActivity false. It therefore runs in GlobalScope and restarts to the
                    // launcher.
                    if(showExpiredToast) {
                        withContext(Dispatchers.Main) { Toast.makeText(context, "Session expired, please sign in again", Toast.LENGTH_LONG).show() }
                        signOut(context, null, false)
                    }
                }
                else -> {}
            }

        } catch (error: AuthException) {
            AppLog.logInfoWithThrowable(TAG, "getIdTokenFromAuthState: Failed to fetch session", error)
        }
        // Returns null for a FAILURE result, for any other result type and when fetching the
        // session throws an AuthException.
        return idToken
    }

    suspend fun sendResetCode(activity: LoadingBaseActivity, credentials: CredentialFieldsBinding): Boolean {
        return try {
            activity.setLoading(true)
            val email = CredentialFieldUtils.getEmailText(credentials)
            // Requests a reset code for the email exactly as typed, without lowercasing, unlike
            // signUp.
            val result = Amplify.Auth.resetPassword(email)
            withContext(Dispatchers.Main) {
                CredentialFieldUtils.clearFieldErrors(credentials)
            }
            activity.hideLoadingAnimation {
                true
            }
            AppLog.logDebug(TAG, "sendResetCode: Password reset OK: $result")
            true
        } catch (error: AuthException) {
            AppLog.logWarning(TAG, "sendResetCode: Password reset failed: $error")
            activity.hideLoadingAnimation {
                true
            }
            handleAuthError(credentials, error)
            false
        }
    }

    /**
     * lowercaseEmail picks whether the typed email is lowercased before signing in. signUp passes
     * true. The same email value is also what trackSignIn records.
     */
    suspend fun signIn(
        activity: LoadingBaseActivity,
        credentials: CredentialFieldsBinding,
        loginOverride: GPLoginOverride?,
        updateTimezone: Boolean,
        lowercaseEmail: Boolean
    ) {
        val email = if(lowercaseEmail) CredentialFieldUtils.getEmailText(credentials).lowercase(Locale.US) else CredentialFieldUtils.getEmailText(credentials)
        try {
            activity.setLoading(true)
            val password = CredentialFieldUtils.getThirdFieldText(credentials)
            val result = Amplify.Auth.signIn(email, password)
            // An incomplete sign-in, one that needs a further step, is tracked as a failure and
            // shows the generic toast. It returns before handleTokens, so no token is read.
            if(!result.isSignInComplete)  {
                AppLog.logWarning(TAG, "signIn: Sign in not complete")
                AppEventLogger.trackSignIn(activity, email, false)
                activity.hideLoadingAnimation { true }
                withContext(Dispatchers.Main) {
                    Toast.makeText(credentials.root.context, R.string.err_generic, Toast.LENGTH_LONG).show()
                }
                return
            }
            AppLog.logDebug(TAG, "signIn: Sign in succeeded")

            withContext(Dispatchers.Main) {
                CredentialFieldUtils.clearFieldErrors(credentials)
            }

            // handleTokens may finish the activity or start the post-login flow. Sign-in success
            // is tracked only after it returns.
            handleTokens(activity, loginOverride, updateTimezone)
            AppEventLogger.trackSignIn(activity, email, true)
        } catch (e: AuthException) {
            AppLog.logWarningWithThrowable(TAG, "signIn: Sign in failed", e)
            AppEventLogger.trackSignIn(activity, email, false)
            // The failure is tracked before the loading is hidden and the Cognito cause is mapped
            // onto the credential fields.
            activity.hideLoadingAnimation { true }
            handleAuthError(credentials, e)
        }
    }
}
