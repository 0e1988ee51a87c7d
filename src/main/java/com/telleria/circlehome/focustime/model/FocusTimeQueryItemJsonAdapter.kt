/*
 * Reads and writes FocusTimeQueryItem as a JSON object with pid and focustimes, using an Int
 * adapter and a List<FocusTime> adapter, both obtained from the Moshi instance. Both keys are
 * required: an explicit null fails while reading that key, and a missing key fails after the
 * object closes. The pid read here is not copied into the list elements.
 */
package com.telleria.circlehome.focustime.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FocusTimeQueryItemJsonAdapter(
        moshi: Moshi
) : JsonAdapter<FocusTimeQueryItem>() {
    /**
     * Capacity 40 matches the result length: 21 prefix characters, 18 for the class name and 1
     * parenthesis.
     */
    public override fun toString(): String {
        val result = StringBuilder(40)
        result.append("GeneratedJsonAdapter(").append("FocusTimeQueryItem").append(')')
        return result.toString()
    }

    /**
     * Positions here are the indices that selectName returns and that fromJson matches in its
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "pid",
            "focustimes"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pid")

    private val focusTimesAdapter: JsonAdapter<List<FocusTime>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, FocusTime::class.java),
                    emptySet(), "focustimes")

    public override fun fromJson(reader: JsonReader): FocusTimeQueryItem? {
        var pid: Int? = null
        var focustimes: List<FocusTime>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pid = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pid", "pid",
                            reader)
                }
                1 -> {
                    focustimes = focusTimesAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("focustimes", "focustimes", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys and their values are skipped rather than failing the read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FocusTimeQueryItem(
                pid = pid ?: throw Util.missingProperty("pid", "pid", reader),
                focustimes = focustimes ?: throw Util.missingProperty("focustimes", "focustimes",
                        reader)
        )
    }

    public override fun toJson(writer: JsonWriter, item: FocusTimeQueryItem?) {
        if (item == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes pid before focustimes, matching the options order.
        writer.beginObject()
        writer.name("pid")
        intAdapter.toJson(writer, item.pid)
        writer.name("focustimes")
        focusTimesAdapter.toJson(writer, item.focustimes)
        writer.endObject()
    }
}
