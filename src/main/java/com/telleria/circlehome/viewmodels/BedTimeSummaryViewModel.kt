/*
 * Keeps the current profile's weekday and weekend bedtimes as one LiveData pair. updateBedTimeData
 * reads the current profile, looks up two bedtime records by its id under two fixed tags, converts
 * each record it finds with toBedTimeInfo and posts the pair. Observers read the pair through
 * summaryLiveData.
 */
package com.telleria.circlehome.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.telleria.circlehome.model.BedTimeInfo
import com.telleria.circlehome.repositories.BedTimeRepository
import com.telleria.circlehome.repositories.ProfileRepository

class BedTimeSummaryViewModel(
    mSavedStateHandle: SavedStateHandle,
    val mBedTimeRepository: BedTimeRepository,
    val mProfileRepository: ProfileRepository
) : ViewModel() {

    private var mutableSummaryLiveData = MutableLiveData<Pair<BedTimeInfo?, BedTimeInfo?>>()

    val summaryLiveData: LiveData<Pair<BedTimeInfo?, BedTimeInfo?>>
        get() = mutableSummaryLiveData

    /**
     * Does nothing when there is no current profile, so the last summary stays in place. The value
     * is posted, as the screen calls this on the IO dispatcher.
     */
    suspend fun updateBedTimeData() {
        mProfileRepository.readCurrentProfile()?.let {
            val id = it.pid.toInt()
            val weekDayBedTime = mBedTimeRepository.getBedTime(id, WEEKDAY_TIME_TAG)
            val weekEndBedTime = mBedTimeRepository.getBedTime(id, WEEKEND_TIME_TAG)
            // A missing record gives null for that half of the pair but the pair is still posted,
            // so observers can tell which schedule is absent.
            val weekDayBedTimeInfo = weekDayBedTime?.run { toBedTimeInfo(this.name) }
            val weekEndBedTimeInfo = weekEndBedTime?.run { toBedTimeInfo(this.name) }
            mutableSummaryLiveData.postValue(Pair(weekDayBedTimeInfo, weekEndBedTimeInfo))
        }
    }

    companion object {
        private const val WEEKDAY_TIME_TAG = "bedtime_weekday"
        private const val WEEKEND_TIME_TAG = "bedtime_weekend"
    }
}
