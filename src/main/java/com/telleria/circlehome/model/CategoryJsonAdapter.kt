/*
 * Converts Category to and from a JSON object with Moshi. The constructor gets one child adapter
 * per value type from the given Moshi and keeps it. fromJson matches each key against a fixed name
 * table, fills local variables and builds the Category only after the closing brace. toJson writes
 * the eleven properties back out in that same order. A key is known only by its position in the
 * table, so the table and the numbered branches must stay aligned.
 */
package com.telleria.circlehome.model

import com.telleria.circlehome.filter.model.App
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CategoryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Category>() {
    /**
     * Key order here sets the numbers that selectName returns. Adding or moving a key means moving
     * the matching branch in fromJson with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("defaultOffFor",
            "description", "id", "mainCategory", "name", "timeLimits", "visibleFor",
            "hidden", "onrequest", "apps", "enabled")

    /**
     * defaultOffFor, visibleFor and enabled all use this adapter. A JSON null gives a null list.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "defaultOffFor")

    /**
     * description, mainCategory and timeLimits all use this adapter, and each of them may be null.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "description")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * Only name uses this adapter, and its result is checked for null separately.
     */
    private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * hidden and onrequest both use this adapter. An explicit JSON null for either one throws.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "hidden")

    private val appListAdapter: JsonAdapter<List<App>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, App::class.java),
            emptySet(), "apps")

    /**
     * Keys may come in any order, and a key that appears twice keeps its last value. If hidden or
     * onrequest is absent it stays false, which matches the constructor defaults.
     */
    override fun fromJson(reader: JsonReader): Category {
        var defaultOffFor: List<String>? = null
        var description: String? = null
        var id: Int? = null
        var mainCategory: String? = null
        var name: String? = null
        var timeLimits: String? = null
        var visibleFor: List<String>? = null
        var hidden: Boolean = false
        var onrequest: Boolean = false
        var apps: List<App>? = null
        var enabled: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> defaultOffFor = listOfStringAdapter.fromJson(reader)
                1 -> description = stringAdapter.fromJson(reader)
                // An explicit null id is rejected at once through unexpectedNull. A missing id
                // fails later, through missingProperty.
                2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                3 -> mainCategory = stringAdapter.fromJson(reader)
                4 -> name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                5 -> timeLimits = stringAdapter.fromJson(reader)
                6 -> visibleFor = listOfStringAdapter.fromJson(reader)
                7 -> hidden = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hidden",
                        "hidden", reader)
                8 -> onrequest = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "onrequest", "onrequest", reader)
                9 -> apps = appListAdapter.fromJson(reader)
                10 -> enabled = listOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unknown value must be consumed as well, or the next hasNext would find
                    // it in place of a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This runs after endObject, so a missing id or name is reported only once the whole
        // object has been read.
        return Category(
            defaultOffFor = defaultOffFor,
            description = description,
            id = id ?: throw Util.missingProperty("id", "id", reader),
            mainCategory = mainCategory,
            name = name ?: throw Util.missingProperty("name", "name", reader),
            timeLimits = timeLimits,
            visibleFor = visibleFor,
            hidden = hidden,
            onrequest = onrequest,
            apps = apps,
            enabled = enabled
        )
    }

    /**
     * Writes all eleven keys in the order of the options table. Nullable values go to their child
     * adapters as they are.
     */
    override fun toJson(writer: JsonWriter, value: Category?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("defaultOffFor")
        listOfStringAdapter.toJson(writer, value.defaultOffFor)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("mainCategory")
        stringAdapter.toJson(writer, value.mainCategory)
        writer.name("name")
        nameAdapter.toJson(writer, value.name)
        writer.name("timeLimits")
        stringAdapter.toJson(writer, value.timeLimits)
        writer.name("visibleFor")
        listOfStringAdapter.toJson(writer, value.visibleFor)
        writer.name("hidden")
        booleanAdapter.toJson(writer, value.hidden)
        writer.name("onrequest")
        booleanAdapter.toJson(writer, value.onrequest)
        writer.name("apps")
        appListAdapter.toJson(writer, value.apps)
        writer.name("enabled")
        listOfStringAdapter.toJson(writer, value.enabled)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("Category").append(')')
        }
    }
}
