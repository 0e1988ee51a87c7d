/*
 * Converts CustomSwitch to and from a JSON object with site and toggle keys, using Moshi. fromJson
 * gathers both keys in any order and ignores any others. toJson writes site, then toggle.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CustomSwitchJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CustomSwitch>() {
    /**
     * site is index 0 and toggle is index 1 in the fromJson branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("site", "toggle")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "site")

    override fun fromJson(reader: JsonReader): CustomSwitch {
        var site: String? = null
        var toggle: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for either key throws JsonDataException through unexpectedNull.
                0 -> site = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("site",
                        "site", reader)
                1 -> toggle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("toggle",
                        "toggle", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consumes the unknown value, nested objects or arrays included, so reading
                    // resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after endObject. With input {"site":"a"}, the toggle check throws
        // missingProperty.
        return CustomSwitch(
            site = site ?: throw Util.missingProperty("site", "site", reader),
            toggle = toggle ?: throw Util.missingProperty("toggle", "toggle", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CustomSwitch?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output key order is fixed, whatever order the keys were read in.
        writer.beginObject()
        writer.name("site")
        stringAdapter.toJson(writer, value.site)
        writer.name("toggle")
        stringAdapter.toJson(writer, value.toggle)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(34) {
            append("GeneratedJsonAdapter(").append("CustomSwitch").append(')')
        }
    }
}
