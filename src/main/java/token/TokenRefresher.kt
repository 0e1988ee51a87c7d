/*
 * Defines the contract for fetching a replacement access token given the expired one, where null
 * signals failure.
 */
package token

import android.content.Context

interface TokenRefresher {
    fun refreshAccessToken(context: Context?, expiredToken: String?): String?
}
