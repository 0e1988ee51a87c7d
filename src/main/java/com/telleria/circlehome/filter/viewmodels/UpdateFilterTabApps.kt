/*
 * Writes the list that getFilterSection returns for section 1 into the caller's shared ref,
 * replacing its previous element and passing clearToggles through unchanged.
 */
package com.telleria.circlehome.filter.viewmodels

import com.telleria.circlehome.filter.model.FilterLevel
import com.telleria.circlehome.filter.model.FilterSetting
import kotlin.jvm.internal.Ref

internal suspend fun updateFilterTabApps(
    appsAndSitesSection: Ref.ObjectRef<List<FilterSetting>>,
    model: FilterSettingsViewModel,
    level: FilterLevel,
    clearToggles: Boolean
) {
    appsAndSitesSection.element = model.getFilterSection(level, 1, clearToggles)
}
