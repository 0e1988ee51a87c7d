/*
 * Converts Profile values to and from JSON objects through Moshi, using fourteen fixed property
 * names. Reading walks the object once and matches each name to a slot in the options table. It
 * keeps each decoded value in a local and builds the Profile only after the closing brace, so
 * required fields can be checked. Writing emits every property in the same fixed order. Nested
 * lists and objects go to per-type adapters that the Moshi instance supplies when this adapter is
 * built.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProfileJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Profile>() {
  /**
   * Each name's position here is the index selectName returns, so the branches in fromJson must
   * keep the same order; for example, "pid" is index 7.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ageCategory",
      "categorySwitches", "customSwitches", "extensions", "flexOffTimes", "mode", "name", "pid",
      "platformSwitches", "relatedDevices", "role", "timeLimits", "toggles", "weekend")

  /**
   * This one adapter is shared by all five required String fields: ageCategory, mode, name, pid
   * and weekend.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "ageCategory")

  private val categorySwitchesAdapter: JsonAdapter<List<CategorySwitch>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CategorySwitch::class.java),
      emptySet(), "categorySwitches")

  private val customSwitchesAdapter: JsonAdapter<List<CustomSwitch>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CustomSwitch::class.java),
      emptySet(), "customSwitches")

  private val extensionsAdapter: JsonAdapter<Extensions> = moshi.adapter(Extensions::class.java,
      emptySet(), "extensions")

  private val flexOffTimesAdapter: JsonAdapter<List<FlexOffTime>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FlexOffTime::class.java),
      emptySet(), "flexOffTimes")

  private val platformSwitchesAdapter: JsonAdapter<List<PlatformSwitch>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PlatformSwitch::class.java),
      emptySet(), "platformSwitches")

  private val relatedDevicesAdapter: JsonAdapter<List<RelatedDevice>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RelatedDevice::class.java),
      emptySet(), "relatedDevices")

  /**
   * Role has its own String adapter and, unlike the other strings, accepts a JSON null.
   */
  private val roleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "role")

  private val timeLimitsAdapter: JsonAdapter<List<TimeLimit>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TimeLimit::class.java), emptySet(),
      "timeLimits")

  private val togglesAdapter: JsonAdapter<Toggles> = moshi.adapter(Toggles::class.java, emptySet(),
      "toggles")

  /**
   * Fails on input that is not a JSON object. A repeated key overwrites the earlier value, so the
   * last occurrence wins.
   */
  override fun fromJson(reader: JsonReader): Profile {
    var ageCategory: String? = null
    var categorySwitches: List<CategorySwitch>? = null
    var customSwitches: List<CustomSwitch>? = null
    var extensions: Extensions? = null
    var flexOffTimes: List<FlexOffTime>? = null
    var mode: String? = null
    var name: String? = null
    var pid: String? = null
    var platformSwitches: List<PlatformSwitch>? = null
    var relatedDevices: List<RelatedDevice>? = null
    var role: String? = null
    var timeLimits: List<TimeLimit>? = null
    var toggles: Toggles? = null
    var weekend: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For the five required strings, an explicit JSON null fails at once with unexpectedNull.
        // The lists, extensions, toggles and role just keep the null.
        0 -> ageCategory = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ageCategory",
            "ageCategory", reader)
        1 -> categorySwitches = categorySwitchesAdapter.fromJson(reader)
        2 -> customSwitches = customSwitchesAdapter.fromJson(reader)
        3 -> extensions = extensionsAdapter.fromJson(reader)
        4 -> flexOffTimes = flexOffTimesAdapter.fromJson(reader)
        5 -> mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode",
            reader)
        6 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        7 -> pid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pid", "pid", reader)
        8 -> platformSwitches = platformSwitchesAdapter.fromJson(reader)
        9 -> relatedDevices = relatedDevicesAdapter.fromJson(reader)
        10 -> role = roleAdapter.fromJson(reader)
        11 -> timeLimits = timeLimitsAdapter.fromJson(reader)
        12 -> toggles = togglesAdapter.fromJson(reader)
        13 -> weekend = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weekend",
            "weekend", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName does not consume an unmatched name, so both the name and its value are
          // skipped to move the reader on to the next property.
          reader.skipValue()
        }
      }
    }
    // Missing required keys are only detected here, after the whole object is read. An absent pid,
    // for example, throws missingProperty, whereas absent optional fields become null in the
    // Profile.
    reader.endObject()
    return Profile(
        ageCategory = ageCategory ?: throw Util.missingProperty("ageCategory", "ageCategory",
            reader),
        categorySwitches = categorySwitches,
        customSwitches = customSwitches,
        extensions = extensions,
        flexOffTimes = flexOffTimes,
        mode = mode ?: throw Util.missingProperty("mode", "mode", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        pid = pid ?: throw Util.missingProperty("pid", "pid", reader),
        platformSwitches = platformSwitches,
        relatedDevices = relatedDevices,
        role = role,
        timeLimits = timeLimits,
        toggles = toggles,
        weekend = weekend ?: throw Util.missingProperty("weekend", "weekend", reader)
    )
  }

  /**
   * Null cannot be written directly; callers who want null output wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: Profile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, including null optional ones, whose output is left to that
    // field's adapter; the order matches the options table.
    writer.beginObject()
    writer.name("ageCategory")
    stringAdapter.toJson(writer, value_.getAgeCategory())
    writer.name("categorySwitches")
    categorySwitchesAdapter.toJson(writer, value_.getCategorySwitches())
    writer.name("customSwitches")
    customSwitchesAdapter.toJson(writer, value_.getCustomSwitches())
    writer.name("extensions")
    extensionsAdapter.toJson(writer, value_.getExtensions())
    writer.name("flexOffTimes")
    flexOffTimesAdapter.toJson(writer, value_.getFlexOffTimes())
    writer.name("mode")
    stringAdapter.toJson(writer, value_.getMode())
    writer.name("name")
    stringAdapter.toJson(writer, value_.getName())
    writer.name("pid")
    stringAdapter.toJson(writer, value_.getPid())
    writer.name("platformSwitches")
    platformSwitchesAdapter.toJson(writer, value_.getPlatformSwitches())
    writer.name("relatedDevices")
    relatedDevicesAdapter.toJson(writer, value_.getRelatedDevices())
    writer.name("role")
    roleAdapter.toJson(writer, value_.getRole())
    writer.name("timeLimits")
    timeLimitsAdapter.toJson(writer, value_.getTimeLimits())
    writer.name("toggles")
    togglesAdapter.toJson(writer, value_.getToggles())
    writer.name("weekend")
    stringAdapter.toJson(writer, value_.getWeekend())
    writer.endObject()
  }

  /**
   * The capacity 29 equals the label length: 21 characters of prefix, 7 for Profile and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Profile").append(')')

  }
}
