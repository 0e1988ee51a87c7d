/*
 * Wraps an optional CaptureDataSource. Saves and per-device observation pass straight through when
 * a source exists. Without one, saves do nothing and observers receive an empty list that never
 * changes.
 */
package capture

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class CaptureRepository(private val dataSource: CaptureDataSource?) {

    suspend fun saveCapture(pbDataCapture: PBDataCapture) {
        if (dataSource == null) return
        dataSource.saveCapture(pbDataCapture)
    }

    fun observeCaptures(deviceMac: String): LiveData<List<PBDataCapture>> {
        val requestResult = dataSource?.observeCaptures(deviceMac)

        // Return an empty list if the data source is null.
        return requestResult ?: MutableLiveData(emptyList())
    }
}
