package com.telleria.circlehome.model

import com.squareup.moshi.JsonClass

/**
 * WHY: Contains toggle settings
 */
@JsonClass(generateAdapter = true)
public data class Toggles(
  val defaultPlatforms: String,
  val offTimes: String,
  val safeSearch: String,
  val timeLimits: String
)
