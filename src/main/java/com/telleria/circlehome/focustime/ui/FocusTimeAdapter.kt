/*
 * Base RecyclerView adapter for the focus-time list. backingData holds every row, and each item's
 * viewType picks both the layout inflated in onCreateViewHolder and the holder cast in
 * onBindViewHolder, so the two when blocks must use the same numbers. Subclasses supply the toggle
 * listener that is handed to the interactive holders on every bind. The inner FocusTimeFilter
 * searches a fixed list and publishes the result through updateItems, which replaces backingData.
 * CheckableItemViewHolder also edits backingData directly when it expands or collapses.
 */
package com.telleria.circlehome.focustime.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.ui.StringViewHolder
import com.tornevan.circle.R
import listener.FocusTimeItemToggleListener
import java.util.Locale

abstract class FocusTimeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Public and mutable because row holders insert and remove child rows in it directly.
     */
    val backingData = ArrayList<FocusTimeItem>()

    companion object {
        val TAG = FocusTimeAdapter::class.java.canonicalName
    }

    /**
     * A null list keeps the current rows. An empty list clears them. Either way the whole list is
     * redrawn rather than diffed.
     */
    fun updateItems(newItems: List<FocusTimeItem>?) {
        if (newItems != null) {
            backingData.clear()
            backingData.addAll(newItems)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return backingData.size
    }

    override fun getItemId(position: Int): Long {
        val item = backingData[position]
        // The id comes from the hash of categoryId, name and viewType joined into one string. For
        // example, category 7, name "Mail" and type 3 hash "7Mail3". Items that share all three
        // fields get the same id.
        return "${item.categoryId}${item.name}${item.viewType}".hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return backingData[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = backingData[position]
        // itemViewType is the type the holder was created for in onCreateViewHolder, so each cast
        // below matches the holder built there.
        when (holder.itemViewType) {
            0 -> (holder as StringViewHolder).titleView.text = item.name
            1 -> {
                val categoryHolder =
                    holder as FocusTimeCategoryViewHolder
                // The listener is fetched again on every bind, so each holder always carries the
                // subclass's current one.
                categoryHolder.toggleListener = getCheckListener()
                categoryHolder.bind(item)
            }
            2 -> {
                val itemHolder =
                    holder as CheckableItemViewHolder
                itemHolder.setCheckListener(getCheckListener())
                itemHolder.bind(item, this)
            }
            3 -> {
                val itemViewHolder =
                    holder as FocusTimeItemViewHolder
                itemViewHolder.toggleListener = getCheckListener()
                itemViewHolder.bind(item)
            }
            4 -> {
                (holder as DescriptionViewHolder).bind(item)
            }
            5 -> {
                (holder as FooterViewHolder).bind(item)
            }
            else -> {
                val addMoreViewHolder =
                    holder as AddMoreViewHolder
                addMoreViewHolder.setAddListener(getCheckListener())
                addMoreViewHolder.bind(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        // Types 1 to 4 and the fallback all inflate item_list. Each holder's constructor then
        // hides the views that its row does not use.
        return when (viewType) {
            0 -> {
                val titleView = inflater.inflate(R.layout.item_text_header, parent, false)
                StringViewHolder(titleView)
            }
            1 -> {
                val categoryView = inflater.inflate(R.layout.item_list, parent, false)
                FocusTimeCategoryViewHolder(categoryView)
            }
            2 -> {
                val itemView = inflater.inflate(R.layout.item_list, parent, false)
                CheckableItemViewHolder(itemView)
            }
            3 -> {
                val itemView = inflater.inflate(R.layout.item_list, parent, false)
                FocusTimeItemViewHolder(itemView)
            }
            4 -> {
                val descriptionView = inflater.inflate(R.layout.item_list, parent, false)
                DescriptionViewHolder(descriptionView)
            }
            5 -> {
                val footerView = inflater.inflate(R.layout.item_filterfooter, parent, false)
                FooterViewHolder(footerView)
            }
            else -> {
                val addMoreView = inflater.inflate(R.layout.item_list, parent, false)
                AddMoreViewHolder(context, addMoreView)
            }
        }
    }

    /**
     * Called on every bind of category, checkable, item and add-more rows.
     */
    abstract fun getCheckListener(): FocusTimeItemToggleListener

    /**
     * items is the full list searched on each query. A null list always yields an empty result.
     */
    abstract inner class FocusTimeFilter(val items: List<FocusTimeItem>?) : Filter() {
        abstract fun getPlaceholderItem(): FocusTimeItem?

        override fun performFiltering(cs: CharSequence?): FilterResults {
            val results = FilterResults()
            // These empty defaults are what is returned when there is no list to search.
            results.values = emptyList<Any>()
            results.count = 0

            if (items == null) {
                return results
            }

            // Name matches are listed before category matches
            val primaryResults = ArrayList<FocusTimeItem>(items.size)
            val secondaryResults = ArrayList<FocusTimeItem>()

            for (item in items) {
                // Header rows with viewType 0 are never included, so section titles disappear from
                // filtered results.
                if (item.viewType == 0) {
                    continue
                }
                val filter = cs.toString().lowercase(Locale.getDefault())
                val itemName = item.name.trim().lowercase(Locale.getDefault())
                // An empty query is contained in every name, so every non-header item matches.
                if (itemName.contains(filter)) {
                    primaryResults.add(item)
                    continue
                }
                // A null categoryName counts as no match. Example: for the query "game", an item
                // named "Game Center" goes in the first group and "Chess" with category "Games"
                // goes in the second. Results list Game Center, then Chess.
                val matchesCategoryName = item.categoryName?.trim()?.lowercase(Locale.getDefault())?.contains(filter) ?: false
                if (matchesCategoryName) {
                    secondaryResults.add(item)
                }
            }
            primaryResults.addAll(secondaryResults)

            // The placeholder is used only when nothing matched. A subclass returning null leaves
            // the list empty.
            if (primaryResults.isEmpty()) {
                val placeholderItem = getPlaceholderItem()
                if (placeholderItem != null) {
                    primaryResults.add(placeholderItem)
                }
            }

            results.values = primaryResults
            results.count = primaryResults.size
            return results
        }

        override fun publishResults(cs: CharSequence?, filteredItems: FilterResults?) {
            val newItems = filteredItems?.values as List<FocusTimeItem>
            // updateItems replaces backingData and redraws the whole list.
            updateItems(newItems)
        }
    }
}
