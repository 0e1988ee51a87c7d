/*
 * Stores and reads admin auth values by key in CircleMediaDatabase: the aura tokens as JSON, the
 * device id and a plain token string. getIdToken uses the stored aura access token when there is
 * one. Otherwise it blocks the calling thread until AmplifyUtils returns a token.
 */
package com.telleria.circlehome.model.admin.auth

import android.content.Context
import com.telleria.circlehome.extensions.toJson2
import com.telleria.circlehome.login_aura.model.AuraTokens
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.ui.ob.admin.login.AmplifyUtils
import com.squareup.moshi.Moshi
import kotlinx.coroutines.runBlocking

object AdminAuthInfo {

  /**
   * A new Moshi instance is built on each call. The result is null when no auraToken value is
   * stored.
   */
  fun getAuraTokens(ctx: Context): AuraTokens? = CircleMediaDatabase.get(ctx).getValue("auraToken")?.let {
    Moshi.Builder().build().adapter(AuraTokens::class.java).fromJson(it)
  }

  @JvmStatic
  fun getDeviceId(ctx: Context): String? = CircleMediaDatabase.get(ctx).getValue("deviceId")

  // Falls back to the auth session's id token when no stored tokens exist
  fun getIdToken(ctx: Context): String? = getAuraTokens(ctx)?.accessToken
          ?: runBlocking { AmplifyUtils.getIdTokenFromAuthSession(ctx, false) }

  @JvmStatic
  fun getToken(ctx: Context): String? = CircleMediaDatabase.get(ctx).getValue("token")

  fun hasAuraTokens(ctx: Context): Boolean = getAuraTokens(ctx) != null

  /**
   * An empty stored token counts as no token.
   */
  @JvmStatic
  fun hasToken(ctx: Context): Boolean = getToken(ctx).isNullOrEmpty().not()

  /**
   * Stores the current token with _invalid appended. If no token is stored, the interpolated null
   * makes the saved value null_invalid.
   */
  fun invalidateToken(ctx: Context): String? =
          "${getToken(ctx)}_invalid".let { invalidToken -> saveToken(ctx, invalidToken)}

  fun saveAuraTokens(ctx: Context, tokens: AuraTokens): String? = with(CircleMediaDatabase.get(ctx)) {
    storeValue("auraToken", tokens.toJson2())
  }

  @JvmStatic
  fun saveDeviceId(ctx: Context, deviceId: String) = with(CircleMediaDatabase.get(ctx)) {
    storeValue("deviceId", deviceId)
  }

  @JvmStatic
  fun saveToken(ctx: Context, token: String?) = with(CircleMediaDatabase.get(ctx)) {
    storeValue("token", token)
  }

}
