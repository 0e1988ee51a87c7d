/*
 * Handles the result of a history sync for a HistoryActivity and either appends to or replaces the
 * shown history, depending on the append flag. On success it parses a JSON payload and stores the
 * adapter's day offset and time string. It then copies the data into the filtered or visited
 * history, refreshes the view, and calls onSyncFinished.
 */
package com.telleria.circlehome.history.ui

import android.os.Message
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import org.json.JSONObject

class SyncHistoryCallback(private val activity: HistoryActivity, private val append: Boolean) : ResultCallback() {
    override fun onFailure(error: String) {
        AppLog.logDebug(HistoryActivity.TAG, "onFailure error=$error")
        // Failure and success each install their own message handler on the activity; both
        // handlers return false.
        activity.messageCallback = ::handleMessageOnFailure
        // The error text is wrapped in a new Exception, and getHistoryData must return non-null
        // here or the !! throws.
        getHistoryData(activity)!!.notifyError(activity, Exception(error))
    }

    private fun handleMessageOnFailure(message: Message): Boolean {
        return false;
    }

    override fun onSuccess(result: String) {
        AppLog.logDebug(HistoryActivity.TAG, "refreshDataAppend onSuccess")
        activity.messageCallback = ::handleMessageOnSuccess

        // Only a JSONObject payload is parsed; any other data skips parsing, but the rest of the
        // success path still runs.
        if (data is JSONObject) {
            getHistoryData(activity)!!.parseResponse(true, data as JSONObject)
        }

        // Update filtered data (take new data into account)
        val searchView = getBinding(activity).historySearchView
        val searchText = searchView.query.toString()
        val adapter = activity.adapter!!
        val maxdays = adapter.maxDayOffset
        val timeStrStart = adapter.appendTimeString
        // A fresh SyncRequest replaces the activity's current one before the day and time values
        // are compared.
        setSyncRequest(activity, activity.SyncRequest())

        if (append) {
            var lastDay = getFilteredLastDay(activity)
            var pending = getPendingQuery(activity)
            // If the stored day and time string already equal the adapter's values, the sync moved
            // neither and the reached-end toast is shown; the new values are stored either way.
            if (lastDay == maxdays && pending == timeStrStart) {
                activity.toast(R.string.toast_reachedendofhistory)
            }
            lastDay = maxdays
            pending = timeStrStart
            setFilteredLastDay(activity, lastDay)
            setPendingQuery(activity, pending)
            getHistoryData(activity)!!.copyDataTo(getFilteredHistory(activity))
        } else {
            var lastDay = getVisitedLastDayOf(activity)
            var pending = getSearchQueryOf(activity)
            if (lastDay == maxdays && pending == timeStrStart) {
                activity.toast(R.string.toast_reachedendofhistory)
            }
            lastDay = maxdays
            pending = timeStrStart
            setVisitedLastDayOf(activity, lastDay)
            setSearchQueryOf(activity, pending)
            getHistoryData(activity)!!.copyDataTo(getVisitedHistory(activity))
        }
        // With no search text, the whole data set is reported as changed; otherwise the filter is
        // rerun with the current query so the new rows are filtered too.
        if (searchText.isEmpty()) {
            getHistoryData(activity)!!.notifyDataChanged(activity, true)
        } else {
            getHistoryFilter(activity)!!.filter(searchText)
        }
        activity.onSyncFinished()
    }


    private fun handleMessageOnSuccess(message: Message): Boolean {
        return false;
    }
}
