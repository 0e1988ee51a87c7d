/*
 * Optional lists of time-limit and off-time rewards, mapped to JSON through Moshi.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Extensions(
    @Json(name = "limits") val limits: List<TimeLimitReward>?,
    @Json(name = "offTimes") val offTimes: List<OffTimeReward>?
)
