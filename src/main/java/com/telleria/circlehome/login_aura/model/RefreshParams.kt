package com.telleria.circlehome.login_aura.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Serialized as a one-key object holding only refresh_token.
 */
@JsonClass(generateAdapter = true)
data class RefreshParams(
    @Json(name = "refresh_token")
    val refreshToken: String
)
