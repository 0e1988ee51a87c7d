/*
 * Immutable Moshi model of a time-limit reward with four required strings.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimeLimitReward(
  val category: String,
  val date: String,
  val id: String,
  val minutes: String
)
