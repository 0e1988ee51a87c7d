/*
 * Obtains a new admin access token synchronously through AdminRefreshTokensHelper and logs a
 * warning when none comes back.
 */
package token

import android.content.Context
import com.telleria.circlehome.ui.ob.admin.login.AdminRefreshTokensHelper
import com.telleria.circlehome.utils.AppLog

class AdminTokenRefresher : TokenRefresher {
    override fun refreshAccessToken(context: Context?, expiredToken: String?): String? {
        val refreshTokensHelper = AdminRefreshTokensHelper()
        // This call blocks the calling thread. The context must be non-null, because !! throws
        // NullPointerException on null even though the parameter is nullable.
        val accessToken = refreshTokensHelper.grantAdminSynchronous(context!!)

        if (accessToken == null) {
            AppLog.logWarning(TAG, "refreshTokens accessToken null")
        }

        return accessToken
    }

    companion object {
        private val TAG = AdminTokenRefresher::class.java.canonicalName
    }
}
