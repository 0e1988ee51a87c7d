/*
 * Reads a history reply by hand. The "report" array is decoded through a Moshi instance that has
 * ReportJsonAdapter registered, and the "result" string is read separately. Unknown keys are
 * skipped, a missing or null "report" gives an empty list, and writing returns toString.
 */
package com.telleria.circlehome.history.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import app.report.Report

internal class HistoryResponseJsonAdapter {

    val options = JsonReader.Options.of("report", "result")

    @FromJson
    fun fromJson(reader: JsonReader): HistoryResponse {
        var result = ""
        var reports: List<Report> = emptyList()

        // A new Moshi and a new list adapter are built on every call.
        val moshi = Moshi.Builder()
            .add(ReportJsonAdapter())
            .build()
        val listReportAdapter = moshi.adapter<List<Report>>(
            Types.newParameterizedType(
                List::class.java,
                Report::class.java
            )
        )

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> reports = (listReportAdapter.fromJson(reader) ?: emptyList())
                // A null result is consumed and skipped with continue, so result stays empty.
                1 -> result = moshi.adapter(String::class.java).fromJson(reader) ?: continue
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HistoryResponse(reports, result)
    }

    @ToJson
    fun toJson(historyResponse: HistoryResponse): String {
        return historyResponse.toString()
    }
}
