/*
 * Builds a two-entry map of the stored device id and a JWT, fetching the token from the auth
 * session when the caller passes none.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.content.Context
import com.telleria.circlehome.utils.CircleSettings
import kotlinx.coroutines.runBlocking
import java.util.HashMap

object LoginHelper {
    @JvmStatic
    fun getAuthParams(ctx: Context) =
        getAuthParams(ctx, null)

    fun getAuthParams(ctx: Context, devicejwt: String?): Map<String, String> {
        val devId = CircleSettings.getDeviceId(ctx)
        // Without a given token, block the calling thread until one is fetched
        val useJWT = devicejwt ?: runBlocking { AmplifyUtils.getIdTokenFromAuthSession(ctx) }
        // A null device id or token throws a NullPointerException here.
        return buildParamMap(devId!!, useJWT!!)
    }

    @JvmStatic
    fun buildParamMap(vararg params: String) : Map<String, String> {
        val myMap = HashMap<String, String>()
        myMap["deviceid"] = params[0]
        myMap["jwt"] = params[1]
        return myMap
    }
}
