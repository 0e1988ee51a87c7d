/*
 * Decodes a token with JwtReader and reads the "sub" claim from the payload JSON. optString yields
 * an empty string when the claim is absent. Any exception from decoding or parsing is logged and
 * leaves the subject empty, so a SubjectInfo is always returned.
 */
package app.jwt

import com.telleria.circlehome.model.SubjectInfo
import com.telleria.circlehome.utils.AppLog.logDebug
import com.telleria.circlehome.utils.AppLog.logDebugWithThrowable
import org.json.JSONObject

class SubjectParser {

    private val SUBJECT_KEY = "sub"

    fun parseSubject(token: String) : SubjectInfo {
        logDebug(TAG, "getExpirationTimeSecs")
        val jwt = JwtReader(token)
        var subject = ""

        try {
            jwt.decode()
            val json = jwt.payload()
            val jwtObj =  JSONObject(json)
            logDebug(TAG, jwtObj.toString(2))
            logDebug(TAG, "===============")
            subject = jwtObj.optString(SUBJECT_KEY)
        } catch (ex : Exception) {
            logDebugWithThrowable(TAG, "", ex)
        }
        return SubjectInfo(subject).apply {
            logDebug(TAG, "getJwtInfo=$this")
        }
    }

    companion object {
        private val TAG = SubjectParser::class.java.canonicalName
    }
}
