/*
 * A Moshi- and Java-serializable focus-time schedule with its days, start/end strings, optional
 * filters and flags, which can be projected into the shared OffTimeInfo model.
 */
package com.telleria.circlehome.focustime.model

import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.utils.OffTimeRewardHelper
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class FocusTime(
    var days: List<String>,
    var end: String,
    var filters: FocusTimeFilters?,
    var id: Int,
    var pid: Int = -1,
    var name: String,
    var enabled: Boolean,
    var start: String,
    var applyFilters: Boolean
) : Serializable {
    /**
     * Fixes the kind to "schooltime" and delegates combining days and enabled into one value to
     * OffTimeRewardHelper.daysToString. pid and filters are not carried over.
     */
    fun mapToOffTimeInfo(): OffTimeInfo {
        return OffTimeInfo(
            id,
            name,
            "schooltime",
            start,
            end,
            OffTimeRewardHelper.daysToString(days, enabled),
            enabled,
            applyFilters
        )
    }
}
