/*
 * Holds an access and refresh token pair, read from and written to JSON keys access_token and
 * refresh_token.
 */
package com.telleria.circlehome.login_aura.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuraTokens(
    @Json(name = "access_token")
    val accessToken: String,
    @Json(name = "refresh_token")
    val refreshToken: String
)
