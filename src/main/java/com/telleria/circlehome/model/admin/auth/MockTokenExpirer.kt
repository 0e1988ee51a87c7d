/*
 * Fifteen seconds after scheduleExpiration is called, the stored token is replaced with a
 * dot-prefixed copy, so later reads of the token return an invalid value. A debug log line and a
 * short toast then report it.
 */
package com.telleria.circlehome.model.admin.auth

import android.content.Context
import android.os.Handler
import android.widget.Toast
import com.telleria.circlehome.utils.AppLog
import java.util.concurrent.TimeUnit

object MockTokenExpirer {
  private val TAG = MockTokenExpirer::class.java.canonicalName
  /**
   * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
   * one, such as the main thread.
   */
  @JvmStatic
  fun scheduleExpiration(ctx: Context) {
    // TODO Parameterize delay
    Handler().postDelayed({
      // invalidate the stored token by prepending an extra character
      AdminAuthInfo.saveToken(ctx, ".${AdminAuthInfo.getToken(ctx)}")
      AppLog.logDebug(TAG, "mockHubTokenExpiration hub token invalidated")
      Toast.makeText(ctx, "Hub Token Invalidated", Toast.LENGTH_SHORT).show()
    }, TimeUnit.SECONDS.toMillis(15))
  }
}
