/*
 * Builds BedTimeSummaryViewModel from the two repositories it was given and the SavedStateHandle
 * that AbstractSavedStateViewModelFactory supplies for the owner. The null default arguments mean
 * the handle starts empty.
 */
package com.telleria.circlehome.viewmodels

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.telleria.circlehome.repositories.BedTimeRepository
import com.telleria.circlehome.repositories.ProfileRepository

class BedTimeSummaryViewModelFactory(savedStateRegistryOwner: SavedStateRegistryOwner,
                                         private val mBedTimeRepo: BedTimeRepository,
                                         private val mProfileRepo: ProfileRepository)
    : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, null) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The key and modelClass arguments are ignored, and every call returns a new
        // BedTimeSummaryViewModel cast to T.
        return BedTimeSummaryViewModel(handle, mBedTimeRepo, mProfileRepo) as T
    }
}
