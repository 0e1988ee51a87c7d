package com.telleria.circlehome.model

import com.squareup.moshi.JsonClass

/**
 * A device assigned to a profile, known by its uid.
 */
@JsonClass(generateAdapter = true)
data class RelatedDevice(
    val uid: String,
)
