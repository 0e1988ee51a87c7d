/*
 * Pairs a site string with a mutable toggle string for Moshi JSON.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CustomSwitch(
    val site: String,
    var toggle: String,
)
