/*
 * Converts CategorySwitch to and from a two-key JSON object with Moshi. fromJson collects both
 * strings in any order and skips unknown keys. toJson writes them back as category, then state.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CategorySwitchJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CategorySwitch>() {
    /**
     * Position here gives the index matched in fromJson: category is 0 and state is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("category", "state")

    /**
     * One non-null string adapter serves both keys.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "category")

    override fun fromJson(reader: JsonReader): CategorySwitch {
        var category: String? = null
        var state: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with a null value throws right away.
                0 -> category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "category", "category", reader)
                1 -> state = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state",
                        "state", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If either key is absent, missingProperty throws. For example, {"category":"x"} fails on
        // state.
        return CategorySwitch(
            category = category ?: throw Util.missingProperty("category", "category", reader),
            state = state ?: throw Util.missingProperty("state", "state", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CategorySwitch?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output key order is fixed, whatever order the keys were read in.
        writer.beginObject()
        writer.name("category")
        stringAdapter.toJson(writer, value.category)
        writer.name("state")
        stringAdapter.toJson(writer, value.state)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("CategorySwitch").append(')')
        }
    }
}
