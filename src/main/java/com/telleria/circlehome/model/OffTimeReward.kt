/*
 * Off-time reward record whose five fields, including the minute bounds, are all required non-null
 * strings in JSON.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OffTimeReward(
    @Json(name = "date") val date: String,
    @Json(name = "endMinutes") val endMinutes: String,
    @Json(name = "id") val id: String,
    @Json(name = "offTimeId") val offTimeId: String,
    @Json(name = "startMinutes") val startMinutes: String
)
