/*
 * Converts AuraTokens to and from a JSON object using Moshi's streaming reader and writer.
 * fromJson walks the object's keys once and collects each known string into a local. It builds the
 * data class only after endObject, so key order in the input does not matter. toJson writes both
 * keys in a fixed order, and both fields share one String adapter.
 */
package com.telleria.circlehome.login_aura.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AuraTokensJsonAdapter(moshi: Moshi) : JsonAdapter<AuraTokens>() {
    /**
     * The index of each name here drives the when in fromJson: 0 is access_token and 1 is
     * refresh_token, so reordering this list would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "accessToken")

    override fun fromJson(reader: JsonReader): AuraTokens {
        var accessToken: String? = null
        var refreshToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken", "access_token",
                    reader)
                }
                1 -> {
                    refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken",
                    "refresh_token", reader)
                }
                -1 -> {
                    // An unknown key is skipped name and value together, so the reader stays
                    // aligned for the next hasNext.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If either key was absent, missingProperty throws here; a duplicate key keeps its last
        // value because the local is overwritten.
        val result = AuraTokens(
            accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token", reader),
            refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token", reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: AuraTokens?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("AuraTokens").append(')')
    }
}
