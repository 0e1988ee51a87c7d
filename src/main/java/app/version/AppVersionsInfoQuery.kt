/*
 * Throttles forced-update queries by comparing the current time with a timestamp stored in
 * CircleDatabase2 and returning early if under five minutes have passed. Otherwise it calls
 * ForcedUpdateApi, and only success records a new timestamp, so a failed query is retried on the
 * next call without waiting.
 */
package app.version

import android.content.Context
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.net.ForcedUpdateApi
import app.database.CircleDatabase2
import logging.Logger

object AppVersionsInfoQuery {
    private val TAG: String? = AppVersionsInfoQuery::class.java.canonicalName
    private val LAST_QUERY_TIME_KEY = "appVersionsInfoQueryTime"

    /**
     * Returns 0 when nothing is stored yet, so the first delta equals the current epoch time and
     * the query goes ahead.
     */
    private fun loadLastQueryTime(context: Context): Long {
        return CircleDatabase2.getDatabase(context).getLong(LAST_QUERY_TIME_KEY, 0L)
    }

    @JvmStatic
    fun queryAppVersionsInfo(context: Context?) {
        context ?: run {
            Logger.warn(TAG, "queryAppVersionsInfo context null")
            return
        }
        val appCtx = context.applicationContext
        val now = System.currentTimeMillis()
        val lastTime = loadLastQueryTime(context)
        val delta = now - lastTime
        // 5 * 60 * 1000 = 5 minutes in msecs
        val threshold = 5 * 60 * 1000L
        Logger.info(
            TAG,
            "queryAppVersionsInfo now=" + now + ", lastTime=" + lastTime + ", delta=" + delta + ", threshold=" + threshold
        )
        // Example: a lastTime 120000 ms ago gives delta 120000 < 300000, so the call returns,
        // while 300000 or more proceeds; a negative delta also counts as too soon.
        if (delta < threshold) {
            Logger.debug(TAG, "queryAppVersionsInfo too soon")
            return
        }
        ForcedUpdateApi.queryForcedUpdate(
            appCtx,
            object : ResultCallback() {
                override fun onFailure(response: String) {
                    Logger.debug(TAG, "queryForcedUpdate failure!: $response")
                }

                override fun onSuccess(response: String) {
                    Logger.debug(TAG, "queryForcedUpdate success: $response")
                    // The time is taken when success arrives, not when the request was sent, so
                    // the window starts from the response.
                    storeLastQueryTime(appCtx, System.currentTimeMillis())
                }
            }
        )
    }

    private fun storeLastQueryTime(context: Context, time: Long) {
        CircleDatabase2.getDatabase(context).storeValue(LAST_QUERY_TIME_KEY, time.toString())
    }
}
