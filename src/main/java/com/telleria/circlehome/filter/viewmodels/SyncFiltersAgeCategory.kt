/*
 * Stores the current filter level string in the caller's shared ref, falling back to
 * FilterLevel.NONE's level when loading returns null.
 */
package com.telleria.circlehome.filter.viewmodels

import com.telleria.circlehome.filter.model.FilterLevel
import kotlin.jvm.internal.Ref

internal suspend fun syncFiltersAgeCategory(model: FilterSettingsViewModel, ageCategory: Ref.ObjectRef<String>) {
    ageCategory.element = model.loadCurrentFilterLevel()?.level ?: FilterLevel.NONE.level
}
