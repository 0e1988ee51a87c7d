/*
 * Pager adapter with three fixed pages, each a swipe-refresh container around a RecyclerView whose
 * adapter a subclass supplies per position. A page starts with its refresh spinner showing and
 * pull-to-refresh disabled; binding installs a layout manager that clears the spinner 420 ms after
 * each completed layout that has items.
 */
package com.telleria.circlehome.filter.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.ui.CircleSwipeRefreshLayout
import com.tornevan.circle.R
import app.filter.ui.FilterListHelper

abstract class FilterViewPagerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Delay in milliseconds between a layout with items and stopping the spinner.
     */
    val refreshDelay = 420L

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rvToInit = holder.itemView.findViewById<RecyclerView>(R.id.filterRV_appsAndCats)

        // custom LayoutManager that stops the page's "refreshing" animation
        // shortly after a layout with items has completed
        val linearLayoutManager: LinearLayoutManager = object : LinearLayoutManager(holder.itemView.context) {
            // Each completed layout with at least one item posts another stop, and a null state
            // counts as zero items; a page whose list stays empty keeps spinning.
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                val itemCount = state?.itemCount
                if (itemCount ?: 0 > 0) {
                    with(rvToInit, {
                        postDelayed({
                            stopRefreshing(holder)
                        }, refreshDelay)
                    })
                }
            }

            // The cast holds because onCreateViewHolder only creates PageViewHolder.
            private fun stopRefreshing(holder: RecyclerView.ViewHolder) {
                (holder as PageViewHolder).refreshLayout.isRefreshing = false
            }
        }
        // A new layout manager is created on every bind, capturing this holder for the delayed
        // stop.
        rvToInit.layoutManager = linearLayoutManager
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = this.createPageAdapter(position)
        FilterListHelper.setupRecyclerView(rvToInit, adapter)
    }

    abstract fun createPageAdapter(position: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val filterPageView = layoutInflater.inflate(R.layout.item_filterpage, parent, false)
        return PageViewHolder(filterPageView)
    }

    override fun getItemCount() = 3

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val refreshLayout : CircleSwipeRefreshLayout

        /**
         * Starts spinning so the page shows progress until its list first lays out items;
         * disabling the layout blocks the pull gesture.
         */
        init {
            refreshLayout = itemView.findViewById(R.id.fragFilterRoot)
            refreshLayout.isEnabled = false
            refreshLayout.setOnRefreshListener(null)
            refreshLayout.isRefreshing = true
        }
    }
}
