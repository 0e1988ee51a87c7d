/*
 * Reads and writes RefreshParams as a one-key JSON object with Moshi's streaming API. fromJson
 * scans every key, keeps only refresh_token and skips the rest, then requires that key to have
 * appeared; toJson emits that single key.
 */
package com.telleria.circlehome.login_aura.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RefreshParamsJsonAdapter(moshi: Moshi) : JsonAdapter<RefreshParams>() {
    /**
     * selectName returns 0 for refresh_token and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("refresh_token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "refreshToken")

    override fun fromJson(reader: JsonReader): RefreshParams {
        var refreshToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws here, separately from the key being absent.
                    refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("refreshToken",
                    "refresh_token", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If refresh_token never appeared, the local is still null and missingProperty throws; a
        // repeated key keeps its last value.
        val result = RefreshParams(
            refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token", reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: RefreshParams?) {
        // Null values are rejected; callers that need null wrap this adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.endObject()
    }

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("RefreshParams").append(')')
    }
}
