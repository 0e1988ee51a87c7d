/*
 * Writes the list that getFilterSection returns for section 9 into the caller's shared ref,
 * replacing its previous element and passing clearToggles straight through unchanged.
 */
package com.telleria.circlehome.filter.viewmodels

import com.telleria.circlehome.filter.model.FilterLevel
import com.telleria.circlehome.filter.model.FilterSetting
import kotlin.jvm.internal.Ref

internal suspend fun updateFilterTabCustomSites(
    customSitesSection: Ref.ObjectRef<List<FilterSetting>>,
    model: FilterSettingsViewModel,
    level: FilterLevel,
    clearToggles: Boolean
) {
    customSitesSection.element = model.getFilterSection(level, 9, clearToggles)
}
