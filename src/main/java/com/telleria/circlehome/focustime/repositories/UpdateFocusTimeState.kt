/*
 * Copies an off-time entry's enabled and applyFilters flags onto the stored focus time with the
 * same id. It then sends the change through FocusTimeRepository.updateFocusTime on the main
 * dispatcher.
 */
package com.telleria.circlehome.focustime.repositories

import android.content.Context
import app.focustime.FocusTimeRepository2
import com.telleria.circlehome.model.OffTimeInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyOffTimeToFocusTime(
    focusTimeDao: FocusTimeRepository2?,
    pid: Int,
    oti: OffTimeInfo,
    ctx: Context,
    listener: FocusTimeRepository.FocusTimeUpdatedListener?
) {
    val focusTime = focusTimeDao?.getFocusTime(
        pid, oti.id
    )
    // With no repository or no stored match, nothing is sent.
    if (focusTime != null) {
        focusTime.enabled = oti.isEnabled
        focusTime.applyFilters = oti.applyFilters
        withContext(Dispatchers.Main) {
            FocusTimeRepository.updateFocusTime(
                ctx,
                pid,
                focusTime,
                listener
            )
        }
    }
}
