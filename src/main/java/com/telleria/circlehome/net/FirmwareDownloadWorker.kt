/*
 * Background WorkManager job that downloads firmware through FirmwareApi and stores the response
 * with FirmwareStorage.
 */
package com.telleria.circlehome.net

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import firmware.FirmwareApi
import storage.FirmwareStorage
import java.io.IOException

class FirmwareDownloadWorker(ctx: Context, params: WorkerParameters): CoroutineWorker(ctx, params) {
    val tag = FirmwareDownloadWorker::class.java.canonicalName
    override suspend fun doWork(): Result {
        return try {
            val response = FirmwareApi.fetchFirmware()
            // body() can be null, in which case the logged length reads null.
            AppLog.logDebug(tag, "doWork got response, length: ${response.body()?.contentLength()}")
            FirmwareStorage.saveFirmware(applicationContext, response)
            Result.success()
        } catch (e: IOException) {
            AppLog.logDebugWithThrowable(tag, "doWork failed, io error", e)
            Result.failure()
        } catch (e: NullPointerException) {
            AppLog.logDebugWithThrowable(tag, "doWork failed, null response", e)
            Result.failure()
        } catch (e: Exception) {
            AppLog.logDebugWithThrowable(tag, "doWork failed, unknown exception", e)
            CircleUtils.reportCrash(e)
            Result.failure()
        }
    }

}
