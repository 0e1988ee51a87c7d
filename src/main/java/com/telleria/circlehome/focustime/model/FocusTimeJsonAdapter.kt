/*
 * Converts FocusTime objects to and from JSON objects with nine named fields, handing each value
 * to a typed adapter obtained from the Moshi instance passed in. Reading fills one nullable local
 * per field. After the object closes, it calls the public constructor when pid was supplied, and
 * otherwise falls back to a defaults constructor found by reflection. A bit mask records which
 * defaulted parameter was seen and is passed to that constructor. Writing emits all nine fields in
 * the same order as the read options.
 */
package com.telleria.circlehome.focustime.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [FocusTime]. `filters` may be absent or null, and a missing `pid`
 * falls back to the constructor default.
 */
class FocusTimeJsonAdapter(moshi: Moshi) : JsonAdapter<FocusTime>() {
    public override fun toString(): String {
        // Capacity 31 is the exact length of the result: 21 characters for the prefix, 9 for the
        // class name and 1 for the closing parenthesis.
        val result = StringBuilder(31)
        result.append("GeneratedJsonAdapter(").append("FocusTime").append(')')
        return result.toString()
    }

    /**
     * selectName returns a field's position in this list, so the numbered branches in fromJson
     * depend on this order; reordering or inserting names requires renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("days",
            "end",
            "filters",
            "id",
            "pid",
            "name",
            "enabled",
            "start",
            "applyFilters")

    private val daysAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "days")

    /**
     * One string adapter serves end, name and start; likewise intAdapter serves id and pid, and
     * booleanAdapter serves enabled and applyFilters.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "end")

    private val filtersAdapter: JsonAdapter<FocusTimeFilters> =
            moshi.adapter(FocusTimeFilters::class.java, emptySet(), "filters")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "enabled")

    @Volatile
    private var constructorRef: Constructor<FocusTime>? = null

    public override fun fromJson(reader: JsonReader): FocusTime? {
        var days: List<String>? = null
        var end: String? = null
        var filters: FocusTimeFilters? = null
        var id: Int? = null
        // Starts at 0 rather than null so the pid!! calls below cannot throw when the key is
        // absent; in that case the set mask bit, not this value, decides what pid becomes.
        var pid: Int? = 0
        var name: String? = null
        var enabled: Boolean? = null
        var start: String? = null
        var applyFilters: Boolean? = null
        // All bits are set at the start; each defaulted parameter that is read clears its bit, so
        // a bit that is still set asks the defaults constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required field fails here with unexpectedNull,
                    // while an absent key is only reported after endObject as missingProperty.
                    days = daysAdapter.fromJson(reader) ?: throw Util.unexpectedNull("days",
                            "days", reader)
                }

                1 -> {
                    end = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end",
                            reader)
                }

                2 -> {
                    // filters is the only field accepted as null, and it also stays null when the
                    // key is absent.
                    filters = filtersAdapter.fromJson(reader)
                }

                3 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }

                4 -> {
                    pid = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pid", "pid",
                            reader)
                    // pid is the fifth constructor parameter (index 4), so it clears bit 4: -1 and
                    // 0xffffffef gives 0xffffffef, with only bit 0x10 cleared.
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }

                6 -> {
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                            "enabled", reader)
                }

                7 -> {
                    start = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start",
                            "start", reader)
                }

                8 -> {
                    applyFilters = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("applyFilters", "applyFilters", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail the parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is equal only when pid was read: with pid present the mask is 0xffffffef and the
        // direct call runs; without it the mask stays -1 and control falls through to the
        // reflective path.
        if (mask0 == 0xffffffef.toInt()) {
            // All parameters with defaults are set
            return FocusTime(
                    days = days ?: throw Util.missingProperty("days", "days", reader),
                    end = end ?: throw Util.missingProperty("end", "end", reader),
                    filters = filters,
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    pid = pid!!,
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    enabled = enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                    start = start ?: throw Util.missingProperty("start", "start", reader),
                    applyFilters = applyFilters ?: throw
                      Util.missingProperty("applyFilters", "applyFilters", reader)
            )
        }

        // Reflectively invoke the synthetic defaults constructor, which accepts a `DefaultConstructorMarker` as its last parameter.
        val localConstructor: Constructor<FocusTime> = this.constructorRef ?:
        FocusTime::class.java.getDeclaredConstructor(List::class.java,
                String::class.java,
                FocusTimeFilters::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Arguments follow the getDeclaredConstructor parameter order; mask0 fills the extra Int
        // slot and null fills the marker slot. Missing required fields still throw before the
        // call.
        return localConstructor.newInstance(
                days ?: throw Util.missingProperty("days", "days", reader),
                end ?: throw Util.missingProperty("end", "end", reader),
                filters,
                id ?: throw Util.missingProperty("id", "id", reader),
                pid!!,
                name ?: throw Util.missingProperty("name", "name", reader),
                enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                start ?: throw Util.missingProperty("start", "start", reader),
                applyFilters ?: throw Util.missingProperty("applyFilters", "applyFilters", reader),
                mask0,
                null
        )
    }

    /**
     * Writes every field, including filters and pid, in the same order as the read options; a null
     * FocusTime itself is rejected.
     */
    public override fun toJson(writer: JsonWriter, value_: FocusTime?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("days")
        daysAdapter.toJson(writer, value_.days)
        writer.name("end")
        stringAdapter.toJson(writer, value_.end)
        writer.name("filters")
        filtersAdapter.toJson(writer, value_.filters)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("pid")
        intAdapter.toJson(writer, value_.pid)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("start")
        stringAdapter.toJson(writer, value_.start)
        writer.name("applyFilters")
        booleanAdapter.toJson(writer, value_.applyFilters)
        writer.endObject()
    }
}
