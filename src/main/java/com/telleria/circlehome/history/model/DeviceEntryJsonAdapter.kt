/*
 * Reads a device entry object by hand and accepts a "sites" map holding either one string per key
 * or a list of strings per key, turning single strings into one-element lists. The sites branch
 * looks ahead on a peeked copy of the reader to choose the adapter, then decodes from the real
 * reader. Unknown keys are skipped, and missing keys leave uid and sites empty. Writing just
 * returns the entry's toString.
 */
package com.telleria.circlehome.history.model

import com.telleria.circlehome.utils.AppLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import app.report.DeviceEntry

internal class DeviceEntryJsonAdapter {

    val options = JsonReader.Options.of("uid", "sites")
    private val tag = DeviceEntryJsonAdapter::class.java.canonicalName

    @FromJson
    fun fromJson(reader: JsonReader): DeviceEntry {
        var uid = ""
        var sites: Map<String, List<String>> = emptyMap()

        val moshi = Moshi.Builder().build()
        val mapStringStringAdapter =
            moshi.adapter<Map<String, String>>(
                Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    String::class.java
                )
            )
        val mapStringListStringAdapter =
            moshi.adapter<Map<String, List<String>>>(
                Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    Types.newParameterizedType(List::class.java, String::class.java)
                )
            )

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null uid is consumed and skipped with continue, so uid stays empty.
                0 -> uid = moshi.adapter(String::class.java).fromJson(reader) ?: continue
                1 -> {
                    // Peek at the first site value to pick the matching adapter
                    val sitesReader = reader.peekJson()
                    // An empty object makes nextName throw. After the log, peek sees END_OBJECT,
                    // so the else branch skips {} and sites stays empty.
                    try {
                        sitesReader.beginObject()
                        sitesReader.nextName()
                    } catch (e: JsonDataException) {
                        AppLog.logVerbose(tag, "fromJson empty sites object")
                    }

                    val firstSite = sitesReader.peek()
                    when (firstSite) {
                        JsonReader.Token.STRING -> {
                            val historicSites = (mapStringStringAdapter.fromJson(reader)
                                ?: emptyMap())
                            // Only the first value decides the shape; for example {"a":"x"}
                            // becomes {"a":["x"]}.
                            sites = historicSites.mapValues { listOf(it.value) }
                        }
                        JsonReader.Token.BEGIN_ARRAY ->
                            sites =
                                (mapStringListStringAdapter.fromJson(reader)
                                    ?: emptyMap())
                        else -> reader.skipValue()
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DeviceEntry(uid, sites)
    }

    @ToJson
    fun toJson(deviceEntry: DeviceEntry): String {
        return deviceEntry.toString()
    }
}
