/*
 * Builds the two lists a focus-time summary screen shows for the current profile, and adds an app
 * or domain to a schedule's allowed filters. updateFocusTimeData reads the profile's own schedules
 * and other profiles' schedules from FocusTimeRepository. It groups the other profiles' schedules
 * and posts both lists through LiveData. addFilteredItemToFocusTime loads one schedule, gets or
 * creates its filters, and saves the changed schedule on the main dispatcher.
 */
package com.telleria.circlehome.focustime.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.telleria.circlehome.focustime.model.FocusTimeFilters
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.utils.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FocusTimeSummaryViewModel(
    mSavedStateHandle: SavedStateHandle,
    private val mFocusTimeRepository: FocusTimeRepository,
    private val mProfileRepository: ProfileRepository
) : ViewModel() {

    companion object {
        private val TAG = FocusTimeSummaryViewModel::class.java.canonicalName
    }

    /**
     * Holds the summary list: the custom entry, then one grouped entry per distinct other-profile
     * schedule, then the other-profile entry; written only by updateFocusTimeData.
     */
    private val summaryItems: MutableLiveData<List<OffTimeInfo>> = MutableLiveData()
    fun getSummaryItems(): LiveData<List<OffTimeInfo>> {
        return summaryItems
    }

    /**
     * Holds the current profile's own schedules, followed by one trailing special entry.
     */
    private val focusTimeItems: MutableLiveData<List<OffTimeInfo>> = MutableLiveData()
    fun getFocusTimeItems(): LiveData<List<OffTimeInfo>> {
        return focusTimeItems
    }

    /**
     * Uses postValue rather than setValue, so callers may run it on any dispatcher. If there is no
     * current profile, it returns before posting, and both LiveData keep their previous values.
     */
    suspend fun updateFocusTimeData() {
        val enabledFocusTimeItems = mutableListOf<OffTimeInfo>()
        val summarySpecialItems = mutableListOf<OffTimeInfo>()
        val summaryOtherProfilesItems = mutableMapOf<Int, OffTimeInfo>()
        val currentProfile = mProfileRepository.readCurrentProfile() ?: return
        // Placeholder entry used when the profile has no schedules of its own
        val scheduleUnavailableInfo = OffTimeInfo(null, null).apply {
            isEnabled = false
            id = -678
        }
        val pid = currentProfile.pid.toInt()
        val persistedSchedules = mFocusTimeRepository.readFocusTimesForProfile(pid)
        val otherProfilesSchedules = mFocusTimeRepository.readFocusTimeForOtherProfiles(pid)
        // Each stored schedule is mapped in repository order and kept enabled as returned.
        persistedSchedules.forEach { schedule -> enabledFocusTimeItems.add(schedule.mapToOffTimeInfo())}
        val scheduleCustomInfo = OffTimeInfo(null, currentProfile.ageCategory).apply {
            isEnabled = false
            id = -234
        }
        summarySpecialItems.add(scheduleCustomInfo)
        val scheduleOtherProfileInfo = OffTimeInfo(null, currentProfile.ageCategory).apply {
            isEnabled = false
            id = -345
        }
        val cacheMediator = CacheMediator.getInstance()
        // Schedules of other profiles are grouped by their hash, collecting the affected profiles
        otherProfilesSchedules.forEach { schedule ->
            val otherProfileInfo = schedule.mapToOffTimeInfo().apply {
                id = -123
            }
            // The id is overwritten before hashing, so schedules whose hashes then match share one
            // display entry.
            val key = otherProfileInfo.hashCode()
            val scheduleForDisplay = if (summaryOtherProfilesItems.containsKey(key)) {
                summaryOtherProfilesItems[key]
            } else {
                // The entry is a copy with its affected profiles cleared, so it lists only
                // profiles added below. For example, matching schedules from pids 5 and 7 give one
                // entry with both profiles.
                OffTimeInfo(otherProfileInfo).also {
                    summaryOtherProfilesItems[key] = it
                    it.clearAffectedProfiles()
                }
            }
            val profile = cacheMediator.getCachedProfile(schedule.pid)
            // Each schedule adds its owning profile from the cache, even when it joins an existing
            // group.
            scheduleForDisplay!!.addAffectedProfile(profile)
        }
        // mutableMapOf keeps insertion order, so grouped entries appear in the order their first
        // schedule was read.
        summarySpecialItems.addAll(summaryOtherProfilesItems.values.toList())
        summarySpecialItems.add(scheduleOtherProfileInfo)
        // Both branches post the same summary list. They differ only in the entry appended to the
        // profile's own list: the placeholder when it has no schedules, otherwise the
        // other-profile entry.
        if (persistedSchedules.isEmpty()) {
            enabledFocusTimeItems.add(scheduleUnavailableInfo)
            summaryItems.postValue(summarySpecialItems)
            focusTimeItems.postValue(enabledFocusTimeItems)
        } else {
            enabledFocusTimeItems.add(scheduleOtherProfileInfo)
            summaryItems.postValue(summarySpecialItems)
            focusTimeItems.postValue(enabledFocusTimeItems)
        }
    }

    /**
     * Returns silently when there is no current profile or no schedule matches filteredItem.id for
     * that pid.
     */
    suspend fun addFilteredItemToFocusTime(filteredItem: OffTimeInfo, appId: Int, urlDomain: String?, focusTimeUpdatedListener: FocusTimeRepository.FocusTimeUpdatedListener) {
    AppLog.logDebug(TAG, "addFilteredItemToFocusTime: appId: $appId, domain: $urlDomain")
        val pid = mProfileRepository.readCurrentProfile()?.pid?.toInt() ?: return
        val scheduleId = filteredItem.id
        val focusTime = mFocusTimeRepository.readFocusTime(pid, scheduleId) ?: return
        // With no stored filters, a schedule not yet applying filters starts from the defaults
        // with everything disallowed. Otherwise it starts from an empty filter set.
        val scheduleFilters: FocusTimeFilters = focusTime.filters ?: run {
            if (!focusTime.applyFilters) {
                mFocusTimeRepository.readDefaultFocusTimeFilters().disallowAll()
            } else {
                FocusTimeFilters()
            }
        }
        focusTime.applyFilters = true
        // A nonzero appId wins over urlDomain. With appId 0 and a null domain, nothing is added,
        // but the schedule is still saved with applyFilters set.
        if (appId != 0) {
            scheduleFilters.allowed.add(appId)
        } else {
            urlDomain?.let { domain ->
            scheduleFilters.allowedURLs.add(domain)
            }
        }
        val ctx = mProfileRepository.getSafeContext()
        focusTime.filters = scheduleFilters
        // The save goes through FocusTimeRepository's class-level updateFocusTime, not the
        // injected instance, and runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            FocusTimeRepository.updateFocusTime(ctx, pid, focusTime, focusTimeUpdatedListener)
        }
    }
}
