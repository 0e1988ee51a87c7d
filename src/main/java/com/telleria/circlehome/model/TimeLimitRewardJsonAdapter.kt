/*
 * Converts TimeLimitReward to and from a JSON object whose four string fields, category, date, id
 * and minutes, are all required. fromJson collects the fields into locals in any order and builds
 * the object after the closing brace, while toJson writes the four names in a fixed order. A
 * single String adapter handles every field.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * WHY: generated JSON adapter
 */
public class TimeLimitRewardJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TimeLimitReward>() {
  /**
   * selectName returns a name's position in this list, 0 for category up to 3 for minutes, and the
   * when branches in fromJson depend on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category",
      "date",
      "id",
      "minutes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "category")

  public override fun fromJson(reader: JsonReader): TimeLimitReward {
    var category: String? = null
    var date: String? = null
    var id: String? = null
    var minutes: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // An explicit JSON null fails at once, and a repeated key simply overwrites the earlier
        // value.
        0 -> category = this.stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("category", "category", reader)
        1 -> date = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date",
            "date", reader)
        2 -> id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        3 -> minutes = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minutes",
            "minutes", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown fields are skipped, name and value, so extra keys in the input do not stop
          // parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If any of the four names never appeared in the object, this throws and names the missing
    // property.
    return TimeLimitReward(
        category = category ?: throw Util.missingProperty("category", "category", reader),
        date = date ?: throw Util.missingProperty("date", "date", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        minutes = minutes ?: throw Util.missingProperty("minutes", "minutes", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: TimeLimitReward?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("category")
    this.stringAdapter.toJson(writer, value.category)
    writer.name("date")
    this.stringAdapter.toJson(writer, value.date)
    writer.name("id")
    this.stringAdapter.toJson(writer, value.id)
    writer.name("minutes")
    this.stringAdapter.toJson(writer, value.minutes)
    writer.endObject()
  }

  /**
   * 37 is exactly the length of "GeneratedJsonAdapter(TimeLimitReward)": 21 + 15 + 1.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("TimeLimitReward").append(')') }
}
