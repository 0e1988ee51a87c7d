/*
 * Converts a TimeLimit to and from a JSON object with four required string properties, all handled
 * by one shared Moshi String adapter. fromJson gathers values by option index and builds the
 * TimeLimit after the object closes. toJson writes the four properties in the same order as the
 * options table.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TimeLimitJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TimeLimit>() {
  /**
   * Index order must match the branches in fromJson: category 0, days 1, id 2, minutes 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category", "days", "id",
      "minutes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "category")

  override fun fromJson(reader: JsonReader): TimeLimit {
    var category: String? = null
    var days: String? = null
    var id: String? = null
    var minutes: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Every field is required. A JSON null throws unexpectedNull here, an absent key throws
        // missingProperty at construction, and a repeated key keeps its last value.
        0 -> category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
            "category", reader)
        1 -> days = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("days", "days",
            reader)
        2 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        3 -> minutes = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minutes",
            "minutes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unknown name unread, so both the name and its value are skipped.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TimeLimit(
        category = category ?: throw Util.missingProperty("category", "category", reader),
        days = days ?: throw Util.missingProperty("days", "days", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        minutes = minutes ?: throw Util.missingProperty("minutes", "minutes", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TimeLimit?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("days")
    stringAdapter.toJson(writer, value_.days)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("minutes")
    stringAdapter.toJson(writer, value_.minutes)
    writer.endObject()
  }

  /**
   * Capacity 31 is 21 prefix characters, plus 9 for TimeLimit and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("TimeLimit").append(')')

  }
}
