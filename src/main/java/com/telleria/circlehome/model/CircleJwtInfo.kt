package com.telleria.circlehome.model

/**
 * WHY: Contains JWT information
 */
data class CircleJwtInfo(
  val expiration: String,
  val type: String,
  val circleId: String,
  val deviceId: String,
  val localSecret: String
)
