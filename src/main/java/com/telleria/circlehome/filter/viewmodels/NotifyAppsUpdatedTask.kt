/*
 * Calls toggleExpansion for each recent category with a non-negative index, then empties both
 * recent lists and resets the selected name.
 */
package com.telleria.circlehome.filter.viewmodels

internal fun notifyAppsUpdatedTask(model: FilterSettingsViewModel) {
    for (category in model.recentCategories) {
        val index = model.findCategoryIndex(category)
        if (index >= 0) {
            model.toggleExpansion(index, category)
        }
    }
    // Clearing waits until the loop ends because the loop iterates this same list.
    model.recentCategories.clear()
    model.recentlySearchedNames.clear()
    model.setSelectedName(null)
}
