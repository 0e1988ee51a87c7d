/*
 * Abstract base for items that can hold a RecyclerView adapter, which subclasses read through the
 * protected field, and that must react when an item string is selected.
 */
package com.telleria.circlehome.ui

import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerAdapterItem protected constructor() {
    @JvmField
    protected var adapter: RecyclerView.Adapter<*>? = null
    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        this.adapter = adapter
    }

    abstract fun onItemSelected(item: String?)
}
