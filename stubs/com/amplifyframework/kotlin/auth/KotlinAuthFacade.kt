// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the
// suspending Auth calls, run against the configured Cognito plugin stand-in. They throw
// AuthException on failure, as the real facade does.
package com.amplifyframework.kotlin.auth

import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.auth.options.AuthSignOutOptions
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.auth.result.AuthResetPasswordResult
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.auth.result.AuthSignUpResult
import com.amplifyframework.core.Amplify as CoreAmplify

class KotlinAuthFacade internal constructor() {
    private fun plugin(): AWSCognitoAuthPlugin = CoreAmplify.authPlugin()

    suspend fun signUp(
        username: String,
        password: String,
        options: AuthSignUpOptions = AuthSignUpOptions.builder().build()
    ): AuthSignUpResult = plugin().signUp(username, password, options)

    suspend fun signIn(username: String?, password: String?): AuthSignInResult =
        plugin().signIn(username, password)

    suspend fun signOut(options: AuthSignOutOptions = AuthSignOutOptions.builder().build()) {
        plugin().signOut(options)
    }

    suspend fun fetchAuthSession(): AuthSession = plugin().fetchAuthSession()

    suspend fun resetPassword(username: String): AuthResetPasswordResult = plugin().resetPassword(username)

    suspend fun confirmResetPassword(newPassword: String, confirmationCode: String) {
        plugin().confirmResetPassword(newPassword, confirmationCode)
    }
}
