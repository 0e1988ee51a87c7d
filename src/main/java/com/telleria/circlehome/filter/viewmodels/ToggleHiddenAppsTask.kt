/*
 * A checked toggle first inherits the category toggle and then saves the setting, while an
 * unchecked toggle simply removes it.
 */
package com.telleria.circlehome.filter.viewmodels

import com.telleria.circlehome.filter.model.FilterSetting

internal suspend fun toggleHiddenAppsTask(
    checked: Boolean,
    model: FilterSettingsViewModel,
    filterSetting: FilterSetting
) {
    if (checked) {
        model.inheritCategoryToggle(filterSetting)
        model.saveFilterToggle(filterSetting)
    } else {
        model.removeToggle(filterSetting)
    }
}
