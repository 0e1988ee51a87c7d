/*
 * Turns a failed response into a retry request that carries a fresh access token.
 * extractAccessToken finds the token the request used. buildRetryRequest runs under a lock shared
 * by every instance: it either reuses a token another thread has already stored, or invalidates
 * the stored token and asks AdminTokenRefresher for a new one. getRequestToRetry then rewrites the
 * token in the URL and header and adds a RetryCount header.
 */
package token

import android.content.Context
import app.net.retry.RequestUtils
import app.net.retry.TokenAuthenticator
import app.session.SessionTokenChecker
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.utils.AppLog
import com.tornevan.core.util.Validation
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

open class TokenInterceptor(val context: Context) : TokenAuthenticator() {
    /**
     * buildRetryRequest gives up when retryCount exceeds this value, so counts 0 and 1 proceed and
     * 2 returns null.
     */
    private val maxRetries = 1

    private fun getTokenParameter(request: Request): String? {
        return RequestUtils.getQueryParameter(request, "token")
    }

    private fun createRefresher(): TokenRefresher {
        return AdminTokenRefresher()
    }

    /**
     * Returns true only when the stored token is valid, lacks "_invalid" and differs from the
     * expired one. For example, expired "abc" with stored "abc" gives false, while stored "xyz"
     * gives true.
     */
    private fun isRetryableToken(expiredToken: String?, storedToken: String): Boolean {
        val isValid = Validation.isValid(storedToken)
        val isInvalidated = storedToken.contains("_invalid")
        val isSameAsExpired = expiredToken == storedToken
        AppLog.logDebug(TAG, "Token not null: $isValid | token not invalidated: ${!isInvalidated} | token not expired: ${!isSameAsExpired}")
        return isValid && !isInvalidated && !isSameAsExpired
    }

    private fun hasTokenParameter(request: Request): Boolean {
        val tokenParameter = getTokenParameter(request)
        return Validation.isValid(tokenParameter)
    }

    /**
     * The "token" query value is replaced if present and valid; otherwise "gotoken" is replaced if
     * present; with neither, the URL is untouched. Removing before adding collapses any duplicates
     * into one value.
     */
    private fun setTokenParameter(request: Request, urlBuilder: HttpUrl.Builder, accessToken: String) {
        if (hasTokenParameter(request)) {
            urlBuilder.removeAllQueryParameters("token").addQueryParameter("token", accessToken)
        } else if (RequestUtils.hasQueryParameter(request, "gotoken")) {
            urlBuilder.removeAllQueryParameters("gotoken").addQueryParameter("gotoken", accessToken)
        }
    }

    /**
     * Checks in priority order: the "token" query parameter, then "gotoken", then the bearer
     * header, and returns null if none is valid.
     */
    override fun extractAccessToken(response: Response): String? {
        val request = response.request
        val tokenForRequest = getTokenParameter(request)

        return if (Validation.isValid(tokenForRequest)) {
            AppLog.logDebug(TAG, "getAccessTokenFromRequest hasTokenParameter")
            tokenForRequest
        } else {
            val tokenForGoRequest = RequestUtils.getQueryParameter(request, "gotoken")
            if (Validation.isValid(tokenForGoRequest)) {
                AppLog.logDebug(TAG, "getAccessTokenFromRequest hasGoTokenParameter")
                tokenForGoRequest
            } else {
                val headerTokenForRequest = RequestUtils.extractBearerToken(request)
                if (Validation.isValid(headerTokenForRequest)) {
                    AppLog.logDebug(TAG, "getAccessTokenFromRequest hasAuthHeader")
                    headerTokenForRequest
                } else null
            }
        }
    }

    override fun buildRetryRequest(request: Request, expiredToken: String?, retryCount: Int): Request? {
        AppLog.logDebug(TAG, "refreshToken START")

        // Only one thread refreshes the token at a time
        synchronized(LOCK) {
            AppLog.logDebug(TAG, "refreshToken critical section START")

            // The limit is checked inside the lock, so a request past its limit never triggers a
            // refresh.
            if (retryCount > maxRetries) {
                AppLog.logDebug(TAG, "refreshToken max retries reached")
                return null
            }

            // A missing stored token becomes an empty string so the comparison always gets a
            // non-null value.
            val currentToken = AdminAuthInfo.getToken(context) ?: ""
            val hasTokenAlreadyBeenRefreshed = isRetryableToken(expiredToken, currentToken)
            AppLog.logDebug(TAG, "refreshToken hasTokenAlreadyBeenRefreshed=$hasTokenAlreadyBeenRefreshed")

            // Another thread may have stored a new token while this one waited on LOCK, so that
            // token is reused instead of refreshing twice.
            if (hasTokenAlreadyBeenRefreshed) {
                AppLog.logDebug(TAG, "refreshToken token already refreshed, retry with refreshed token")
                return getRequestToRetry(request, currentToken, retryCount)
            }

            // An expired token outside the current session is not refreshed, and the request is
            // dropped.
            val appliesToSession = SessionTokenChecker.appliesToCurrentSession(context, expiredToken)
            AppLog.logDebug(TAG, "refreshToken appliesToSession=$appliesToSession")

            if (!appliesToSession) {
                AppLog.logDebug(TAG, "refreshToken doesn't apply to current session")
                return null
            }

            // Trigger new refreshToken request
            AdminAuthInfo.invalidateToken(context)
            // A new refresher is created on each call, so no refresher state carries between
            // refreshes.
            val accessToken = createRefresher().refreshAccessToken(context, expiredToken)

            // A null token ends the retry, and the caller receives null instead of a request.
            return if (accessToken == null) {
                AppLog.logWarning(TAG, "refreshToken accessToken null")
                null
            } else {
                AppLog.logDebug(TAG, "refreshToken new accessToken received")
                getRequestToRetry(request, accessToken, retryCount)
            }
        }
    }

    /**
     * This method is open so subclasses can change how the retry request is built. The URL and
     * header are edited on separate builders and joined at build. The RetryCount header carries
     * the count received, without incrementing it, and addHeader keeps any earlier RetryCount
     * value.
     */
    protected open fun getRequestToRetry(request: Request, accessToken: String, retryCount: Int): Request {
        val url = request.url
        val originalRequestData = RetrofitUtils.describeRequest(request)
        AppLog.logDebug(TAG, "getRequestToRetry before $originalRequestData")

        val httpUrl = url.newBuilder()
        val builder = request.newBuilder()

        setTokenParameter(request, httpUrl, accessToken)
        RequestUtils.replaceAuthHeader(request, builder, accessToken)

        val newUrl = httpUrl.build()
        val newRetryCountStr = retryCount.toString()
        val newRequest = builder.url(newUrl).addHeader("RetryCount", newRetryCountStr).build()

        AppLog.logDebug(TAG, "getRequestToRetry after ${RetrofitUtils.describeRequest(newRequest)}")

        return newRequest
    }

    companion object {
        private val TAG = TokenInterceptor::class.java.canonicalName
        /**
         * LOCK lives in the companion, so refreshes are serialized across all TokenInterceptor
         * instances, not per instance.
         */
        private val LOCK = Any()
    }
}
