/*
 * Refreshes the filter tabs at indices 0, 1 and 2 in that order for one level, then publishes the
 * privacy list and resets toggledLiveData.
 */
package com.telleria.circlehome.filter.viewmodels

import com.telleria.circlehome.filter.model.FilterLevel
import com.telleria.circlehome.filter.model.FilterSetting

internal suspend fun updateFilterLevelTabs(
    model: FilterSettingsViewModel,
    filterLevel: FilterLevel,
    clearToggles: Boolean,
    privAndSafetyList: List<FilterSetting>
) {
    model.updateFilterTab(filterLevel, 0, clearToggles)
    model.updateFilterTab(filterLevel, 1, clearToggles)
    model.updateFilterTab(filterLevel, 2, clearToggles)
    // Assigning LiveData.value is only allowed on the main thread.
    model.privacyListLiveData.value = privAndSafetyList
    model.toggledLiveData.value = null
}
