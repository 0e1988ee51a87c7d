/*
 * Declares suspending reads and writes of FocusTime records, their FocusTimeFilters and per-record
 * state, looked up by child id and focus time id; each call must run inside a coroutine.
 */
package app.focustime

import com.telleria.circlehome.focustime.model.FocusTime
import com.telleria.circlehome.focustime.model.FocusTimeFilters

interface FocusTimeRepository2 {
    suspend fun saveFocusTimes(vararg focusTimes: FocusTime)
    suspend fun getAllFocusTimes(): List<FocusTime>
    suspend fun getFocusTimeFilters(): FocusTimeFilters
    suspend fun getFocusTimesForChild(childId: Int): List<FocusTime>
    suspend fun getScheduledFocusTimes(childId: Int): List<FocusTime>
    suspend fun updateFocusTimeState(fkId: Int, newState: Int)
    suspend fun getFocusTime(childId: Int, focusTimeId: Int): FocusTime
    suspend fun saveFilters(filters: FocusTimeFilters)
    suspend fun deleteFocusTime(focusTimeId: Int)
}
