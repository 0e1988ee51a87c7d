/*
 * Holds one tour screen's image id, title and message, all of them mutable.
 */
package com.telleria.circlehome.model

data class TourModal(
  var imgId: Int,
  var title: String,
  var message: CharSequence,
)
