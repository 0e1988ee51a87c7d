/*
 * Creates FilterSettingsViewModel instances bound to a SavedStateRegistryOwner. Each view model
 * receives the saved-state handle from the androidx base factory, plus the repositories, the
 * enabled flag and the dispatchers fixed at factory construction.
 */
package com.telleria.circlehome.filter.viewmodels

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.logic.CoroutineDispatchers
import com.telleria.circlehome.repositories.ProfileRepository

/**
 * Every view model made by one factory instance shares the same enabled value and dispatcher set.
 */
class FilterSettingsViewModelFactory(
    savedStateRegistryOwner: SavedStateRegistryOwner,
    private val mFilterRepo: FilterRepository,
    private val mProfileRepo: ProfileRepository,
    private val enabled: Boolean,
    private val mDispatchers: CoroutineDispatchers
) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
    /**
     * key and modelClass are not consulted, so callers must request FilterSettingsViewModel
     * because the cast to T is unchecked.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ) =
        FilterSettingsViewModel(handle, mFilterRepo, mProfileRepo, enabled, mDispatchers) as T
}
