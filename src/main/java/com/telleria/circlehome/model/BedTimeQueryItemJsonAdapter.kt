/*
 * Reads and writes BedTimeQueryItem as a JSON object with the keys pid and bedtimes. Each element
 * of the list is handled by the BedTime adapter that Moshi resolves. Neither property has a
 * default, so no mask or reflection is needed, and absent or null values fail the read.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BedTimeQueryItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BedTimeQueryItem>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "pid",
            "bedtimes",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "pid",
        )

    /**
     * Moshi resolves the element adapter for BedTime, so each list item goes through BedTime's own
     * reading rules, including the -1 defaults.
     */
    private val listOfBedTimeAdapter: JsonAdapter<List<BedTime>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                BedTime::class.java,
            ),
            emptySet(),
            "bedtimes",
        )

    override fun fromJson(reader: JsonReader): BedTimeQueryItem {
        // Starting at null lets the constructor call tell a missing key apart from a read value.
        var pid: Int? = null
        var bedtimes: List<BedTime>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for pid throws here instead of being stored.
                0 ->
                    pid =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "pid",
                            "pid",
                            reader,
                        )
                1 ->
                    bedtimes =
                        listOfBedTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "bedtimes",
                            "bedtimes",
                            reader,
                        )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped entirely, so extra server fields do not break
                    // parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If either key was absent, missingProperty is thrown; an empty bedtimes array is
        // accepted.
        return BedTimeQueryItem(
            pid =
            pid ?: throw Util.missingProperty("pid", "pid", reader),
            bedtimes =
            bedtimes ?: throw Util.missingProperty("bedtimes", "bedtimes", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: BedTimeQueryItem?,
    ) {
        // Null is rejected here; callers that need to write null must wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pid")
        intAdapter.toJson(
            writer,
            value_.pid,
        )
        writer.name("bedtimes")
        listOfBedTimeAdapter.toJson(
            writer,
            value_.bedtimes,
        )
        writer.endObject()
    }

    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(")
            append("BedTimeQueryItem")
            append(')')
        }
}
