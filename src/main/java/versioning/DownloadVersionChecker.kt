package versioning

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.telleria.circlehome.net.FirmwareDownloadWorker
import com.telleria.circlehome.utils.AppLog

/**
 * Brings the firmware image kept on the device up to date before a hardware setup: it runs
 * FirmwareDownloadWorker, which fetches the newest image from the "download" host. A forced check
 * replaces a download already queued; otherwise a queued one is kept.
 */
class DownloadVersionChecker {

    fun compareDownloadVersion(context: Context, force: Boolean) {
        AppLog.logDebug(TAG, "compareDownloadVersion force=$force")
        val request = OneTimeWorkRequest.Builder(FirmwareDownloadWorker::class.java).build()
        val policy = if (force) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP
        WorkManager.getInstance(context).enqueueUniqueWork(TAG, policy, request)
    }

    companion object {
        private const val TAG = "DownloadVersionChecker"

        @JvmField
        val instance = DownloadVersionChecker()
    }
}
