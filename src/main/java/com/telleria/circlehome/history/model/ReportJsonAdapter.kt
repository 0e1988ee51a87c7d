/*
 * Reads one report object by hand: four string fields and a nested data map that goes from outer
 * key to inner key to a list of device entries. Each entry is decoded by DeviceEntryJsonAdapter,
 * registered on a Moshi instance built per call. Writing returns the report's toString.
 */
package com.telleria.circlehome.history.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import app.report.DeviceEntry
import app.report.Report

internal class ReportJsonAdapter {

    /**
     * Option indexes 0 to 4 match the when branches below, so reordering them here changes which
     * field each value lands in.
     */
    val options = JsonReader.Options.of("type", "start", "withCategory", "subtype", "data")

    @FromJson
    fun fromJson(reader: JsonReader): Report {
        var type: String = ""
        var start: String = ""
        var withCategory: String = ""
        var subtype: String = ""
        var data: Map<String, Map<String, List<DeviceEntry>>> = emptyMap()

        val moshi = Moshi.Builder()
            .add(DeviceEntryJsonAdapter())
            .build()
        val stringAdapter = moshi.adapter<String>(String::class.java)
        val dataMapAdapter = moshi.adapter<Map<String, Map<String, List<DeviceEntry>>>>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    Types.newParameterizedType(List::class.java, DeviceEntry::class.java)
                )
            )
        )

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null string value becomes empty, the same as a missing key.
                0 -> type = stringAdapter.fromJson(reader) ?: ""
                1 -> start = stringAdapter.fromJson(reader) ?: ""
                2 -> withCategory = stringAdapter.fromJson(reader) ?: ""
                3 -> subtype = stringAdapter.fromJson(reader) ?: ""
                // Unlike the string fields, an explicit null data value throws JsonDataException,
                // while a missing key still leaves the empty map.
                4 -> data = dataMapAdapter.fromJson(reader) ?: throw JsonDataException()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return Report(type, start, withCategory, subtype, data)
    }

    @ToJson
    fun toJson(report: Report): String {
        return report.toString()
    }
}
