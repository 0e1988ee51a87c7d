/*
 * Backs a RecyclerView of filter settings and chooses one of three holders by each item's
 * viewType: 0 for a text header, 11 for a footer, and anything else for a checkable row.
 * Subclasses supply the toggle listener, the footer click listener and, through
 * FilterSettingFilter, the item shown when a search finds nothing. A search runs over the list the
 * filter was built with and hands its results to setItems, which replaces the adapter's list
 * wholesale. Row check state lives in checkedItems, which every row bind reads.
 */
package com.telleria.circlehome.filter.ui

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.ui.StringViewHolder
import com.tornevan.circle.R
import app.filter.ui.OnFilterToggleListener
import java.util.Locale

@Suppress("PropertyName")
abstract class FilterSettingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Whatever is shown right now, which is search results once a filter has published.
     */
    private val items = ArrayList<FilterSetting>()
    /**
     * The selected items from the user
     */
    val checkedItems = SparseBooleanArray()

    abstract val imageLoader: OnFilterToggleListener?

    abstract val itemClickListener: View.OnClickListener

    /**
     * Returns the live list rather than a copy; changes made through it do not call
     * notifyDataSetChanged.
     */
    fun getBackingData(): ArrayList<FilterSetting> = items

    /**
     * Copies the given list into the backing list and refreshes the whole view, so the caller may
     * reuse its own list afterward.
     */
    open fun setItems(items: List<FilterSetting>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Hashes id, name and viewType joined as one string, e.g. id 5, name "Games", type 1 gives
     * "5Games1".hashCode(); distinct settings can still share a hash.
     */
    override fun getItemId(position: Int): Long {
        items[position].let {
            return "${it.id}${it.name}${it.viewType}".hashCode().toLong()
        }
    }

    override fun getItemViewType(position: Int): Int = items[position].viewType

    // view types: 0 is a text header, 11 is the footer, any other type is a list item
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items[position].also { setting ->
            if (holder.itemViewType == 0) {
                (holder as StringViewHolder).setTitle(setting.name)
            } else if (holder.itemViewType == 11) {
                (holder as FilterFooterViewHolder).bind(setting, false)
            } else {
                (holder as CheckableFilterViewHolder).let {
                    // The listener is set before bind so it is in place for whatever bind wires
                    // up.
                    it.setListener(imageLoader)
                    it.bind(setting, checkedItems)
                }
            }
        }
    }

    /**
     * Must map view types exactly as onBindViewHolder casts them, or binding throws
     * ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> {
                val v = inflater.inflate(R.layout.item_text_header, parent, false)
                StringViewHolder(v)
            }
            11 -> {
                val v = inflater.inflate(R.layout.item_filterfooter, parent, false)
                FilterFooterViewHolder(v, itemClickListener)
            }
            else -> {
                val v = inflater.inflate(R.layout.item_list, parent, false)
                CheckableFilterViewHolder(v)
            }
        }
    }

    /**
     * Filters items whose name or parent category name matches the search term
     */
    abstract inner class FilterSettingFilter(val items: List<FilterSetting>?) : Filter() {

        /**
         * Builds the placeholder row shown when nothing matches; it gets the query text.
         */
        abstract fun createNoResultItem(query: String?): FilterSetting
        /**
         * Filter runs this on a worker thread; it reads only the list given to this filter, which
         * shadows the adapter's own items.
         */
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val results = FilterResults().apply {
                values = emptyList<FilterSetting>()
                count = 0
            }
            // With no source list the result is empty, without a no-result row.
            if (items == null)
                return results

            val filteredItems: ArrayList<FilterSetting> = ArrayList(items.size)
            // start by collecting all the apps that directly match the search term
            val parentsToAdd : ArrayList<FilterSetting> = ArrayList()
            items.forEach { item ->
                if (item.viewType != 0) {
                    // A null query becomes the text "null"; an empty query matches every
                    // non-header item because any string contains "".
                    val filteredItemName = charSequence.toString().lowercase(Locale.getDefault())
                    val candidate = item.name.trim().lowercase(Locale.getDefault())
                    if (candidate.contains(filteredItemName)) {
                        filteredItems.add(item)
                    } else {
                        // if the app name didn't match but the parent category name did, include the item after the direct matches
                        val parentName = item.parentCategory?.name
                        val matchesParent = parentName != null && parentName.trim().lowercase(Locale.getDefault()).contains(filteredItemName)
                        if (matchesParent)
                            parentsToAdd.add(item)
                    }
                }
            }
            // Parent-only matches go after direct matches: for "soc", an app "Social Hub" comes
            // before an app "Chat" whose category is "Social".
            filteredItems.addAll(parentsToAdd)

            // Header items (viewType 0) never pass the loop, so headers alone still count as no
            // match.
            if (filteredItems.isEmpty())
                filteredItems.add(createNoResultItem(charSequence.toString()))
            results.apply {
                values = filteredItems
                count = filteredItems.size
            }
            return results
        }

        override fun publishResults(sequence: CharSequence?, results: FilterResults?) {
            // Relies on the results coming from performFiltering, which always stores a
            // List.
            val filteredItems = results?.values as List<FilterSetting>
            // Runs on the main thread and replaces the adapter's list, so the next search still
            // starts from the filter's original list.
            setItems(filteredItems)
        }
    }
}
