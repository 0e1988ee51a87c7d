package com.telleria.circlehome.model

/**
 * The subject ("sub" claim) of a JWT; empty when the token could not be read.
 */
data class SubjectInfo(
  val subject: String
)
