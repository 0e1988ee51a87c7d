/*
 * Tracks one timed log capture for a device: the current capture, the milliseconds left on its
 * timer, and a LiveData list of a device's stored captures. Both views of stored data go through a
 * CaptureRepository built on the database's rule DAO. updateLogCaptureStartTime and
 * updateTimeRemaining do nothing until dataCapture holds a value. updateTimeRemaining derives the
 * remaining time from the capture's start and duration, and formatTimeRemaining then renders that
 * value.
 */
package com.telleria.circlehome.platformbuilder.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import capture.CaptureRepository
import capture.PBDataCapture
import com.telleria.circlehome.db.CircleDatabase
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger

class PBDataCaptureVM(application: Application) : AndroidViewModel(application) {

    private val repository: CaptureRepository

    init {
        val circleDbRef = CircleDatabase.getDatabase(application.applicationContext)
        repository = CaptureRepository(circleDbRef?.getRuleDao())
    }

    val dataCapture = MutableLiveData<PBDataCapture>()
    private val remainingMillis = MutableLiveData<Long>()
    val remainingTime: LiveData<Long> = remainingMillis
    /**
     * read reassigns this reference, so a caller holding the earlier object keeps observing that
     * earlier object.
     */
    var deviceCaptures: LiveData<List<PBDataCapture>> = MutableLiveData()

    fun formatTimeRemaining(): String {
        // Before updateTimeRemaining has set a value, this shows "00:00".
        val millis: Long = remainingTime.value ?: return "00:00"
        val min = TimeUnit.MILLISECONDS.toMinutes(millis)
        // Seconds left over after whole minutes: 125000 ms gives 2 min and 125 - 120 = 5 s, so
        // "02:05". Minutes are not capped, so 3725000 ms gives "62:05".
        val sec = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(min)
        val text =  String.format("%02d:%02d", min, sec)
        Logger.log(TAG, "formattedTimeRemaining $millis $text")
        return text
    }

    fun read(deviceMac: String) {
        viewModelScope.launch {
            Logger.log(TAG, "read device capture history for $deviceMac")
            deviceCaptures = repository.observeCaptures(deviceMac)
        }
    }

    fun updateLogCaptureStartTime(deviceMac: String, testContext: String, platformName: String, logType: String, durationMins: Int) {
        // Only an existing capture gets a new start time
        if(dataCapture.value == null) {
            return
        }

        // Built from the arguments and the current time; nothing is copied from the capture it
        // replaces.
        val dCapture = PBDataCapture(deviceMac,
                           testContext,
                           platformName,
                           logType,
                           System.currentTimeMillis(),
                           durationMins)

        // postValue applies the value later on the main thread, so an immediate
        // updateTimeRemaining may still read the old capture.
        dataCapture.postValue(dCapture)

        // Runs outside viewModelScope, so clearing the view model does not cancel the save.
        GlobalScope.launch {
            repository.saveCapture(dCapture)
        }
    }

    fun updateTimeRemaining() {
        dataCapture.value ?: return

        val dCapture = dataCapture.value!!

        // Start 1000000 ms with 5 minutes gives 1000000 + 300000 = 1300000 ms.
        val timeout = dCapture.startTimeMs + 1000 * 60 * dCapture.durationMins
        val timeLeft = timeout - System.currentTimeMillis()

        remainingMillis.value = Math.max(0L, timeLeft)
        Logger.log(TAG, "updateTimeRemaining $timeLeft ${remainingTime.value}")
    }

    companion object {
        const val TAG = "PBDataCaptureVM"
    }
}
