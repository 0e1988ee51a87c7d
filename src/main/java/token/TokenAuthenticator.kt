package token

import android.content.Context
import app.net.retry.RetryHelper
import okhttp3.Request
import okhttp3.Response

/**
 * TokenInterceptor for signed push registrations: their "token" query value is the push token,
 * so the expired admin token is read from the bearer header, and the retried request gets the
 * new token in that header and a fresh signature.
 */
class TokenAuthenticator(context: Context) : TokenInterceptor(context) {
    override fun extractAccessToken(response: Response): String? = RetryHelper.getAuthToken(response)

    override fun getRequestToRetry(request: Request, accessToken: String, retryCount: Int): Request =
        RetryHelper.getRequestToRetry(request, accessToken, retryCount)
}
