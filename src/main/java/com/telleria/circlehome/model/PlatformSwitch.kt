/*
 * Pairs a platform name with a mutable state string, both required in JSON.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlatformSwitch(
    @Json(name = "platform") val platform: String,
    @Json(name = "state") var state: String
)
