/*
 * Reads and writes FocusTimeFilters as a JSON object with four list fields. Two list adapters
 * obtained from Moshi handle the element values. Reading tolerates missing and unknown keys but
 * rejects explicit nulls. Writing always emits all four fields in a fixed order.
 */
package com.telleria.circlehome.focustime.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class FocusTimeFiltersJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FocusTimeFilters>() {
    /**
     * selectName returns the index of the matched name in this order, which is what the when
     * branches in fromJson rely on. It returns -1 for any other name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("allowed", "blocked", "allowedURLs", "blockedURLs")

    /**
     * This one adapter serves both allowed and blocked. The "allowed" argument is only used to
     * label errors.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter<List<Int>>(
        Types.newParameterizedType(
            List::class.java,
            Int::class.javaObjectType
        ), emptySet(), "allowed"
    )


    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "allowedURLs")


    /**
     * Fields start as null so that a key absent from the JSON can be told apart from one that was
     * read.
     */
    override fun fromJson(reader: JsonReader): FocusTimeFilters {
        reader.beginObject()
        var allowed: MutableList<Int>? = null
        var blocked: MutableList<Int>? = null
        var allowedURLs: MutableList<String>? = null
        var blockedURLs: MutableList<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for this key throws with the field name instead of defaulting.
                0 -> allowed = listOfIntAdapter.fromJson(reader) as MutableList<Int>?
                    ?: throw Util.unexpectedNull("allowed", "allowed", reader)
                1 -> blocked = listOfIntAdapter.fromJson(reader) as MutableList<Int>?
                    ?: throw Util.unexpectedNull("blocked", "blocked", reader)
                2 -> allowedURLs = listOfStringAdapter.fromJson(reader) as MutableList<String>?
                    ?: throw Util.unexpectedNull("allowedURLs", "allowedURLs", reader)
                3 -> blockedURLs = listOfStringAdapter.fromJson(reader) as MutableList<String>?
                    ?: throw Util.unexpectedNull("blockedURLs", "blockedURLs", reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key that was missing, for example an object holding only "blocked", yields an empty
        // list for that field.
        return FocusTimeFilters(
            allowed = allowed ?: ArrayList(),
            blocked = blocked ?: ArrayList(),
            allowedURLs = allowedURLs ?: ArrayList(),
            blockedURLs = blockedURLs ?: ArrayList()
        )
    }

    /**
     * A null value throws; nullable properties must go through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: FocusTimeFilters?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("allowed")
        listOfIntAdapter.toJson(writer, value_.allowed)
        writer.name("blocked")
        listOfIntAdapter.toJson(writer, value_.blocked)
        writer.name("allowedURLs")
        listOfStringAdapter.toJson(writer, value_.allowedURLs)
        writer.name("blockedURLs")
        listOfStringAdapter.toJson(writer, value_.blockedURLs)
        writer.endObject()
    }

    /**
     * Gives a fixed description naming the target type, used for debugging output.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("FocusTimeFilters").append(')')
    }
}
