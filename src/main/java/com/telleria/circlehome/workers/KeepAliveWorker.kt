/*
 * Keeps the device checked in through WorkManager. scheduleRecurringKeepAlive sets up a unique
 * periodic run every 30 minutes, and each run starts a check-in through GoServiceHelper. A result
 * restarts the watchdog and resets retryCount. On an error, handleNotRegisteredError first gets
 * the chance to handle it with tokenRefreshListener, and the watchdog is restarted only if it
 * declines. A successful token refresh can then schedule one extra run.
 */
package com.telleria.circlehome.workers

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import app.control.AsyncCallback
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circlego.logic.GoServiceHelper
import com.tornevan.circlego.logic.WatchdogHelper
import com.tornevan.circlego.net.CircleMediator

import java.util.concurrent.TimeUnit

class KeepAliveWorker(val ctx: Context, workerParams: WorkerParameters) : Worker(ctx, workerParams) {

    companion object {
        private val TAG = KeepAliveWorker::class.java.canonicalName
        /**
         * Lives in the companion, so every worker in the process shares it. It is not persisted
         * and only a successful check-in sets it back to 1.
         */
        var retryCount = 1
        private const val WORKER_KEEPALIVE_SINGLE = "WORKER_KEEPALIVE_SINGLE"
        private const val WORKER_KEEPALIVE_PERIODIC = "WORKER_KEEPALIVE_PERIODIC"
        private const val KEEPALIVE_DEFAULT_FREQUENCY = 30L

        /**
         * Enqueue one time keepalive at specified time delay
         * @param context: context
         * @param deltaTime: time delay
         * @param timeUnit: time unit
         */
        private fun scheduleOneTimeKeepAlive (context: Context, deltaTime: Long, timeUnit: TimeUnit) {
            AppLog.logDebug(TAG, "scheduleOneTimeKeepAlive: delay: $deltaTime, timeUnit: $timeUnit")
            // KEEP leaves an already pending single run in place, so several token refreshes
            // cannot stack up retries.
            WorkManager.getInstance(context).enqueueUniqueWork (WORKER_KEEPALIVE_SINGLE,
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequestBuilder<KeepAliveWorker>()
                            .setInitialDelay(deltaTime, timeUnit)
                            .build ())
        }

        /**
         * Enqueue recurring and periodic task
         * @param ctx: context
         */
        @JvmStatic
        fun scheduleRecurringKeepAlive(ctx: Context) {
            AppLog.logDebug (TAG, "scheduleRecurringKeepAlive")
            // KEEP leaves an existing periodic schedule untouched, so a repeated call does not
            // restart the 30-minute period.
            WorkManager.getInstance(ctx)
                .enqueueUniquePeriodicWork(
                    WORKER_KEEPALIVE_PERIODIC,
                    ExistingPeriodicWorkPolicy.KEEP,
                    PeriodicWorkRequestBuilder<KeepAliveWorker>(KEEPALIVE_DEFAULT_FREQUENCY, TimeUnit.MINUTES).build()
                )
        }

    }

    override fun doWork(): Result {
        AppLog.logDebug (TAG, "doWork")
        GoServiceHelper.checkinGoDevice(ctx, object : CircleMediator.CircleMediatorCallback {
            override fun onResult(result: String?) {
                AppLog.logDebug (TAG, "checkInGoDevice: onResult: $result")
                WatchdogHelper.startWatchdog(ctx, true, false)
                retryCount = 1
            }

            override fun onError(errorMessage: String?) {
                AppLog.logDebug (TAG, "checkInGoDevice: onError: $errorMessage")
                if (!WatchdogHelper.handleNotRegisteredError(ctx, errorMessage, tokenRefreshListener)) {
                    WatchdogHelper.startWatchdog(ctx, true, false)
                }
            }
        })
        // The result is success whichever callback fires, so WorkManager never retries a failed
        // check-in itself. Recovery goes through the watchdog or the token-refresh path instead.
        return Result.success()
    }

    private val tokenRefreshListener = object: AsyncCallback<String>() {
        override fun onSuccess(tokenValue: String?) {
            AppLog.logDebug (TAG, "tokenRefreshListener: onSuccess: new token: retries: $retryCount")
            // With retryCount at 1, a refresh schedules one run 10 seconds later and drops the
            // count to 0. A second refresh before any successful check-in then schedules nothing.
            if (retryCount > 0) {
                --retryCount
                scheduleOneTimeKeepAlive(ctx, 10L, TimeUnit.SECONDS)
            }
        }

        override fun onError(err: Throwable?) {
            AppLog.logDebug (TAG, "tokenRefreshListener: onFailure: error: ${err?.message}")
        }
    }
}
