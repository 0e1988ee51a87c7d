package com.telleria.circlehome.filter.viewmodels

import kotlinx.coroutines.Job

/**
 * Returns the job from setFilterDirty so callers can await or cancel it.
 */
internal fun updateFilterLevelDirty(model: FilterSettingsViewModel, setDirty: Boolean): Job {
    val job = model.setFilterDirty(setDirty)
    return job
}
