package com.telleria.circlehome.db

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.telleria.circlehome.db.TypeConverters.Companion.fromJsonOrNull
import com.telleria.circlehome.db.TypeConverters.Companion.toJsonOrNull
import com.telleria.circlehome.filter.model.App

/**
 * JSON text columns of the Category table (CategoryDaoImpl): the string lists defaultOffFor,
 * visibleFor and enabled, and the apps list. Null goes to null both ways.
 */
class Converters {

    @TypeConverter
    fun fromStringList(value: List<String>?): String? = strings.toJsonOrNull(value)

    @TypeConverter
    fun toStringList(json: String?): List<String>? = strings.fromJsonOrNull(json)

    @TypeConverter
    fun fromAppList(value: List<App>?): String? = apps.toJsonOrNull(value)

    @TypeConverter
    fun toAppList(json: String?): List<App>? = apps.fromJsonOrNull(json)

    companion object {
        private val moshi: Moshi = Moshi.Builder().build()

        private val strings: JsonAdapter<MutableList<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java))

        private val apps: JsonAdapter<MutableList<App>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, App::class.java))
    }
}
