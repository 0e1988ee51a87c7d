/*
 * Implements OkHttp's Authenticator as a template. On a challenge it asks the subclass for the
 * access token found in the failed response. With no token it returns null, so OkHttp stops
 * retrying. Otherwise it asks the subclass to build a retry of the original request.
 */
package app.net.retry

import com.telleria.circlehome.utils.AppLog
import com.tornevan.core.util.Validation
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

abstract class TokenAuthenticator : Authenticator {

    companion object {
        private val TAG = TokenAuthenticator::class.java.canonicalName
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        AppLog.logDebug(TAG, "authenticate ${response.request.url}")
        val accessToken = extractAccessToken(response)
        return if (!Validation.isNotEmpty(accessToken)) {
            AppLog.logDebug(TAG, "authenticate No access token, nothing to refresh!")
            null
        } else {
            AppLog.logDebug(TAG, "authenticate access token present")
            // The count is raised by one per attempt, so a response carrying count 2 produces a
            // retry built with 3.
            val retryCount = RequestUtils.getRetryCount(response)
            buildRetryRequest(response.request, accessToken, retryCount + 1)
        }
    }

    abstract fun extractAccessToken(response: Response): String?
    abstract fun buildRetryRequest(request: Request, accessToken: String?, retryCount: Int): Request?
}
