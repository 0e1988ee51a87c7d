/*
 * Pairs a category name with a mutable state string for Moshi JSON.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategorySwitch(
    val category: String,
    var state: String,
)
