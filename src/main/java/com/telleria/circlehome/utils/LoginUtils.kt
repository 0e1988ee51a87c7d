/*
 * Entry points for admin sign-in and sign-up. startLogin uses the Aura flow through AmplifyUtils
 * when that feature flag is on, and otherwise opens NativeLoginActivity. handleLogin turns an id
 * token the caller already has into auth parameters. It hands them to AdminAuthFlow on an IO
 * coroutine tied to the activity's lifecycle.
 */
package com.telleria.circlehome.utils

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.AdminAuthFlow
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.ui.ob.admin.login.AmplifyUtils
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper
import com.telleria.circlehome.ui.ob.admin.login.NativeLoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LoginUtils {
  private val TAG = LoginUtils::class.java.canonicalName

  @JvmStatic
  fun startLogin(act: AppCompatActivity, isSignup: Boolean) {
    // The flag defaults to false, so the native screen is used unless the feature registry turns
    // Aura on.
    val useAuraLogin: Boolean =
        FeatureRegistry.isFeatureEnabled(Constants.FEATURE.AURA_LOGIN, false)
    if (useAuraLogin) {
      AmplifyUtils.startLoginFlow(act, null, true, isSignup)
    } else {
      // Passes useAuraLogin as false explicitly, since this branch runs only when the Aura flag is
      // off.
      startNativeLogin(act, isSignup, false)
    }
  }

  @JvmStatic
  fun getErrorCodes(): Array<String> {
    val resources = arrayOf(
      "ErrBadRequest",
        "ErrUnauthorized",
        "ErrReceiptInvalid",
        "ErrAccountNotFound",
        "ErrReceiptInUse",
        "ErrNotEntitled",
    )
    return resources
  }

  /**
   * Returns the launched Job, which is cancelled along with the activity's lifecycle; a missing
   * app id is sent as an empty string.
   */
  fun handleLogin(act: LoadingBaseActivity, idToken: String, updateTimezone: Boolean) = act.lifecycleScope.launch(Dispatchers.IO) {
    AppLog.logDebug(TAG, "handleLogin: updateTimezone: $updateTimezone")
    val context = act.applicationContext
    val appId = CircleIdentity.getAppId(context) ?: ""

    val authParams = AuthSessionHelper.buildAuthParams(appId, idToken)
    val flow = AdminAuthFlow(context)
    flow.startAdminFlow(act, authParams, null, updateTimezone)
  }

  fun startNativeLogin(act: AppCompatActivity, isSignup: Boolean, useAuraLogin: Boolean) {

    val context = act.applicationContext
    val intent = Intent(context, NativeLoginActivity::class.java)
    // Both flags travel as boolean extras for NativeLoginActivity to read.
    intent.putExtra("com.telleria.circlehome.EXTRA_SIGNUPFLOW", isSignup)
    intent.putExtra("com.telleria.circlehome.EXTRA_AURAACCOUNT", useAuraLogin)
    act.startActivity(intent)
  }

}
