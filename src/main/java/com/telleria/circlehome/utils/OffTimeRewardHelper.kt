/*
 * Keeps today's off-time rewards in step with the off-time schedule and shows the related screens.
 * A sync goes through syncOffTimeRewards, OffTimeRepository and OffTimeSyncCallback; on success,
 * updateOffTimeRewards calls countAffectedRewards, which rebuilds the shared affectedOffTimes list
 * and count. A deleted off time recorded by setDeletedOffTime is folded into that count once and
 * then cleared. promptAffectedRewards runs the same kind of check on its own, without touching the
 * shared state, to decide whether to open the confirmation screen.
 */
package com.telleria.circlehome.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Message
import android.widget.Toast
import app.control.AsyncCallback
import com.telleria.circlehome.focustime.ui.FocusTimeDetailsActivity
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.repositories.OffTimeRepository
import com.telleria.circlehome.ui.ConfirmRewardsAffectedActivity
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.utils.AppLog.logDebug
import com.tornevan.circle.R

object OffTimeRewardHelper {
    private val TAG = OffTimeRewardHelper::class.java.canonicalName
    /**
     * Shared by all callers of this object; it is rebuilt from scratch by countAffectedRewards on
     * each successful sync and then read by updateOffTimeRewards.
     */
    private val affectedOffTimes = ArrayList<OffTimeInfo>()
    private var affectedRewardCount = 0
    /**
     * Holds at most one pending deletion, and the next countAffectedRewards resets it to null.
     */
    private var deletedOffTime: OffTimeInfo? = null

    /**
     * Hides the activity's loading animation on both success and error; on error it also shows a
     * "can't connect" toast.
     */
    class OffTimeSyncCallback(private val context: Context,
                              private val activity: LoadingBaseActivity)
        : AsyncCallback<Boolean>() {
        override fun onSuccess(response: Boolean) {
            onSyncSuccess(response)
        }

        override fun onError(error: Throwable) {
            logDebug(TAG, "syncFlexOffTimeRewards failure: "+error.message)
            // The handler lambda returns true for every message it is given.
            activity.hideLoadingAnimation { m -> shouldHandleMessageOnFailure(m)  }
            Toast.makeText(activity,
                R.string.cantconnecttocircle, Toast.LENGTH_SHORT).show()
        }

        private fun shouldHandleMessageOnFailure(message: Message): Boolean {
            return true
        }
        private fun shouldHandleMessageOnSuccess(message: Message): Boolean {
            return true
        }

        /**
         * Rewards are recomputed first, and only then is the loading animation hidden.
         */
        fun onSyncSuccess(response: Boolean) {
            logDebug(TAG, "syncFlexOffTimeRewards success: $response")
            updateOffTimeRewards(context)
            activity.hideLoadingAnimation { m -> shouldHandleMessageOnSuccess(m)  }
        }
    }

    fun setDeletedOffTime(oti: OffTimeInfo) {
        // Stores a new OffTimeInfo built from oti, so that the next sync counts this off time's
        // reward even though it is gone from the cached list.
        deletedOffTime = OffTimeInfo(oti)
    }

    /**
     * Opens the details screen with saving enabled, using the id that CacheMediator reports as the
     * next off-time id.
     */
    fun openFocusTimeDetails(act: Activity) {
        val intent = Intent()
        val context = act.applicationContext
        intent.putExtra("com.telleria.circlehome.EXTRA_ENABLESAVE", true)
        intent.setClass(act, FocusTimeDetailsActivity::class.java)
        val nextOffTimeId =
            CacheMediator.getInstance().getNextOffTimeId(context)
        intent.putExtra("com.telleria.circlehome.EXTRA_OFFTIMEID", nextOffTimeId)
        act.startActivity(intent)
    }

    /**
     * Counts cached off times that have a positive reward today and are disabled, do not occur
     * today, or match deleteId. For example, with deleteId 7, an enabled off time 7 that occurs
     * today and has a 30-minute reward is counted, giving count 1 and confirm-delete true. The
     * return value tells the caller whether the confirmation screen was started.
     */
    fun promptAffectedRewards(act: Activity,
                              deleteId: Int? = null) : Boolean {
        val context = act.applicationContext
        val isConfirmDelete = deleteId != null
        val profile = CircleProfile.getEditableInstance(context)
        val mediator = CacheMediator.getInstance()
        val cachedOffTimes = mediator.getCachedAdapterOffTimeList()
        var affectedCount = 0
        for (oti in cachedOffTimes) {
            val id = oti.getId()
            // these fixed negative ids are never counted
            if (id == -678 ||
                id == -345 ||
                id == -234 ||
                id == -123) {
                continue
            }
            if(profile.getOffTimeRewardToday(oti.getId()) > 0 &&
                (!oti.isEnabled() || !oti.occursToday()
                        || (deleteId != null &&
                        id == deleteId))) {
                logDebug(TAG,
                    "updateOffTimeRewardsAffectedCount reward for oti: "
                            + oti)
                affectedCount++
            }
        }
        if (affectedCount > 0) {
            val intent = Intent()
            intent.setClass(context, ConfirmRewardsAffectedActivity::class.java)
            intent.putExtra("com.telleria.circlehome.EXTRA_REWARDSAFFECTEDCOUNT", affectedCount)
            intent.putExtra("com.circlemediia.circlehome.EXTRA_CONFIRMDELETE", isConfirmDelete)
            // The result comes back to act's onActivityResult under request code 43.
            act.startActivityForResult(intent, 43)
        }
        return (affectedCount>0)
    }

