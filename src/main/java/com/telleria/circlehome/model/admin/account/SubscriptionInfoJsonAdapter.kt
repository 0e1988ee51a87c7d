/*
 * Converts SubscriptionInfo to and from a JSON object for Moshi, passing each property to an
 * adapter taken from the Moshi instance at construction. fromJson gathers fields into nullable
 * locals in whatever order the keys arrive and skips unknown keys. It builds the object only after
 * the closing brace, so a missing or null field throws instead of producing a partial value.
 * toJson always writes the three keys in the fixed order account-data, status, ok.
 */
package com.telleria.circlehome.model.admin.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("NAME_SHADOWING")
class SubscriptionInfoJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionInfo>() {
    /**
     * The position of each name here is what selectName returns: 0 is account-data, 1 is status
     * and 2 is ok. Reordering these names without changing the when branches below would put
     * values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("account-data", "status", "ok")
    private val nullableAccountDataAdapter: JsonAdapter<AccountData>
            = moshi.adapter(AccountData::class.java, emptySet(), "account_data")

    private val nullableStringAdapter: JsonAdapter<String>
            = moshi.adapter(String::class.java, emptySet(), "status")

    private val booleanAdapter: JsonAdapter<Boolean>
            = moshi.adapter(Boolean::class.java, emptySet(), "ok")

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "SubscriptionInfo" + ")"
    }

    override fun fromJson(reader: JsonReader): SubscriptionInfo {
        var accountData: AccountData? = null
        var status: String? = null
        var ok: Boolean? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options. For example, in
            // {"ok":true,"extra":1,...} the name and value of extra are skipped.
            when (reader.selectName(options)) {
                // An explicit JSON null throws here right away. An absent key is caught later,
                // after endObject. If a key appears twice, the last value read wins.
                0 ->
                    accountData = nullableAccountDataAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("account_data", "account-data", reader)

                1 ->
                    status = nullableStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("status", "status", reader)

                2 ->
                    ok = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("ok", "ok", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each missing key is reported by its Kotlin property name and its JSON name.
        return SubscriptionInfo(
                account_data = accountData ?:
                throw Util.missingProperty("account_data", "account-data", reader),
                status = status ?:
                throw Util.missingProperty("status", "status", reader),
                ok = ok ?:
                throw Util.missingProperty("ok", "ok", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SubscriptionInfo?) {
        // A null value is rejected instead of being written as JSON null. Wrapping the adapter
        // with nullSafe() allows null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("account-data")
        nullableAccountDataAdapter.toJson(writer, value.account_data)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("ok")
        booleanAdapter.toJson(writer, value.ok)
        writer.endObject()
    }
}
