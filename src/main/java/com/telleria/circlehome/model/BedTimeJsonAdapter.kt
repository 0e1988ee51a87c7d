/*
 * Reads and writes BedTime as a JSON object through per-type delegate adapters taken from Moshi.
 * While reading, a bit mask records which of the two defaulted properties, id and pid, were
 * present. When both were present it calls the normal constructor; otherwise it calls Kotlin's
 * synthetic defaults constructor through reflection, so that missing ones get their declared
 * default of -1. Writing always emits all seven properties in a fixed order.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BedTimeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BedTime>() {
    /**
     * The position of each name here is the index that selectName returns in fromJson, so
     * reordering this list breaks the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "pid",
            "name",
            "start",
            "end",
            "days",
            "state",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "id",
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "name",
        )

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
            emptySet(),
            "days",
        )

    @Volatile
    private var constructorRef: Constructor<BedTime>? = null

    override fun fromJson(reader: JsonReader): BedTime {
        // These zeros are placeholders only; if the property is absent, its mask bit stays set and
        // the constructor replaces the zero with the declared default.
        var id: Int? = 0
        var pid: Int? = 0
        var name: String? = null
        var start: String? = null
        var end: String? = null
        var days: List<String>? = null
        var state: String? = null
        // All bits set means every defaulted parameter should use its default; each property that
        // is read clears its own bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1, and a present key with a JSON null value throws unexpectedNull
            // instead of falling back to a default.
            when (reader.selectName(options)) {
                0 -> {
                    id =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader,
                        )
                    // Bit 0 corresponds to id, the first constructor parameter.
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    pid =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "pid",
                            "pid",
                            reader,
                        )
                    // Bit 1 corresponds to pid, the second constructor parameter.
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    name =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "name",
                            "name",
                            reader,
                        )
                }
                3 ->
                    start =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "start",
                            "start",
                            reader,
                        )
                4 ->
                    end =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "end",
                            "end",
                            reader,
                        )
                5 ->
                    days =
                        listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "days",
                            "days",
                            reader,
                        )
                6 ->
                    state =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "state",
                            "state",
                            reader,
                        )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value keeps the reader aligned on the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means bits 0 and 1 are cleared, so both id and pid were present. For example,
        // JSON with only id leaves 0xfffffffe and takes the reflective branch, where pid becomes
        // -1.
        return if (mask0 == 0xfffffffc.toInt()) {
            BedTime(
                id =
                id as Int,
                pid =
                pid as Int,
                name =
                name ?: throw Util.missingProperty("name", "name", reader),
                start =
                start ?: throw Util.missingProperty("start", "start", reader),
                end =
                end ?: throw Util.missingProperty("end", "end", reader),
                days =
                days ?: throw Util.missingProperty("days", "days", reader),
                state =
                state ?: throw Util.missingProperty("state", "state", reader),
            )
        } else {
            // The defaults constructor takes the seven properties plus an int mask and a
            // DefaultConstructorMarker, which is why the parameter list is longer than the data
            // class.
            val localConstructor = constructorRef
                ?: BedTime::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // Required strings and the days list still throw missingProperty when absent; only id
            // and pid are filled in by the mask.
            localConstructor.newInstance(
                id,
                pid,
                name ?: throw Util.missingProperty("name", "name", reader),
                start ?: throw Util.missingProperty("start", "start", reader),
                end ?: throw Util.missingProperty("end", "end", reader),
                days ?: throw Util.missingProperty("days", "days", reader),
                state ?: throw Util.missingProperty("state", "state", reader),
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: BedTime?,
    ) {
        // Null is rejected rather than written; nullable writing goes through nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The id and pid are written even when they hold the -1 defaults, so the output always
        // carries all seven keys.
        writer.name("id")
        intAdapter.toJson(
            writer,
            value_.id,
        )
        writer.name("pid")
        intAdapter.toJson(
            writer,
            value_.pid,
        )
        writer.name("name")
        stringAdapter.toJson(
            writer,
            value_.name,
        )
        writer.name("start")
        stringAdapter.toJson(
            writer,
            value_.start,
        )
        writer.name("end")
        stringAdapter.toJson(
            writer,
            value_.end,
        )
        writer.name("days")
        listOfStringAdapter.toJson(
            writer,
            value_.days,
        )
        writer.name("state")
        stringAdapter.toJson(
            writer,
            value_.state,
        )
        writer.endObject()
    }

    override fun toString(): String =
        buildString(29) {
            append("GeneratedJsonAdapter(")
            append("BedTime")
            append(')')
        }
}
