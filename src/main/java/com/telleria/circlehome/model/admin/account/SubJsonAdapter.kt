/*
 * Reads and writes Sub as JSON with hyphenated keys while honouring the defaults declared on its
 * constructor. fromJson records in a bit mask which defaulted parameters were present. If all of
 * them were, it calls the normal constructor. If not, it calls the extra constructor Kotlin adds
 * for default arguments, found by reflection and cached, so the missing ones take Sub's declared
 * defaults. toJson writes all eight keys in a fixed order.
 */
package com.telleria.circlehome.model.admin.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SubJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Sub>() {
  /**
   * Indices 0 to 7 here match the when branches in fromJson and also the constructor's parameter
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("store", "auto-renew-enabled",
      "expires-date", "is-in-intro-offer-period", "is-trial-period", "original-purchase-date",
      "product-identifier", "term-key")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "store")

  /**
   * The boxed type lets a JSON null decode to null. It serves all three nullable Boolean fields.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "auto_renew_enabled")

  /**
   * Unlike stringAdapter, this accepts null, and serves product-identifier and term-key.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "product_identifier")

  /**
   * Volatile, so a constructor stored by one thread is seen by others. Threads that race here
   * simply each do the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Sub>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "Sub" + ")"

  override fun fromJson(reader: JsonReader): Sub {
    var store: String? = null
    // These start values are only placeholders, because the default-argument constructor ignores
    // any argument whose mask bit is still set.
    var autoRenewEnabled: Boolean? = false
    var expiresDate: String? = ""
    var isInIntroOfferPeriod: Boolean? = null
    var isTrialPeriod: Boolean? = null
    var originalPurchaseDate: String? = ""
    var productIdentifier: String? = null
    var termKey: String? = null
    // -1 sets every bit, so every defaulted parameter counts as missing until its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          store = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("store", "store",
              reader)
        }
        1 -> {
          autoRenewEnabled = booleanAdapter.fromJson(reader)
          // Clears bit 1, the position of auto_renew_enabled. An explicit null also clears it, so
          // the null is kept instead of the false default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          expiresDate = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("expires_date", "expires-date", reader)
          // Clears bit 2 for expires_date. A null value throws instead, since the field is
          // non-null.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        // Fields 3, 4, 6 and 7 have no defaults, so when absent they stay null and no bit is
        // tracked for them.
        3 -> isInIntroOfferPeriod = booleanAdapter.fromJson(reader)
        4 -> isTrialPeriod = booleanAdapter.fromJson(reader)
        5 -> {
          originalPurchaseDate = (stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("original_purchase_date", "original-purchase-date", reader))
          // Clears bit 5 for original_purchase_date.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> productIdentifier = nullableStringAdapter.fromJson(reader)
        7 -> termKey = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffd9 is -1 with bits 1, 2 and 5 cleared (2 + 4 + 32 = 38), which means all three
    // defaulted keys were present.
    if (mask0 == 0xffffffd9.toInt()) {
      // All defaulted properties were read, so expires_date and original_purchase_date are non-null
      @Suppress("UNCHECKED_CAST")
      return Sub(
          store = store ?: throw Util.missingProperty("store", "store", reader),
          auto_renew_enabled = autoRenewEnabled,
          expires_date = expiresDate as kotlin.String,
          is_in_intro_offer_period = isInIntroOfferPeriod,
          is_trial_period = isTrialPeriod,
          original_purchase_date = originalPurchaseDate as kotlin.String,
          product_identifier = productIdentifier,
          term_key = termKey
      )
    }

    // Example: JSON without auto-renew-enabled leaves mask0 at 0xffffffdb, so this path runs and
    // Sub gets false from its declared default. The lookup must list the eight parameter types in
    // order, then Int for the mask, then the marker class.
    val localConstructor: Constructor<Sub> = this.constructorRef ?:
        Sub::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaObjectType,
        String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the marker parameter. store is still required on this path.
    return localConstructor.newInstance(
        store ?: throw Util.missingProperty("store", "store", reader),
        autoRenewEnabled,
        expiresDate,
        isInIntroOfferPeriod,
        isTrialPeriod,
        originalPurchaseDate,
        productIdentifier,
        termKey,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Sub?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("store")
    stringAdapter.toJson(writer, value.store)
    writer.name("auto-renew-enabled")
    // A null auto_renew_enabled goes out through the nullable boolean adapter and is not rejected.
    booleanAdapter.toJson(writer, value.auto_renew_enabled)
    writer.name("expires-date")
    stringAdapter.toJson(writer, value.expires_date)
    writer.name("is-in-intro-offer-period")
    booleanAdapter.toJson(writer, value.is_in_intro_offer_period)
    writer.name("is-trial-period")
    booleanAdapter.toJson(writer, value.is_trial_period)
    writer.name("original-purchase-date")
    stringAdapter.toJson(writer, value.original_purchase_date)
    writer.name("product-identifier")
    nullableStringAdapter.toJson(writer, value.product_identifier)
    writer.name("term-key")
    nullableStringAdapter.toJson(writer, value.term_key)
    writer.endObject()
  }
}
