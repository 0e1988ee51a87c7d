/*
 * Holds one category as read from JSON and turns it into the two screen models built from it,
 * FilterSetting and FocusTimeItem. Both conversions take the list position from the caller and
 * copy the shared fields across.
 */
package com.telleria.circlehome.model

import com.telleria.circlehome.filter.model.App
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(
    val defaultOffFor: List<String>?,
    val description: String?,
    val id: Int,
    var mainCategory: String?,
    val name: String,
    val timeLimits: String?,
    val visibleFor: List<String>?,
    val hidden: Boolean = false,
    val onrequest: Boolean = false,
    val apps: List<App>?,
    var enabled: List<String>?,
) {

    /**
     * Arguments are positional. The hidden flag goes in twice, first negated and then as it is.
     * Null lists stay null and do not become empty arrays.
     */
    fun toFilterSetting(index: Int): FilterSetting {
        return FilterSetting(
            id,
            name,
            enabled?.toTypedArray(),
            defaultOffFor?.toTypedArray(),
            timeLimits,
            description,
            mainCategory,
            index,
            !hidden,
            hidden,
            onrequest
        )
    }

    /**
     * Both flags start false and the list starts empty. The last value is a number read from
     * mainCategory.
     */
    fun toFocusTimeItem(index: Int): FocusTimeItem {
        return FocusTimeItem(
            id,
            name,
            mainCategory,
            false,
            index,
            ArrayList(),
            false,
            description,
            mainCategory.let {
                // "none" in any case, and null, both give 0. Digits like "3" give 3, and any other
                // text gives 0.
                if (it.equals("none", ignoreCase = true))
                    0
                else
                    it?.toIntOrNull() ?: 0
            },
        )
    }
}
