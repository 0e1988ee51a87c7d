/*
 * Obtains an admin grant token synchronously. It first checks the stored Aura tokens against the
 * jwt header, and refreshes the access token when only the jwt has expired. It then calls
 * AdminGrantApi with those headers and parses the JSON reply. An invalid session restarts the auth
 * flow and returns null, and an unsuccessful reply stores the loginUnauthorized flag and returns
 * null. The check must run before the request, because checkForValidSession writes any new jwt
 * into the same headers map that grantAdmin reads.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.content.Context
import app.jwt.TokenParser
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.login_aura.net.AuraClient
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.admin.auth.AdminAuthInfo
import com.telleria.circlehome.net.AdminGrantApi
import com.telleria.circlehome.utils.AppLog
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

class AdminRefreshTokensHelper {

    fun grantAdminSynchronous(ctx: Context) : String? {
        // The map is cast to mutable so checkForValidSession can replace the jwt entry in place,
        // which makes the refreshed token the one grantAdmin sends.
        val headers = AuthSessionHelper.getAuthHeaders(ctx) as MutableMap<String?, String?>
        if(!checkForValidSession(ctx, headers)){
            AuthSessionHelper.startAuthFlow(ctx, null, false)
            return null
        }

        val resultStr = AdminGrantApi.grantAdmin(headers as Map<String, String>, ctx)
        if(resultStr == null){
            AppLog.logDebug(logTag, "grantAdminSynchronous result null")
            return null
        }

        // A malformed reply yields a null object, which is passed unchanged to isSuccessField to
        // decide the outcome.
        val resultObj = try {
            JSONObject(resultStr)
        } catch (e: JSONException){
            null
        }
        val isSuccessFul = CircleResponseParser2.isSuccessField(resultObj, "ok")
        AppLog.logDebug(logTag, "grantAdminSynchronous success: $isSuccessFul")
        if (!isSuccessFul) {
            // The failure is recorded in the local store under loginUnauthorized before returning.
            CircleMediaDatabase.get(ctx).storeValue("loginUnauthorized", "true")
            return null
        } else {
            return CircleResponseParser2.parseAdminTokenResponse(ctx, resultObj)
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun checkForValidSession(context: Context, headers: MutableMap<String?, String?>) : Boolean {
        if (AdminAuthInfo.hasAuraTokens(context)){
            val authTokens = AdminAuthInfo.getAuraTokens(context)
            val refreshToken = authTokens?.refreshToken ?: return false
            if (TokenParser().isExpired(refreshToken)) {
                //full refresh flow
                return false
            } else {
                val jwt = headers["jwt"] ?: return false
                if (TokenParser().isExpired(jwt)) {
                    //refresh session to get fresh ADM JWT
                    val newAuraTokens = runBlocking {
                        AuraClient.refreshTokens(context)
                    }
                    if (newAuraTokens != null) {
                        headers["jwt"] = newAuraTokens.accessToken
                    } else {
                        return false
                    }
                }
            }
        }
        return true
    }

    companion object {
        private val logTag = AdminRefreshTokensHelper::class.java.canonicalName
    }
}
