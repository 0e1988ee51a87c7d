/*
 * Immutable Moshi model of a time limit with four required strings.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimeLimit(
  val category: String,
  val days: String,
  val id: String,
  val minutes: String
)
