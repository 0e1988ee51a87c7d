/*
 * Reads and writes AccountData as a JSON object with the keys account-id, bundled, email and subs,
 * and decodes nested subs through the Sub adapter the Moshi instance supplies. fromJson collects
 * each field into a nullable local while it scans the keys, then builds the object after the
 * closing brace. toJson writes all four keys in a fixed order.
 */
package com.telleria.circlehome.model.admin.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AccountDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AccountData>() {
  /**
   * The position of each name here is the index selectName returns in fromJson, so reordering this
   * list means reordering the when branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("account-id",
      "bundled", "email", "subs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "account_id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "bundled")

  private val subsAdapter: JsonAdapter<List<Sub>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Sub::class.java), emptySet(),
      "subs")

  override fun toString(): String = "GeneratedJsonAdapter(" + "AccountData" + ")"

  override fun fromJson(reader: JsonReader): AccountData {
    var accountId: String? = null
    var bundled: Boolean? = null
    var email: String? = null
    var subs: List<Sub>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit JSON null for a required field fails here with unexpectedNull, while an
        // absent field fails later with missingProperty.
        0 -> accountId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("account_id", "account-id", reader)
        1 -> bundled = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("bundled", "bundled", reader)
        2 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
            reader)
        // subs may be absent or null, and both leave it null.
        3 -> subs = subsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"account-id":"a","bundled":true} has no email, so this throws missingProperty for
    // email.
    return AccountData(
        account_id = accountId ?: throw Util.missingProperty("account_id",
              "account-id", reader),
        bundled = bundled ?: throw Util.missingProperty("bundled", "bundled", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader),
        subs = subs
    )
  }

  override fun toJson(writer: JsonWriter, value: AccountData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("account-id")
    stringAdapter.toJson(writer, value.account_id)
    writer.name("bundled")
    booleanAdapter.toJson(writer, value.bundled)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    // The subs key is written even when the list is null, so the output always has all four keys.
    writer.name("subs")
    subsAdapter.toJson(writer, value.subs)
    writer.endObject()
  }
}
