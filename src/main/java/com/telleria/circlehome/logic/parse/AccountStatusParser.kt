/*
 * Converts an account-status JSON response into AccountStatus, returning empty status and
 * timestamp strings when the response or its account object is missing.
 */
package com.telleria.circlehome.logic.parse

import account.AccountStatus
import com.telleria.circlehome.utils.AppLog
import org.json.JSONObject

object AccountStatusParser {

    private val TAG: String? = AccountStatusParser::class.java.canonicalName

    fun parseAccountStatus(response: JSONObject?): AccountStatus {
        if (response == null) {
            AppLog.logDebug(TAG, "parseAccountStatus response null")
            return AccountStatus("", "")
        }
        val account: JSONObject = response.optJSONObject("account") ?: run {
            AppLog.logDebug(TAG, "parseAccountStatus account element not found")
            return AccountStatus("", "")
        }
        // optString yields an empty string for absent keys, so missing fields do not throw.
        val status: String = account.optString("status")
        val updatedAt: String = account.optString("updatedAt")
        return AccountStatus(status, updatedAt)
    }
}