    /**
     * Works in two passes. The first drops reward-map entries for affected off times that are
     * disabled or do not occur today. The second resets today's reward to the duration of every
     * profile off time that still has a positive reward.
     */
    private fun updateOffTimeRewards(context: Context) {
        val profile = CircleProfile.getEditableInstance(context)
        countAffectedRewards(profile)
        // A deleted off time from deletedOffTime is removed here only if it is itself disabled or
        // does not occur today.
        if (!affectedOffTimes.isEmpty()) {
            for (oti in affectedOffTimes) {
                if (profile.offTimeRewardsMap[oti.getId()] != null
                    && (!oti.isEnabled() || !oti.occursToday())
                ) {
                    logDebug(TAG,
                        "updateOffTimeRewards remove affected reward oti: "
                                + oti)
                    profile.offTimeRewardsMap.remove(oti.getId())
                }
            }
        }
        // For example, an off time with 20 reward minutes today and a duration of 45 minutes is
        // set to 45.
        val offTimes = profile.offTimeList
        for (oti in offTimes) {
            val id = oti.getId()
            val rewardMinutesToday =
                profile.getOffTimeRewardToday(id)
            logDebug(
                TAG,
                "1 updateOffTimeRewards today for offtimeId: " + id + " extension is now: "
                        + oti.getDurationMinutes() + " reward today" + rewardMinutesToday
            )
            if (rewardMinutesToday > 0) {
                logDebug(
                    TAG,
                    "2 updateOffTimeRewards today for offtimeId: " + id + " extension is now: "
                            + oti.getDurationMinutes()
                )
                profile.setOffTimeRewardToday(id, oti.getDurationMinutes())
            }
        }
    }

    /**
     * Uses the same filter as promptAffectedRewards, minus the deleteId case, over the cached
     * list. The pending deleted off time is added whenever it has a positive reward today, whether
     * or not it is enabled or occurs today.
     */
    private fun countAffectedRewards(profile: CircleProfile) {
        affectedRewardCount = 0
        affectedOffTimes.clear()
        val cachedOffTimes = CacheMediator.getInstance()
            .getCachedAdapterOffTimeList()
        for (oti in cachedOffTimes) {
            val id = oti.getId()
            // these fixed negative ids are never counted
            if (id == -678 ||
                id == -345 ||
                id == -234 ||
                id == -123) {
                continue
            }
            if((profile.getOffTimeRewardToday(oti.getId()) > 0) &&
                (!oti.isEnabled() || !oti.occursToday())) {
                logDebug(TAG,
                    "updateOffTimeRewardsAffectedCount reward for oti: "
                            + oti)
                affectedRewardCount++
                affectedOffTimes.add(oti)
            }
        }
        if (deletedOffTime != null) {
            logDebug(TAG,
                "updateOffTimeRewardsAffectedCount deleted oti: " + deletedOffTime)
            if (profile.getOffTimeRewardToday(deletedOffTime!!.getId()) > 0) {
                logDebug(TAG,
                    "updateOffTimeRewardsAffectedCount reward for oti: "
                            + deletedOffTime)
                affectedRewardCount++
                affectedOffTimes.add(deletedOffTime!!)
            }
        }
        // Cleared whether or not it was counted, so a deletion is counted at most once.
        deletedOffTime = null
        logDebug(TAG,
            "updateOffTimeRewardsAffectedCount: $affectedRewardCount")
    }

    fun syncOffTimeRewards(act: LoadingBaseActivity,
                           ctx: Context
    ) {
        // Loading is switched on before the request, and OffTimeSyncCallback hides it when the
        // request finishes.
        act.setLoading(true)
        OffTimeRepository.updateOffTimeRewards(
            ctx,
            OffTimeRewardHelper.OffTimeSyncCallback(ctx, act))
    }

    /**
     * Maps each day name to its digit with Sunday as 0, and puts "N" first unless singleDayReward
     * is true. For example, ["Monday", "Friday"] with false gives "N15".
     */
    @JvmStatic
    fun daysToString(days: List<String>,
                     singleDayReward: Boolean): String {
        val daysBuf = StringBuilder()
        if (!singleDayReward) {
            daysBuf.append("N")
        }
        val it: Iterator<String> = days.iterator()
        while (it.hasNext()) {
            // Any unrecognised name adds "-1", so ["Funday"] with true gives "-1".
            val day = when (it.next()) {
                "Sunday" -> 0
                "Monday" -> 1
                "Tuesday" -> 2
                "Wednesday" -> 3
                "Thursday" -> 4
                "Friday" -> 5
                "Saturday" -> 6
                else -> -1
            }
            daysBuf.append(day)
        }
        return daysBuf.toString()
    }

    /**
     * Applies the removal and the reset from updateOffTimeRewards to a single off time, without
     * counting it or using the cached list.
     */
    fun updateOffTimeReward(
        ctx: Context,
        oti: OffTimeInfo
    ) {
        val offTimeId = oti.getId()
        val profile = CircleProfile.getEditableInstance(ctx)
        if (profile.offTimeRewardsMap[offTimeId] != null
            && (!oti.isEnabled() || !oti.occursToday())
        ) {
            logDebug(
                TAG,
                "updateOffTimeRewards remove affected reward oti: $oti"
            )
            profile.offTimeRewardsMap.remove(offTimeId)
        }
        val rewardMinutesToday =
            profile.getOffTimeRewardToday(offTimeId)
        logDebug(
            TAG,
            "1 updateOffTimeRewards today for offtimeId: " + offTimeId + " extension is now: "
                    + oti.getDurationMinutes() + " reward today " + rewardMinutesToday
        )
        if (rewardMinutesToday > 0) {
            profile.setOffTimeRewardToday(offTimeId, oti.getDurationMinutes())
        }
    }
}
