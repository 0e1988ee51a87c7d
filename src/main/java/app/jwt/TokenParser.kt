/*
 * Reads claims from a token's payload JSON into a CircleJwtInfo, using empty strings for absent
 * claims or when decoding fails, since exceptions are only logged. getExpirationSecs turns the exp
 * string into a Long and falls back to 0 when it isn't a number. isExpired builds on that, so a
 * token that can't be read counts as expired, because 0 is earlier than the current time.
 */
package app.jwt

import com.telleria.circlehome.model.CircleJwtInfo
import com.telleria.circlehome.utils.AppLog.logDebug
import com.telleria.circlehome.utils.AppLog.logDebugWithThrowable
import org.json.JSONObject

class TokenParser {

    fun getExpirationSecs(token: String) = parseJwt(token).expiration.let {
        try {
            it.toLong()
        } catch (ex : NumberFormatException) {
            logDebugWithThrowable(TAG, "", ex)
            0L
        }
    }

    /**
     * @return Boolean returns is token expired
     */
    fun isExpired(token : String) : Boolean {
        // Seconds are scaled to milliseconds to compare with currentTimeMillis; exp 2000 becomes
        // 2000000, and equality with now is not yet expired.
        val expirationTime = getExpirationSecs(token) * 1000
        val now = System.currentTimeMillis()
        logDebug(TAG, "isExpired: expirationTime: $expirationTime, now: $now")
        return expirationTime < now
    }

    fun parseJwt(token: String) : CircleJwtInfo {
        logDebug(TAG, "getExpirationTimeSecs")
        val jwt = JwtReader(token)
        var exp = ""
        var type = ""
        var circleId = ""
        var deviceId = ""
        var localSecret = ""
        try {
            jwt.decode()
            val json = jwt.payload()
            val jwtObj =  JSONObject(json)
            // Log the claims without the local secret
            logDebug(TAG, JSONObject(json).apply { remove("local-secret") }.toString(2))
            logDebug(TAG, "===============")
            exp = jwtObj.optString("exp")
            type = jwtObj.optString("type")
            circleId = jwtObj.optString("circleid")
            deviceId = jwtObj.optString("deviceid")
            localSecret = jwtObj.optString("local-secret")
        } catch (ex : Exception) {
            logDebugWithThrowable(TAG, "", ex)
        }
        return CircleJwtInfo(exp, type, circleId, deviceId, localSecret).apply {
            logDebug(TAG, "getJwtInfo=$this")
        }
    }

    companion object {
        private val TAG = TokenParser::class.java.canonicalName
    }
}
