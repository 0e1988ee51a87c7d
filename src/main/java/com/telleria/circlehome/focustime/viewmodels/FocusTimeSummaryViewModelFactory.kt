/*
 * Creates FocusTimeSummaryViewModel instances, passing in the saved-state handle from the registry
 * owner and the two repositories given to the factory.
 */
package com.telleria.circlehome.focustime.viewmodels

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.repositories.ProfileRepository

class FocusTimeSummaryViewModelFactory(
    savedStateRegistryOwner: SavedStateRegistryOwner,
    private val mFocusTimeRepo: FocusTimeRepository,
    private val mProfileRepo: ProfileRepository
) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {
    /**
     * Ignores key and modelClass and always builds a FocusTimeSummaryViewModel. The cast to T is
     * unchecked and only holds when that class is requested.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        val viewModel = FocusTimeSummaryViewModel(handle, mFocusTimeRepo,mProfileRepo)
        return viewModel as T
    }
}
