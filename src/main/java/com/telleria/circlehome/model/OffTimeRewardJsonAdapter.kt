/*
 * Turns OffTimeReward to and from a JSON object with date, endMinutes, id, offTimeId and
 * startMinutes, all read and written through one String adapter. Reading gathers values in
 * nullable locals and skips unknown keys. Each field must be present and non-null, or fromJson
 * throws. A null value is reported during the loop, and an absent key is reported after the object
 * ends. Writing emits the five names in a fixed order.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OffTimeRewardJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OffTimeReward>() {

  /**
   * selectName returns the position in this list, so the when branches 0 to 4 must keep the same
   * order.
   */
  private val options = JsonReader.Options.of(
    "date",
    "endMinutes",
    "id",
    "offTimeId",
    "startMinutes",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "date")

  override fun fromJson(reader: JsonReader): OffTimeReward {
    reader.beginObject()

    var date: String? = null
    var endMinutes: String? = null
    var id: String? = null
    var offTimeId: String? = null
    var startMinutes: String? = null

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> date         = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
        1 -> endMinutes   = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endMinutes", "endMinutes", reader)
        2 -> id           = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        3 -> offTimeId    = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offTimeId", "offTimeId", reader)
        4 -> startMinutes = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startMinutes", "startMinutes", reader)
        -1 -> { reader.skipName(); reader.skipValue() }
      }
    }

    // The required-field checks wait until the whole object is consumed, so an absent key fails
    // only here, and a repeated key keeps its last value.
    reader.endObject()

    val d  = date         ?: throw Util.missingProperty("date", "date", reader)
    val em = endMinutes   ?: throw Util.missingProperty("endMinutes", "endMinutes", reader)
    val i  = id           ?: throw Util.missingProperty("id", "id", reader)
    val ot = offTimeId    ?: throw Util.missingProperty("offTimeId", "offTimeId", reader)
    val sm = startMinutes ?: throw Util.missingProperty("startMinutes", "startMinutes", reader)

    return OffTimeReward(
      date = d,
      endMinutes = em,
      id = i,
      offTimeId = ot,
      startMinutes = sm,
    )
  }

  override fun toJson(writer: JsonWriter, value: OffTimeReward?) {
    // A null value is refused rather than written as JSON null; callers that need that wrap the
    // adapter with nullSafe(), as the message says.
    if (value == null) {
      throw NullPointerException(
        "value_ was null! Wrap in .nullSafe() to write nullable values.",
      )
    }
    writer.beginObject()
    writer.name("date");         stringAdapter.toJson(writer, value.date)
    writer.name("endMinutes");   stringAdapter.toJson(writer, value.endMinutes)
    writer.name("id");           stringAdapter.toJson(writer, value.id)
    writer.name("offTimeId");    stringAdapter.toJson(writer, value.offTimeId)
    writer.name("startMinutes"); stringAdapter.toJson(writer, value.startMinutes)
    writer.endObject()
  }

  override fun toString(): String =
    buildString(35) { append("GeneratedJsonAdapter(").append("OffTimeReward").append(')') }
}
