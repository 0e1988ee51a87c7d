/*
 * Captures the adapter, site info, child view holder, item list and position at construction. On a
 * long click it passes all of them, plus the clicked view, to HistoryAdapter.onChildLongClick and
 * returns that result as whether the long click was consumed.
 */
package com.telleria.circlehome.history.ui;

import android.view.View;

import app.report.LogSiteInfo;

import java.util.List;

// Long-click listener that forwards to the adapter's child long-click handling.
public final class HistoryLongClickListener implements View.OnLongClickListener {
    public final HistoryAdapter owner;
    public final LogSiteInfo hwInfo;
    public final HistoryAdapter.ChildViewHolder listener;
    public final List items;
    public final int position;

    public HistoryLongClickListener(HistoryAdapter owner, LogSiteInfo hwInfo, HistoryAdapter.ChildViewHolder listener, List items, int position) {
        this.owner = owner;
        this.hwInfo = hwInfo;
        this.listener = listener;
        this.items = items;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        return owner.onChildLongClick(hwInfo, listener, items, position, v);
    }
}
