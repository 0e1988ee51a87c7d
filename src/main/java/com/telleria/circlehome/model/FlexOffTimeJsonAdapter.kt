/*
 * Reads and writes a FlexOffTime as a JSON object of six string fields: days, end, id, name, start
 * and type. One shared String adapter handles every field. fromJson fails on any field given as
 * JSON null while reading. After the object closes, it fails again for any field that never
 * appeared, so a result exists only when all six were present and non-null. Unknown keys are
 * skipped. toJson writes all six names in the same fixed order.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FlexOffTimeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<FlexOffTime>() {

  private val options = JsonReader.Options.of(
    "days",
    "end",
    "id",
    "name",
    "start",
    "type",
  )

  /**
   * The "days" passed here only labels the adapter; the same instance serves all six fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "days")

  override fun fromJson(reader: JsonReader): FlexOffTime {
    reader.beginObject()

    var days: String? = null
    var end: String? = null
    var id: String? = null
    var name: String? = null
    var start: String? = null
    var type: String? = null

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null is rejected at once instead of being left for the missing-property check
        // below, so the two errors tell a null value apart from an absent key.
        0 -> days  = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("days", "days", reader)
        1 -> end   = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end", reader)
        2 -> id    = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        3 -> name  = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        4 -> start = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start", reader)
        5 -> type  = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        -1 -> { reader.skipName(); reader.skipValue() }
      }
    }

    // The checks run only after endObject, so a key may appear anywhere in the object, and a later
    // duplicate overwrites an earlier one.
    reader.endObject()

    // Null checks
    val d = days  ?: throw Util.missingProperty("days", "days", reader)
    val e = end   ?: throw Util.missingProperty("end", "end", reader)
    val i = id    ?: throw Util.missingProperty("id", "id", reader)
    val n = name  ?: throw Util.missingProperty("name", "name", reader)
    val s = start ?: throw Util.missingProperty("start", "start", reader)
    val t = type  ?: throw Util.missingProperty("type", "type", reader)

    return FlexOffTime(
      days = d,
      end = e,
      id = i,
      name = n,
      start = s,
      type = t,
    )
  }

  override fun toJson(writer: JsonWriter, value: FlexOffTime?) {
    if (value == null) {
      throw NullPointerException(
        "value_ was null! Wrap in .nullSafe() to write nullable values.",
      )
    }

    writer.beginObject()

    writer.name("days");  stringAdapter.toJson(writer, value.days)
    writer.name("end");   stringAdapter.toJson(writer, value.end)
    writer.name("id");    stringAdapter.toJson(writer, value.id)
    writer.name("name");  stringAdapter.toJson(writer, value.name)
    writer.name("start"); stringAdapter.toJson(writer, value.start)
    writer.name("type");  stringAdapter.toJson(writer, value.type)

    writer.endObject()
  }

  override fun toString(): String =
    buildString(33) { append("GeneratedJsonAdapter(").append("FlexOffTime").append(')') }
}
