package com.telleria.circlehome.filter.viewmodels

import com.telleria.circlehome.filter.model.FilterSetting

internal suspend fun toggleHiddenAppsTask(
    checked: Boolean,
    model: FilterSettingsViewModel,
    filterSetting: FilterSetting
) {
    if (checked) {
        // The inherited category toggle is fetched before the save. Unchecking removes the toggle
        // instead.
        fetchInheritCategoryToggle(model, filterSetting)
        model.saveFilterToggle(filterSetting)
    } else {
        removeSettingToggle(model, filterSetting)
    }
}
