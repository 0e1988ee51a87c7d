/*
 * Decides whether a token reported as expired belongs to the current admin session. It returns
 * false whenever either token is null or empty, and otherwise compares the two tokens exactly,
 * logging each outcome at debug level.
 */
package app.session

import android.content.Context
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.utils.AppLog
import com.tornevan.core.util.Validation

object SessionTokenChecker {
    private val TAG: String? = SessionTokenChecker::class.java.canonicalName

    /**
     * Returns true if the provided "expired" token appears to be for the current session
     */
    fun appliesToCurrentSession(ctx: Context, expiredToken: String?): Boolean {
        val currentToken: String? = AdminAuthInfo.getToken(ctx)
        if (!Validation.isNotNullOrEmpty(expiredToken)) {
            AppLog.logDebug(TAG, "appliesToCurrentSession expiredToken null/empty")
            return false
        }

        if (!Validation.isNotNullOrEmpty(currentToken)) {
            AppLog.logDebug(TAG, "appliesToCurrentSession currentToken null/empty")
            return false
        }

        // Plain case-sensitive string equality; both tokens are known non-empty here, so two
        // missing tokens never count as a match.
        val retval = expiredToken == currentToken
        AppLog.logDebug(
            TAG, "appliesToCurrentSession retval=" + retval
        )
        return retval
    }
}
