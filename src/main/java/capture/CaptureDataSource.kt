package capture

import androidx.lifecycle.LiveData

/**
 * CaptureRepository also accepts a null source in place of an implementation.
 */
interface CaptureDataSource {

    /**
     * Saves the capture to the data source.
     */
    suspend fun saveCapture(pbDataCapture: PBDataCapture)

    /**
     * Provides the captures saved for the device with the given MAC address.
     */
    fun observeCaptures(deviceMac: String): LiveData<List<PBDataCapture>>
}
