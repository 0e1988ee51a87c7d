/*
 * Alias and password credentials, serialized under their own property names.
 */
package com.telleria.circlehome.login_aura.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SignInParams(
    val alias: String,
    val password: String
)
