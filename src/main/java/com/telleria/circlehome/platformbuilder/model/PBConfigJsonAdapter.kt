/*
 * Converts PBConfig to and from a JSON object through Moshi. Reading matches each key against a
 * fixed name table, decodes its value with one of two String adapters taken from the Moshi passed
 * in, and keeps it in a local variable. Only after the object closes are the required values
 * checked and the PBConfig built. Writing emits all six keys in one fixed order with the same
 * adapters.
 */
package com.telleria.circlehome.platformbuilder.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * GeneratedJsonAdapter for [PBConfig]
 */
class PBConfigJsonAdapter(moshi: Moshi) : JsonAdapter<PBConfig>() {

    /**
     * Position in this list is the index selectName returns, so the order must match the when
     * branches in fromJson: deviceid is 0 and end is 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "deviceid",
        "platform_name",
        "log_type",
        "test_context",
        "start",
        "end"
    )

    // deviceid, platform_name, log_type, start, end -> not-null
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "deviceid")

    // test_context -> nullable
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "test_context")

    override fun fromJson(reader: JsonReader): PBConfig {
        // Locals start null so that after the loop a null means the key never appeared; a key that
        // is present but holds JSON null is caught earlier, inside the loop.
        var deviceid: String? = null
        var platform_name: String? = null
        var log_type: String? = null
        var test_context: String? = null
        var start: String? = null
        var end: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key takes its branch again, and the later value overwrites the earlier
            // one.
            when (reader.selectName(options)) {
                0 -> {
                    deviceid = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceid", "deviceid", reader)
                }
                1 -> {
                    platform_name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("platform_name", "platform_name", reader)
                }
                2 -> {
                    log_type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("log_type", "log_type", reader)
                }
                // An explicit JSON null and an absent key both leave test_context null.
                3 -> {
                    // nullable field
                    test_context = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    start = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("start", "start", reader)
                }
                5 -> {
                    end = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("end", "end", reader)
                }
                -1 -> {
                    // An unknown key makes selectName return -1 without consuming the name, so
                    // both the name and its value must be skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required keys missing from the object throw here, checked in declaration order, so only
        // the first missing one is reported.
        if (deviceid == null) {
            throw Util.missingProperty("deviceid", "deviceid", reader)
        }
        if (platform_name == null) {
            throw Util.missingProperty("platform_name", "platform_name", reader)
        }
        if (log_type == null) {
            throw Util.missingProperty("log_type", "log_type", reader)
        }
        if (start == null) {
            throw Util.missingProperty("start", "start", reader)
        }
        if (end == null) {
            throw Util.missingProperty("end", "end", reader)
        }

        return PBConfig(
            deviceid = deviceid,
            platform_name = platform_name,
            log_type = log_type,
            test_context = test_context,
            start = start,
            end = end
        )
    }

    /**
     * A null value is rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: PBConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deviceid"); stringAdapter.toJson(writer, value.deviceid)
        writer.name("platform_name"); stringAdapter.toJson(writer, value.platform_name)
        writer.name("log_type"); stringAdapter.toJson(writer, value.log_type)
        writer.name("test_context"); nullableStringAdapter.toJson(writer, value.test_context)
        writer.name("start"); stringAdapter.toJson(writer, value.start)
        writer.name("end"); stringAdapter.toJson(writer, value.end)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PBConfig)"
}
