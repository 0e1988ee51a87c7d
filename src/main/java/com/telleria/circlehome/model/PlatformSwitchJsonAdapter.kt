/*
 * Maps PlatformSwitch to and from a two-field JSON object, platform and state, using a single
 * String adapter for both. Reading rejects a JSON null for either field as soon as it is read and
 * skips unknown keys. After the object ends, it rejects any field never seen. Writing emits
 * platform, then state.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlatformSwitchJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlatformSwitch>() {

    /**
     * Index 0 is platform and 1 is state, matching the branches in fromJson.
     */
    private val options = JsonReader.Options.of("platform", "state")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "platform")

    override fun fromJson(reader: JsonReader): PlatformSwitch {
        reader.beginObject()

        var platform: String? = null
        var state: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> platform = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("platform", "platform", reader)

                1 -> state = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("state", "state", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        val p = platform ?: throw Util.missingProperty("platform", "platform", reader)
        val s = state ?: throw Util.missingProperty("state", "state", reader)

        // The positional arguments rely on the constructor order being platform, then state.
        return PlatformSwitch(p, s)
    }

    override fun toJson(writer: JsonWriter, value: PlatformSwitch?) {
        // Nulls are refused outright; wrap with nullSafe() to allow them.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)

        writer.name("state")
        stringAdapter.toJson(writer, value.state)

        writer.endObject()
    }

    override fun toString(): String {
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("PlatformSwitch").append(')')
        }
    }
}
