/*
 * Builds FilterSearchViewModel instances for a saved-state owner. Each one gets the
 * SavedStateHandle from the androidx base factory and the two repositories captured when the
 * factory was constructed.
 */
package com.telleria.circlehome.filter.viewmodels

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.repositories.ProfileRepository

/**
 * With null default arguments, the handle holds only state previously saved under this owner.
 */
class FilterSearchViewModelFactory(
    savedStateRegistryOwner: SavedStateRegistryOwner,
    private val mFilterRepo: FilterRepository,
    private val mProfileRepo: ProfileRepository
) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
    /**
     * key and modelClass are ignored and the result is cast to T unchecked, so this factory should
     * only be asked for FilterSearchViewModel.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ) =
        FilterSearchViewModel(handle, mFilterRepo, mProfileRepo) as T
}
