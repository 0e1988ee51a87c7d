/*
 * Loads the hidden platforms from the filter repository inside viewModelScope, clears the hidden
 * and on-request flags of any whose id is a key in the caller's toggled map, and publishes the
 * list through settingsData. An empty list becomes a single empty-state row with emptyStateFlag
 * true; otherwise rows are sorted and a header row goes first.
 */
package com.telleria.circlehome.filter.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.repositories.ProfileRepository
import app.filter.ui.FilterSettingComparator
import kotlinx.coroutines.launch

class FilterSearchViewModel(mSavedStateHandle : SavedStateHandle, mFilterRepo : FilterRepository, mProfileRepo: ProfileRepository) : ViewModel() {

    val filterRepository = mFilterRepo

    //member variables
    private val _settingsData = MutableLiveData<List<FilterSetting>>()
    private val _emptyStateFlag = MutableLiveData<Boolean>()

    //observable
    val settingsData : LiveData<List<FilterSetting>>
        get() = _settingsData
    val emptyStateFlag : LiveData<Boolean>
        get() = _emptyStateFlag

    fun initRemainingHiddenApps(currentToggledApps : Map<String, String>, emptyStateData : FilterSetting, rvHeaderData : FilterSetting){

        viewModelScope.launch {
            val filteredList = ArrayList<FilterSetting>()
            val hiddenAppList = filterRepository.getAllHiddenPlatforms()

            hiddenAppList.forEach {
                // apps already toggled in this session are shown as unhidden
                if(currentToggledApps.containsKey(it.id.toString())){
                    // This changes the repository's returned objects in place.
                    it.hidden = false
                    it.onRequest = false
                }
                filteredList.add(it)
            }

            if(filteredList.isEmpty()){
                filteredList.add(emptyStateData)
                _emptyStateFlag.value = true
            }else{
                // Sorting runs before the header is inserted, so the header stays at index 0
                // whatever the comparator's order.
                filteredList.sortWith(FilterSettingComparator())
                filteredList.add(0, rvHeaderData)
                _emptyStateFlag.value = false
            }

            // viewModelScope runs on the main dispatcher, so value can be set directly here.
            _settingsData.value = filteredList
        }
    }
}
