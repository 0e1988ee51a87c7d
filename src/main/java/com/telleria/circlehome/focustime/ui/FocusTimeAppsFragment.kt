/*
 * Lists the FocusTimeItems held in appsLiveData, each with a toggle that allows or blocks it, plus
 * a search view that narrows the list. The activity-scoped FocusTimeViewModel supplies the items,
 * and every emission is pushed into the adapter with updateItems. Queries go through
 * AppQueryListener to the adapter's FocusTimeFilter. That filter is rebuilt only when appsLiveData
 * holds a different list object, and an empty query restores the filter's full list. A toggle sets
 * the item's enabled flag, calls allowApp or blockApp, then redraws that row; the custom sites
 * text field is hidden.
 */
package com.telleria.circlehome.focustime.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.binding.FocusTimeAppsFragmentBinding
import app.filter.ui.FilterListHelper
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.focustime.viewmodels.FocusTimeViewModel
import com.telleria.circlehome.ui.BaseBindingFragment
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import listener.FocusTimeItemToggleListener
import java.util.Collections

class FocusTimeAppsFragment : BaseBindingFragment<FocusTimeAppsFragmentBinding>() {

    override val bindingInflater: (
            LayoutInflater, ViewGroup?, Boolean
    ) -> FocusTimeAppsFragmentBinding
        get() = FocusTimeAppsFragmentBinding::inflate

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val viewModel = ViewModelProvider(requireActivity()).get(
            FocusTimeViewModel::class.java
        )
        // savedItemsLiveData is read here only for the log line.
        AppLog.logDebug(TAG, "//DEBUG " + viewModel.savedItemsLiveData.value)

        // The adapter holds the fragment so the filter's placeholder row can be built from string
        // resources, which needs the fragment to be attached.
        val adapter = FocusTimeAppsAdapter(viewModel, this)
        adapter.setHasStableIds(true)
        binding.focusTimeAppsRv.adapter = adapter
        FilterListHelper.addDividerDecoration(binding.focusTimeAppsRv)

        //Submit list whenever it changes
        viewModel.appsLiveData.observe(viewLifecycleOwner) { items ->
            submitList(adapter, items)
        }

        //Update adapter items when user enters new query in filter
        binding.focusTimeSearchView.setOnQueryTextListener(AppQueryListener(adapter))
        //Hide the custom sites edit text
        binding.customSitesET.visibility=View.GONE
    }

    private class FocusTimeAppsAdapter(
        private val model: FocusTimeViewModel,
        private val fragment: FocusTimeAppsFragment
    ) : FocusTimeAdapter() {

        /**
         * mFilterItems is the list instance mFilter was built over; getFilter compares the two
         * with ===.
         */
        private var mFilter: Filter? = null
        private var mFilterItems: List<FocusTimeItem>? = null

        /**
         * A new filter is built only when the apps list has changed, so a new query cancels the
         * pending one.
         */
        override fun getFilter(): Filter {
            val items = model.appsLiveData.value
            val cached = mFilter
            // The check is by reference, so a new list with equal contents still causes a new
            // filter to be built.
            if (cached != null && items === mFilterItems) {
                return cached
            }
            mFilterItems = items
            return object : FocusTimeFilter(items) {
                override fun getPlaceholderItem(): FocusTimeItem? {
                    // Built on each request, so the placeholder text follows the fragment's
                    // current resources.
                    return getFocusTimeItem(fragment)
                }
            }.also { mFilter = it }
        }

        override fun getCheckListener(): FocusTimeItemToggleListener {
            // A new listener is created per call, holding the model and this adapter.
            return AppCheckListener(model, this@FocusTimeAppsAdapter)
        }

        private class AppCheckListener(private val model: FocusTimeViewModel, private val adapter: FocusTimeAppsAdapter) : FocusTimeItemToggleListener {
            override fun onToggle(
                viewHolder: RecyclerView.ViewHolder, focusTimeItem: FocusTimeItem, isChecked: Boolean
            ) {
                AppLog.logDebug(
                    FocusTimeAdapter.TAG,
                    "//DEBUG App checked in Apps tab"
                )
                // The item is changed in place before allowApp or blockApp receives it, and
                // notifyItemChanged then redraws the row from that same object.
                focusTimeItem.enabled = isChecked
                if (isChecked) {
                    model.allowApp(focusTimeItem)
                } else {
                    model.blockApp(focusTimeItem)
                }
                AppLog.logDebug(FocusTimeAdapter.TAG, "//DEBUG App checked: " + model.focusTimeLiveData.value)
                // adapterPosition is the holder's current position, so the redraw targets this row
                // even if rows have shifted since it was bound.
                adapter.notifyItemChanged(viewHolder.adapterPosition)
            }
        }
    }

    private class AppQueryListener(private val appsAdapter: FocusTimeAppsAdapter) : SearchView.OnQueryTextListener {
        /**
         * The filter is fetched on each use, so searches run over the apps list as it stands
         * at that time.
         */
        private val adapter: FocusTimeAdapter.FocusTimeFilter
            get() = appsAdapter.filter as FocusTimeAdapter.FocusTimeFilter

        /**
         * For an empty query, the full list is taken from the filter's items, or an empty list if
         * it has none; any other text is run through the filter.
         */
        override fun onQueryTextChange(newText: String): Boolean {
            if (newText.isEmpty()) {
                appsAdapter.updateItems(
                    adapter.items ?: Collections.emptyList())
            } else {
                adapter.filter(newText)
            }
            // Returning false leaves SearchView's default handling in place.
            return false
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            adapter.filter(query)
            return false
        }
    }

    /**
     * Uses getString, so it works only while the fragment is attached.
     */
    private fun buildNoneItem(): FocusTimeItem {
        val name = getString(R.string.filter_search_footer_title_none)
        val description = getString(R.string.focustime_search_none_msg)
        return FocusTimeItem(-1, name, description, false, 5)
    }

    companion object {
        private val TAG: String? = FocusTimeAppsFragment::class.java.canonicalName

        private fun submitList(adapter: FocusTimeAppsAdapter, items: List<FocusTimeItem>) {
            adapter.updateItems(items)
        }

        private fun getFocusTimeItem(fragment: FocusTimeAppsFragment): FocusTimeItem {
            return fragment.buildNoneItem()
        }
    }
}
