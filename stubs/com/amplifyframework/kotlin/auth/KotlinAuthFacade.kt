// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the
// suspending Auth calls, run against the configured Cognito plugin stand-in. As the real SDK does,
// each call is answered later, from the SDK's own thread: a call made off the main thread only
// after the main thread has handled what was posted to it before the call (as a round trip would),
// waiting no more than two seconds for it. They throw AuthException on failure, as the real facade does.
package com.amplifyframework.kotlin.auth

import android.os.Handler
import android.os.Looper
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.auth.options.AuthSignOutOptions
import com.amplifyframework.auth.options.AuthSignUpOptions
import com.amplifyframework.auth.result.AuthResetPasswordResult
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.auth.result.AuthSignUpResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import com.amplifyframework.core.Amplify as CoreAmplify

class KotlinAuthFacade internal constructor() {
    private val sdkThread = Executors.newSingleThreadExecutor { r -> Thread(r, "amplify-auth").apply { isDaemon = true } }

    private suspend fun <T> answer(call: (AWSCognitoAuthPlugin) -> T): T {
        val plugin = CoreAmplify.authPlugin()
        val offMain = Looper.myLooper() != Looper.getMainLooper()
        return suspendCoroutine { continuation ->
            sdkThread.execute {
                if (offMain) {
                    val mainDone = CountDownLatch(1)
                    Handler(Looper.getMainLooper()).post { mainDone.countDown() }
                    mainDone.await(2, TimeUnit.SECONDS)
                }
                try {
                    continuation.resume(call(plugin))
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    suspend fun signUp(
        username: String,
        password: String,
        options: AuthSignUpOptions = AuthSignUpOptions.builder().build()
    ): AuthSignUpResult = answer { it.signUp(username, password, options) }

    suspend fun signIn(username: String?, password: String?): AuthSignInResult =
        answer { it.signIn(username, password) }

    suspend fun signOut(options: AuthSignOutOptions = AuthSignOutOptions.builder().build()) {
        answer { it.signOut(options) }
    }

    suspend fun fetchAuthSession(): AuthSession = answer { it.fetchAuthSession() }

    suspend fun resetPassword(username: String): AuthResetPasswordResult = answer { it.resetPassword(username) }

    suspend fun confirmResetPassword(newPassword: String, confirmationCode: String) {
        answer { it.confirmResetPassword(newPassword, confirmationCode) }
    }
}
