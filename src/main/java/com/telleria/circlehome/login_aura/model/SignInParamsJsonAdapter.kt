/*
 * Converts SignInParams to and from a JSON object with keys alias and password, using Moshi's
 * streaming reader and writer. Both fields share one String adapter. fromJson gathers them into
 * nullable locals while scanning and constructs the object only after endObject, so input key
 * order does not matter.
 */
package com.telleria.circlehome.login_aura.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignInParamsJsonAdapter(moshi: Moshi) : JsonAdapter<SignInParams>() {
    /**
     * selectName returns 0 for alias, 1 for password and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("alias", "password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "alias")

    override fun fromJson(reader: JsonReader): SignInParams {
        var alias: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for alias fails at once instead of reaching the missing-property
                    // check.
                    alias = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alias", "alias", reader)
                }
                1 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password",
                    reader)
                }
                -1 -> {
                    // Skipping the name and then the value discards an unrecognised entry, nested
                    // objects included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each field must be present; for {"alias":"a"}, password is still null, so
        // missingProperty throws for password.
        val result = SignInParams(
            alias = alias ?: throw Util.missingProperty("alias", "alias", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: SignInParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("alias")
        stringAdapter.toJson(writer, value.alias)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SignInParams").append(')')
    }
}
