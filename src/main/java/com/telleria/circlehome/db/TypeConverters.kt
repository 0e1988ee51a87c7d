package com.telleria.circlehome.db

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.telleria.circlehome.focustime.model.FocusTimeFilters
import com.telleria.circlehome.model.CategorySwitch
import com.telleria.circlehome.model.CustomSwitch
import com.telleria.circlehome.model.Extensions
import com.telleria.circlehome.model.FlexOffTime
import com.telleria.circlehome.model.PlatformSwitch
import com.telleria.circlehome.model.RelatedDevice
import com.telleria.circlehome.model.TimeLimit
import com.telleria.circlehome.model.Toggles
import java.lang.reflect.Type

/**
 * JSON text columns of the Profile, ProfileBadgeItem, BedTime, FocusTime and FocusTimeFilters
 * tables, written and read through the models' Moshi adapters. Each from/to pair is the inverse of
 * the other; null goes to null both ways, so a null field is stored as SQL NULL.
 */
class TypeConverters {

    @TypeConverter
    fun fromCategorySwitches(value: List<CategorySwitch>?): String? = categorySwitches.toJsonOrNull(value)

    @TypeConverter
    fun toCategorySwitches(json: String?): List<CategorySwitch>? = categorySwitches.fromJsonOrNull(json)

    @TypeConverter
    fun fromCustomSwitches(value: List<CustomSwitch>?): String? = customSwitches.toJsonOrNull(value)

    @TypeConverter
    fun toCustomSwitches(json: String?): List<CustomSwitch>? = customSwitches.fromJsonOrNull(json)

    @TypeConverter
    fun fromPlatformSwitches(value: List<PlatformSwitch>?): String? = platformSwitches.toJsonOrNull(value)

    @TypeConverter
    fun toPlatformSwitches(json: String?): List<PlatformSwitch>? = platformSwitches.fromJsonOrNull(json)

    @TypeConverter
    fun fromExtensions(value: Extensions?): String? = extensions.toJsonOrNull(value)

    @TypeConverter
    fun toExtensions(json: String?): Extensions? = extensions.fromJsonOrNull(json)

    @TypeConverter
    fun fromFlexOffTimes(value: List<FlexOffTime>?): String? = flexOffTimes.toJsonOrNull(value)

    @TypeConverter
    fun toFlexOffTimes(json: String?): List<FlexOffTime>? = flexOffTimes.fromJsonOrNull(json)

    @TypeConverter
    fun fromRelatedDevices(value: List<RelatedDevice>?): String? = relatedDevices.toJsonOrNull(value)

    @TypeConverter
    fun toRelatedDevices(json: String?): List<RelatedDevice>? = relatedDevices.fromJsonOrNull(json)

    @TypeConverter
    fun fromTimeLimits(value: List<TimeLimit>?): String? = timeLimits.toJsonOrNull(value)

    @TypeConverter
    fun toTimeLimits(json: String?): List<TimeLimit>? = timeLimits.fromJsonOrNull(json)

    @TypeConverter
    fun fromToggles(value: Toggles?): String? = toggles.toJsonOrNull(value)

    @TypeConverter
    fun toToggles(json: String?): Toggles? = toggles.fromJsonOrNull(json)

    @TypeConverter
    fun fromStringList(value: List<String>?): String? = strings.toJsonOrNull(value)

    @TypeConverter
    fun toStringList(json: String?): List<String>? = strings.fromJsonOrNull(json)

    @TypeConverter
    fun stringsToJson(value: List<String>?): String? = strings.toJsonOrNull(value)

    @TypeConverter
    fun jsonToStrings(json: String?): MutableList<String>? = strings.fromJsonOrNull(json)

    @TypeConverter
    fun integersToJson(value: List<Int>?): String? = integers.toJsonOrNull(value)

    @TypeConverter
    fun jsonToIntegers(json: String?): MutableList<Int>? = integers.fromJsonOrNull(json)

    @TypeConverter
    fun focusTimeFiltersToJson(value: FocusTimeFilters?): String? = focusTimeFilters.toJsonOrNull(value)

    @TypeConverter
    fun jsonToFocusTimeFilters(json: String?): FocusTimeFilters? = focusTimeFilters.fromJsonOrNull(json)

    companion object {
        private val moshi: Moshi = Moshi.Builder().build()

        private fun listOf(element: Type): Type = Types.newParameterizedType(List::class.java, element)

        private val categorySwitches: JsonAdapter<MutableList<CategorySwitch>> = moshi.adapter(listOf(CategorySwitch::class.java))
        private val customSwitches: JsonAdapter<MutableList<CustomSwitch>> = moshi.adapter(listOf(CustomSwitch::class.java))
        private val platformSwitches: JsonAdapter<MutableList<PlatformSwitch>> = moshi.adapter(listOf(PlatformSwitch::class.java))
        private val flexOffTimes: JsonAdapter<MutableList<FlexOffTime>> = moshi.adapter(listOf(FlexOffTime::class.java))
        private val relatedDevices: JsonAdapter<MutableList<RelatedDevice>> = moshi.adapter(listOf(RelatedDevice::class.java))
        private val timeLimits: JsonAdapter<MutableList<TimeLimit>> = moshi.adapter(listOf(TimeLimit::class.java))
        private val strings: JsonAdapter<MutableList<String>> = moshi.adapter(listOf(String::class.java))
        private val integers: JsonAdapter<MutableList<Int>> = moshi.adapter(listOf(Int::class.javaObjectType))
        private val extensions: JsonAdapter<Extensions> = moshi.adapter(Extensions::class.java)
        private val toggles: JsonAdapter<Toggles> = moshi.adapter(Toggles::class.java)
        private val focusTimeFilters: JsonAdapter<FocusTimeFilters> = moshi.adapter(FocusTimeFilters::class.java)

        @Suppress("UNCHECKED_CAST")
        internal fun <T> JsonAdapter<out T>.toJsonOrNull(value: T?): String? =
            if (value == null) null else (this as JsonAdapter<T>).toJson(value)

        internal fun <T> JsonAdapter<T>.fromJsonOrNull(json: String?): T? =
            if (json == null) null else fromJson(json)
    }
}
