/*
 * Converts Toggles to and from a JSON object with four required string fields: defaultPlatforms,
 * offTimes, safeSearch and timeLimits. fromJson reads the fields in any order into nullable locals
 * and builds Toggles only after the object closes, and toJson writes the same names in a fixed
 * order. Both directions share one String adapter.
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
public class TogglesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Toggles>() {
  /**
   * The position of each name here, 0 to 3, is the index selectName returns, and it picks the
   * matching when branch below, so both lists must change together.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("defaultPlatforms", "offTimes", "safeSearch", "timeLimits")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "defaultPlatforms")

  public override fun fromJson(reader: JsonReader): Toggles {
    var defaultPlatforms: String? = null
    var offTimes: String? = null
    var safeSearch: String? = null
    var timeLimits: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A field given as JSON null throws immediately, and a key that appears twice keeps its
        // last value.
        0 -> defaultPlatforms = this.stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("defaultPlatforms", "defaultPlatforms", reader)
        1 -> offTimes = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offTimes",
            "offTimes", reader)
        2 -> safeSearch = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("safeSearch",
            "safeSearch", reader)
        3 -> timeLimits = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeLimits",
            "timeLimits", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unrecognised keys are dropped along with their values, so newer server fields do not
          // break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each field that was absent throws missingProperty, so a partial object never yields a
    // Toggles.
    return Toggles(
        defaultPlatforms = defaultPlatforms ?: throw
            Util.missingProperty("defaultPlatforms", "defaultPlatforms", reader),
        offTimes = offTimes ?: throw Util.missingProperty("offTimes", "offTimes", reader),
        safeSearch = safeSearch ?: throw Util.missingProperty("safeSearch", "safeSearch", reader),
        timeLimits = timeLimits ?: throw Util.missingProperty("timeLimits", "timeLimits", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: Toggles?) {
    // Nullable values must be written through nullSafe(), because a bare null throws here instead
    // of producing JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("defaultPlatforms")
    this.stringAdapter.toJson(writer, value.defaultPlatforms)
    writer.name("offTimes")
    this.stringAdapter.toJson(writer, value.offTimes)
    writer.name("safeSearch")
    this.stringAdapter.toJson(writer, value.safeSearch)
    writer.name("timeLimits")
    this.stringAdapter.toJson(writer, value.timeLimits)
    writer.endObject()
  }

  /**
   * 29 is the exact length of "GeneratedJsonAdapter(Toggles)": 21 + 7 + 1.
   */
  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Toggles").append(')') }
}
