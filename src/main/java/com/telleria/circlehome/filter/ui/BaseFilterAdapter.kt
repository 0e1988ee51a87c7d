/*
 * Base RecyclerView adapter for filter-setting lists: subclasses supply the backing
 * ArrayList<FilterSetting> and four listener getters, and this class maps each item's viewType to
 * a holder class, then creates and binds holders. Expansion is kept in expandedStates keyed by
 * FilterSetting.id, so setItemExpanded writes it and the next onBindViewHolder reads it back. The
 * RecyclerView captured on attach lets setItemExpanded reach a live holder to rotate its chevron
 * before asking for a rebind. Item ids come from item content, so an id follows its item rather
 * than its position.
 */
package com.telleria.circlehome.filter.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R
import app.filter.ui.FilterListHelper
import app.filter.ui.OnFilterActionListener
import logging.Logger

abstract class  BaseFilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Falls back to an empty tag when canonicalName is null, as it is for anonymous or local
         * classes.
         */
        private val logTag = BaseFilterAdapter::class.java.canonicalName ?: ""
    }

    /**
     * Set only in onAttachedToRecyclerView; until then it is null, so setItemExpanded finds no
     * holder and does nothing.
     */
    var recyclerView: RecyclerView? = null
        private set
    /**
     * Expansion flags keyed by FilterSetting.id rather than by position, so they stay with their
     * settings when the list is reordered; a missing key binds as collapsed.
     */
    val expandedStates: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Position whose category row plays its highlight animation on its next bind; -1 means none.
     */
    var expandedPosition = -1

    fun clearExpandedStates() {
        this.expandedStates.clear()
    }

    abstract fun getCategoryCallbacks() : OnFilterActionListener?
    abstract fun getToggleCallbacks(): OnFilterActionListener?
    abstract fun getAppCallbacks() : OnFilterActionListener?
    abstract fun getSettingCallbacks() : OnFilterActionListener?
    abstract fun getBackingData(): ArrayList<FilterSetting>

    /**
     * Hashes id, name and viewType joined into one string, e.g. id 7, name "Games", viewType 2
     * gives the hash of "7Games2"; setItemExpanded recomputes this id to look up the holder.
     */
    override fun getItemId(position: Int): Long {
        with(getBackingData()[position]) {
            return "$id$name$viewType".hashCode().toLong()
        }
    }

    override fun getItemCount(): Int {
        return getBackingData().size
    }

    override fun getItemViewType(position: Int): Int {
        return getBackingData()[position].viewType
    }

    fun setItemExpanded(filterSetting: FilterSetting, expanded: Boolean) {
        // A negative result means the setting is not in the current list, so nothing changes.
        val position: Int = FilterListHelper.getPositionByName2(getBackingData(), filterSetting)
        if (position < 0) {
            return
        }
        val id = getItemId(position)
        // Null when the adapter is not attached or the row has no holder currently laid out.
        val holder = this.recyclerView?.findViewHolderForItemId(id)
        Logger.log(logTag,
                "notifyItemExpanded filterSetting $filterSetting expanded $expanded position $position holder $holder")
        // Only state and button rows carry a chevron; for any other holder, or none, the method
        // returns before recording the state.
        var icon: ImageView?
        if (holder is FilterSettingStateViewHolder) {
            icon = holder.icon
        } else if (holder is FilterSettingButtonViewHolder) {
            icon = holder.icon
        } else {
            icon = null
        }
        if (null == icon) {
            return
        }
        UiHelper.rotateChevron(icon, expanded)
        // Recorded after the rotation and before notifyItemChanged so the rebind passes the new
        // flag to the holder.
        expandedStates[filterSetting.id] = expanded
        notifyItemChanged(position)
    }

    fun refreshItem(filterSetting: FilterSetting) {
        val position: Int = FilterListHelper.getPositionByName2(getBackingData(), filterSetting)
        if (position < 0) {
            return
        }
        notifyItemChanged(position)
    }

    /**
     * Replaces the contents of the subclass's backing list in place, then redraws every row.
     */
    open fun setItems(items: List<FilterSetting>) {
        getBackingData().clear()
        getBackingData().addAll(items)
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val setting = getBackingData()[position]
        // Only state (2) and button (8) rows use this flag.
        val expanded: Boolean = expandedStates[setting.id] ?: false
        // Types 10 and 11 bind with a fixed false; types not listed here, such as 0, get no
        // binding.
        when (holder.itemViewType) {
            1 -> {
                holder as FilterSettingViewHolder
                holder.listener = getCategoryCallbacks()
                holder.bind(getBackingData()[position])
                // highlight the item at expandedPosition once, then reset it
                if (position == expandedPosition) {
                    holder.animateHighlight()
                    expandedPosition = -1
                }
            }
            2 -> {
                holder as FilterSettingStateViewHolder
                holder.setListener(getAppCallbacks())
                holder.bind(getBackingData()[position], expanded)
            }
            4 -> {
                holder as FilterDescriptionViewHolder
                holder.bind(getBackingData()[position])
            }
            8 -> {
                holder as FilterSettingButtonViewHolder
                holder.setListener(getToggleCallbacks())
                holder.bind(getBackingData()[position],
                    expanded)
            }
            9 -> {
                holder as FilterSettingWebsiteViewHolder
                holder.setListener(getSettingCallbacks())
                holder.bind(getBackingData()[position])
            }
            10 -> {
                holder as CustomFooterViewHolder
                holder.bind(
                    getBackingData()[position],
                    false
                )
            }
            11 -> {
                holder as FilterFooterViewHolder
                holder.bind(
                    getBackingData()[position],
                    false
                )
            }
        }
    }

    /**
     * Types 1, 2, 4, 8 and 9 share the item_list layout; 10 uses the footer layout with
     * CustomFooterViewHolder, and every other type, including 11, becomes a
     * FilterFooterViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            4 -> {
                val itemView = inflater.inflate(R.layout.item_list, parent, false)
                FilterDescriptionViewHolder(itemView)
            }
            2 -> {
                val itemView = inflater.inflate(R.layout.item_list, parent, false)
                FilterSettingStateViewHolder(itemView)
            }
            8 -> {
                val itemView = inflater.inflate(R.layout.item_list, parent, false)
                FilterSettingButtonViewHolder(itemView)
            }
            1 -> {
                val itemView = inflater.inflate(R.layout.item_list, parent, false)
                FilterSettingViewHolder(itemView)
            }
            9 -> {
                val itemView = inflater.inflate(R.layout.item_list, parent, false)
                FilterSettingWebsiteViewHolder(itemView)
            }
            10 -> {
                val itemView = inflater.inflate(R.layout.item_filterfooter, parent, false)
                CustomFooterViewHolder(itemView)
            }
            else -> {
                val itemView = inflater.inflate(R.layout.item_filterfooter, parent, false)
                FilterFooterViewHolder(itemView)
            }
        }
    }
}
