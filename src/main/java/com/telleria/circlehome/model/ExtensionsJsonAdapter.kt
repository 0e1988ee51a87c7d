/*
 * Converts Extensions to and from JSON objects with the keys limits and offTimes, and hands each
 * list to a Moshi adapter built for its element type. Reading collects both lists in locals and
 * skips any other key. A list stays null when its key is absent. Writing emits both keys every
 * time.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ExtensionsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Extensions>() {
  /**
   * selectName returns the index in this list, so 0 means limits and 1 means offTimes in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("limits", "offTimes")


  private val limitsAdapter = moshi.adapter<List<TimeLimitReward>>(
    Types.newParameterizedType(List::class.java, TimeLimitReward::class.java),
    emptySet(),
    "limits"
  )

  private val offTimesAdapter = moshi.adapter<List<OffTimeReward>>(
    Types.newParameterizedType(List::class.java, OffTimeReward::class.java),
    emptySet(),
    "offTimes"
  )

  override fun toString(): String {
    return buildString(32) {
      append("GeneratedJsonAdapter(").append("Extensions").append(')')
    }
  }
  override fun fromJson(reader: JsonReader): Extensions {
    var limits: List<TimeLimitReward>? = null
    var offTimes: List<OffTimeReward>? = null


    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          limits = limitsAdapter.fromJson(reader)
        }

        1 -> {
          offTimes = offTimesAdapter.fromJson(reader)
        }


        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Returns whatever was read, including nulls, because both Extensions fields are nullable.
    reader.endObject()

    return Extensions(
      limits = limits,
      offTimes = offTimes,
    )

  }

  override fun toJson(writer: JsonWriter, extensions: Extensions?) {
    // A null Extensions is rejected here rather than written as JSON null.
    if (extensions == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()


    writer.name("limits")
    limitsAdapter.toJson(writer, extensions.limits)

    writer.name("offTimes")
    offTimesAdapter.toJson(writer, extensions.offTimes)

    writer.endObject()
  }

}
