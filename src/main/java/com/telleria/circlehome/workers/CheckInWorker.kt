/*
 * Runs the watchdog job through WorkManager, either at once or after a delay. scheduleCheckIn
 * enqueues a one-time CheckInWorker under one of two unique names, chosen by whether the delay is
 * zero. When the work runs, doWork hands the context to WatchdogHelper.handleWatchdogJob.
 */
package com.telleria.circlehome.workers

import android.content.Context

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.telleria.circlehome.utils.AppLog
import com.tornevan.circlego.logic.WatchdogHelper

import java.util.concurrent.TimeUnit

class CheckInWorker(private val ctx: Context, workerParams: WorkerParameters)
    : Worker(ctx, workerParams) {

    companion object {
        private val TAG = CheckInWorker::class.java.canonicalName
        private const val WORKER_CHECKIN_NOW = "WORKER_CHECKIN_NOW"
        private const val WORKER_CHECKIN_DELAYED = "WORKER_CHECKIN_DELAYED"

        /**
         * Enqueue checkin at after specified time delay
         * @param ctx: context
         * @param delay: time delay
         * @param timeUnit: time unit
         */
        @JvmStatic
        fun scheduleCheckIn(ctx: Context, delay: Long, timeUnit: TimeUnit) {
            AppLog.logDebug (TAG, "scheduleCheckIn: delay: $delay, timeUnit: $timeUnit")
            // REPLACE cancels a pending request under the same label, so a delayed call of 5
            // minutes followed by one of 10 leaves only the 10-minute run. Immediate and delayed
            // check-ins use separate labels, so neither one cancels the other.
            val label = if (delay == 0L) WORKER_CHECKIN_NOW else WORKER_CHECKIN_DELAYED
            WorkManager.getInstance(ctx)
                .enqueueUniqueWork (label,
                        ExistingWorkPolicy.REPLACE,
                        OneTimeWorkRequestBuilder<CheckInWorker>().setInitialDelay(delay, timeUnit).build ())
        }
    }

    override fun doWork(): Result {
        AppLog.logDebug (TAG, "doWork")
        WatchdogHelper.handleWatchdogJob(ctx)
        // Success is reported once handleWatchdogJob returns, so WorkManager does not retry this
        // request.
        return Result.success()
    }
}
