/*
 * Adds pull-to-refresh that, on each swipe, clears ComponentRegistry and asks CircleMediator to
 * query everything asynchronously, then passes the outcome to an optional ResultCallback. The
 * refresh routine lives in the companion and reaches the listener only through the layout
 * instance, so the listener is read when a result arrives, not when the swipe starts. Both result
 * paths hop to the main looper, stop the spinner and forward to refreshResultListener. A success
 * also sends a local broadcast so other components can react to the fresh data.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.control.ComponentRegistry
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class CircleSwipeRefreshLayout : SwipeRefreshLayout {

    /**
     * Null means results are only logged; it is read at result time, so it can be set or swapped
     * after construction.
     */
    var refreshResultListener: ResultCallback? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setColorSchemeResources(R.color.secondary)
        setProgressBackgroundColorSchemeResource(R.color.white)
        setOnRefreshListener { refreshData(context, this) }
    }

    /**
     * Delegating to the attrs constructor means the colors and swipe listener are set up before
     * the listener is stored.
     */
    constructor(context: Context, listener: ResultCallback?): this(context, null as AttributeSet?) {
        refreshResultListener = listener
    }

    override fun setRefreshing(refreshing: Boolean) {
        // The refresh state is always applied on the main thread
        Handler(Looper.getMainLooper()).post { super.setRefreshing(refreshing) }
    }

    companion object {
        val TAG: String? = CircleSwipeRefreshLayout::class.java.canonicalName

        private fun refreshData(context: Context,
                                layout: CircleSwipeRefreshLayout) {
            // The reset runs before the query is started, so stale registry state is gone by the
            // time results come in.
            ComponentRegistry.resetAll()
            CircleMediator.queryAllAsync(context,
                object : ResultCallback() {
                    private fun notifySuccess(layout: CircleSwipeRefreshLayout, result: String) {
                        // setRefreshing itself posts again, so the spinner stops one main-loop
                        // pass after the listener's onSuccess has been called.
                        layout.setRefreshing(false)
                        layout.refreshResultListener?.onSuccess(result)
                    }

                    private fun notifyFailure(layout: CircleSwipeRefreshLayout, error: String) {
                        layout.setRefreshing(false)
                        layout.refreshResultListener?.onFailure(error)
                    }

                    override fun onFailure(error: String) {
                        AppLog.logDebug(TAG, "onFailure error=$error")
                        // The callback thread is not assumed to be main, so UI work is posted to
                        // the main looper.
                        Handler(Looper.getMainLooper()).post { notifyFailure(layout, error) }
                    }

                    // The broadcast below is sent right away on the callback thread, so receivers
                    // may see it before the posted notifySuccess runs.
                    override fun onSuccess(result: String) {
                        AppLog.logDebug(TAG, "onSuccess result=$result")
                        Handler(Looper.getMainLooper()).post { notifySuccess(layout, result) }

                        AppLog.logDebug(TAG, "onSuccess notify async update")
                        val intent = Intent()
                        intent.action = "com.telleria.circlehome.ACTION_ASYNCUPDATE_READY"
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                },
                true)
        }
    }
}
