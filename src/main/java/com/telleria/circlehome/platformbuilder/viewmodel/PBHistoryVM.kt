/*
 * Exposes a device's stored captures as LiveData for a history screen, read through a
 * CaptureRepository on the database's rule DAO. The view model logs with PBDataCaptureVM's tag.
 */
package com.telleria.circlehome.platformbuilder.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import capture.CaptureRepository
import capture.PBDataCapture
import com.telleria.circlehome.db.CircleDatabase
import kotlinx.coroutines.launch
import logging.Logger

class PBHistoryVM(application: Application) : AndroidViewModel(application) {

    private val repository: CaptureRepository

    init {
        val circleDbRef = CircleDatabase.getDatabase(application.applicationContext)
        repository = CaptureRepository(circleDbRef?.getRuleDao())
    }

    /**
     * Reading this before read's coroutine assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var deviceCaptures : LiveData<List<PBDataCapture>>

    fun read(deviceMac: String) {
        viewModelScope.launch {
            Logger.log(PBDataCaptureVM.TAG, "read device capture history for $deviceMac")
            deviceCaptures = repository.observeCaptures(deviceMac)
        }
    }
}
