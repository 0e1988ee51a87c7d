package com.telleria.circlehome.model

import com.squareup.moshi.JsonClass

/**
 * One flexible off time of a profile, as the profile JSON carries it; every field is a string.
 */
@JsonClass(generateAdapter = true)
data class FlexOffTime(
    val days: String,
    val end: String,
    val id: String,
    val name: String,
    val start: String,
    val type: String,
)
