/*
 * Holds one bed time schedule as read from JSON and converts it into a BedTimeInfo for display
 * under a given bedtime type.
 */
package com.telleria.circlehome.model

import com.telleria.circlehome.utils.OffTimeRewardHelper
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BedTime(
    val id: Int = -1,
    var pid: Int = -1,
    val name: String,
    val start: String,
    val end: String,
    val days: List<String>,
    val state: String,
) {
    /**
     * Only the exact, case-sensitive string "enabled" counts as enabled; any other state,
     * including an empty one, is disabled.
     */
    val isEnabled: Boolean get() = "enabled" == state
    fun toBedTimeInfo(bedtimeType: String): BedTimeInfo {
        // The enabled flag goes into the day formatting too, so the same days can produce
        // different text when disabled.
        val daysString = OffTimeRewardHelper.daysToString(days, isEnabled)
        return BedTimeInfo(
            id,
            name,
            bedtimeType,
            start,
            end,
            daysString,
            isEnabled
        )
    }
}
