/*
 * Six JSON-mapped string fields for Moshi's generated adapter; only test_context may be null.
 */
package com.telleria.circlehome.platformbuilder.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PBConfig(
    val deviceid: String,

    val platform_name: String,

    val log_type: String,

    val test_context: String?, // nullable

    val start: String,

    val end: String
)
