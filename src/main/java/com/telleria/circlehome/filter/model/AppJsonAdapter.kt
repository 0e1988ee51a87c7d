/*
 * Moshi adapter that reads and writes App as a JSON object with the keys id, name, onrequest,
 * hidden and description. fromJson records which keys appeared in a bit mask. When all five are
 * present it calls the primary constructor. Otherwise it calls the Kotlin default-argument
 * constructor, so missing fields take the defaults declared in App.
 */
package com.telleria.circlehome.filter.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppJsonAdapter(moshi: Moshi) : JsonAdapter<App>() {

	/**
	 * The key order here fixes the indices 0 to 4 that fromJson matches.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "onrequest",
			"hidden", "description")

	private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
			emptySet(), "name")

	private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
			emptySet(), "onrequest")

	@Volatile
	private var constructorRef: Constructor<App>? = null

	override fun toString(): String = buildString(25) {
			append("GeneratedJsonAdapter(").append("App").append(')') }

	override fun fromJson(reader: JsonReader): App {
		var id: Int = 0
		var name: String? = null
		var onRequest: Boolean = false
		var hidden: Boolean = false
		var description: String? = null
		// Bit k stays set while property k is absent; reading only id and name leaves 0xfffffffc,
		// so onrequest, hidden and description get their defaults.
		var mask0 = -1
		reader.beginObject()
						while (reader.hasNext()) {
					when (reader.selectName(options)) {
						0 -> {
								// An explicit JSON null throws instead of falling back to the
								// default.
								id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
						reader)
			mask0 = mask0 and 1.inv()
			}

	1 -> {
										name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
								"name", reader)
			mask0 = mask0 and 2.inv()
			}

	2 -> {
										onRequest = booleanAdapter.fromJson(reader) ?:
						throw Util.unexpectedNull("onrequest", "onrequest", reader)
			mask0 = mask0 and 4.inv()
			}

	3 -> {
										hidden = booleanAdapter.fromJson(reader) ?:
						throw Util.unexpectedNull("hidden", "hidden", reader)
			mask0 = mask0 and 8.inv()
			}

	4 -> {
										description = stringAdapter.fromJson(reader) ?:
						throw Util.unexpectedNull("description", "description", reader)
			mask0 = mask0 and 0x10.inv()
			}

	-1 -> {
										// Unknown name, skip it.
					reader.skipName()
			reader.skipValue()
			}
			}
			}
			reader.endObject()
					// All five properties were read, so no defaults are needed.
					if (mask0 == 0xffffffe0.toInt()) {
			// Bits are cleared only after non-null values are stored, so these casts hold.
			return App(id, name as String, onRequest, hidden, description as String)
		} else {
			// Reflective lookup of the synthetic constructor, cached in constructorRef; concurrent
			// first calls may each do the lookup.
			val localConstructor: Constructor<App> = constructorRef ?:
					App::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
							String::class.java, Boolean::class.javaPrimitiveType,
							Boolean::class.javaPrimitiveType, String::class.java,
							Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
					also { constructorRef = it }
			// Absent fields pass placeholders (0, false, null) that the constructor replaces
			// wherever the mask bit is set.
			return localConstructor.newInstance(
					id,
					name,
					onRequest,
					hidden,
					description,
					mask0,
					null
			)
		}
	}

	override fun toJson(writer: JsonWriter, value_: App?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		// The output always has all five keys in this fixed order.
		writer.beginObject()
				writer.name("id")
				intAdapter.toJson(writer, value_.id)
				writer.name("name")
				stringAdapter.toJson(writer, value_.name)
				writer.name("onrequest")
				booleanAdapter.toJson(writer, value_.onrequest)
				writer.name("hidden")
				booleanAdapter.toJson(writer, value_.hidden)
				writer.name("description")
				stringAdapter.toJson(writer, value_.description)
				writer.endObject()
	}
}
