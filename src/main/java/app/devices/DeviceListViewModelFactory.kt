/*
 * Creates DeviceListViewModel instances through the saved-state factory, passing each one the
 * SavedStateHandle the base class builds for the given owner; the null argument supplies no
 * default state.
 */
package app.devices

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class DeviceListViewModelFactory<T>(savedStateRegistryOwner: SavedStateRegistryOwner) :
    AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        return DeviceListViewModel(handle) as T
    }
}
