/*
 * Creates FocusTimeViewModel instances, passing in the saved-state handle from the registry owner
 * plus the focus-time and filter repositories given to the factory.
 */
package com.telleria.circlehome.focustime.viewmodels

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository

class FocusTimeViewModelFactory(
    savedStateRegistryOwner: SavedStateRegistryOwner,
    private val mFocusTimeRepo: FocusTimeRepository,
    private val mFilterRepo: FilterRepository
) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
    /**
     * Ignores key and modelClass and always builds a FocusTimeViewModel. The unchecked cast to T
     * holds only when that class is the one requested.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        val viewModel = FocusTimeViewModel(handle, mFocusTimeRepo, mFilterRepo)
        return viewModel as T
    }
}
