/*
 * Finds usage categories whose platform option has no state and, if there are any, opens the usage
 * tour modal. loadUsageCategories must run first: it sets the lateinit profile and queries
 * categories. On success, categoryListener hands the categories JSON to siteQueryCallback and
 * requests site usage. That callback parses both responses together, collects the categories
 * without state, and passes them to startUsageTourModal with their count and the first one's name.
 */
package com.telleria.circlehome.utils

import android.content.Context
import android.content.Intent
import com.telleria.circlehome.filter.model.CategoryInfo
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.net.AuthAwareCallback
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.ui.UsageTourModalActivity
import com.telleria.circlehome.utils.AppLog.logDebug
import org.json.JSONObject
import platform.PlatformOptionHandler
import usagemodel.UsageCategory as CategoryUsage
import java.util.ArrayList
import java.util.Calendar

class UsageTourHelper(val context: Context) {

    private lateinit var profile : CircleProfile
    private val startIndex: String = "0"
    /**
     * Computed once, at construction, from the locale's calendar.
     */
    private final val lastDay = computeLastDay()

    private val categoryListener = object : ResultCallback() {
        override fun onFailure(error: String?) {
            logDebug(TAG, "Get usage categories failure: $error")
        }

        override fun onSuccess(data: String?) {
            val pid = profile.getPid()
            // Casts the callback's own data field to JSONObject, not the data parameter;
            // applyResponse stores it in the one shared siteQueryCallback and returns that same
            // instance.
            val cb = siteQueryCallback.applyResponse(this.data as JSONObject)
            CircleMediator.createApi(context)
                .getSiteUsage(pid, lastDay, startIndex).enqueue(cb)
        }
    }

    private val siteQueryCallback = object : AuthAwareCallback(context) {
        lateinit var mCatsUsageResponse : JSONObject
        override fun onError(e: Exception?) {
            logDebug(TAG, "Usage sites query exception: $e")
        }

        override fun onJsonResponse(json: JSONObject?) {
            val hiddenPlatforms = ArrayList<CategoryInfo>()
            val categoryUsages: Iterable<CategoryUsage?>? =
                CircleResponseParser2
                    .parseUsageReport(json, mCatsUsageResponse, context)

            // The !! throws if the parser returns null.
            for (catUsage in categoryUsages!!) {
                val catInfo = catUsage?.categoryInfo
                if (catInfo != null) {
                    val handler : PlatformOptionHandler =
                        PlatformOptionHandler.create(catInfo.getId().toString() + "", profile)
                    try {
                        // If reading the state throws, the error is logged and that category is
                        // not added.
                        if (handler.state == null) {
                            hiddenPlatforms.add(catInfo)
                        }
                    } catch (error : Exception) {
                        logDebug(TAG, "Cannot access platformState: $error")
                    }
                }
            }
            if (!hiddenPlatforms.isEmpty()) {
                startUsageTourModal(hiddenPlatforms)
            }
        }

        fun applyResponse(catsUsageResponse: JSONObject): AuthAwareCallback {
            mCatsUsageResponse = catsUsageResponse
            return this
        }

    }

    /**
     * Moves the date back one month, then adds that month's length to its day of month and
     * subtracts one. For example, on 15 March in a non-leap year, the date becomes 15 February,
     * which gives 15 + 28 - 1 = "42".
     */
    private fun computeLastDay(): String {
        val cal = Calendar.getInstance(LocaleUtils.getLocale(context))
        cal.add(Calendar.MONTH, -1)
        val numDays: Int = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        val lastDay: Int = cal.get(Calendar.DAY_OF_MONTH)
        return (lastDay + numDays - 1).toString()
    }

    fun loadUsageCategories() {
        profile = CircleProfile.getEditableInstance(context)
        CircleMediator.queryUsageCategories(
            context, categoryListener, lastDay, startIndex)
    }

    private fun startUsageTourModal(hiddenPlatforms: ArrayList<CategoryInfo>) {
        val modalIntent = Intent()
        val totalHiddenPlatforms = hiddenPlatforms.size
        var topHiddenPlatform = ""
        if (!hiddenPlatforms.isEmpty()) {
            val info: CategoryInfo = hiddenPlatforms[0]
            topHiddenPlatform = info.getName()
        }
        // NEW_TASK lets the start work when context is not an activity.
        modalIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        modalIntent.putExtra("com.telleria.circlehome.TOTAL_HIDDEN_PLATFORMS", totalHiddenPlatforms)
        modalIntent.putExtra("com.telleria.circlehome.TOP_HIDDEN_PLATFORM", topHiddenPlatform)
        modalIntent.setClass(context,
            UsageTourModalActivity::class.java)
        context.startActivity(modalIntent)
    }

companion object UsageTourCompanion {
        /**
         * getTag exposes this tag to callers outside the class.
         */
        private val TAG = UsageTourHelper::class.java.canonicalName
        fun getTag(): String? { return TAG }
    }
}
