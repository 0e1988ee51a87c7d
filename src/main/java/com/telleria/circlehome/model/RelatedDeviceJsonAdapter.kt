/*
 * Converts a RelatedDevice to and from a JSON object holding one required string, uid, with
 * Moshi's String adapter handling the value.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RelatedDeviceJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RelatedDevice>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  override fun fromJson(reader: JsonReader): RelatedDevice {
    var uid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for uid fails here, and an absent uid fails only after the object closes.
        // Extra keys are skipped.
        0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RelatedDevice(
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader)
    )
  }

  /**
   * Null input throws; wrap the adapter with nullSafe() to write nulls.
   */
  override fun toJson(writer: JsonWriter, value_: RelatedDevice?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.endObject()
  }

  /**
   * Capacity 35 is 21 prefix characters, 13 for RelatedDevice and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("RelatedDevice").append(')')

  }
}
