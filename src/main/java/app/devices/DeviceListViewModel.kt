/*
 * Keeps an internal list of device names and publishes it through LiveData after every add, remove
 * or clear. setDevices posts a caller's list without changing the internal one, so the next add,
 * remove or clear publishes the internal list again in its place. Because postValue is used,
 * several quick changes may reach observers as only the last value.
 */
package app.devices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import logging.Logger

class DeviceListViewModel(savedStateRegistryOwner: SavedStateHandle) : ViewModel() {
    private var devicesLiveData = MutableLiveData<List<String>>()
    private val devices: MutableList<String> = ArrayList()

    fun addDevice(deviceName: String) {
        devices.add(deviceName)
        devicesLiveData.postValue(devices)
        Logger.log(TAG, "Added device $devices")
    }

    fun getDevices(): LiveData<List<String>> {
        return devicesLiveData
    }

    fun setDevices(uids: List<String>) {
        devicesLiveData.postValue(uids)
    }

    fun clearDevices() {
        devices.clear()
        devicesLiveData.postValue(devices)
    }

    fun removeDevice(deviceName: String) {
        devices.remove(deviceName)
        devicesLiveData.postValue(devices)
        Logger.log(TAG, "Removed device $devices")
    }

    companion object {
        private val TAG = DeviceListViewModel::class.java.canonicalName
    }
}
