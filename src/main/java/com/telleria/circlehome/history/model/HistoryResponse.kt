/*
 * Holds the history reply: the report list, read from the JSON key "report", and a result string.
 */
package com.telleria.circlehome.history.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.report.Report

@JsonClass(generateAdapter = false)
data class HistoryResponse(
    @Json(name = "report")
    val reports: List<Report>,
    val result: String
)
