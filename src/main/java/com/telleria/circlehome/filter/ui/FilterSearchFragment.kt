/*
 * Search screen for filter settings, where a SearchView drives text filtering over a RecyclerView
 * of FilterSetting rows. onActivityCreated injects the repositories and wires LiveData from an
 * activity-scoped FilterSearchViewModel into the adapter's list and the search view's visibility.
 * It then asks that view model to build its list from the shared FilterSettingsViewModel's app and
 * site toggles plus a header and an empty footer. Typing goes through SearchQueryListener to the
 * adapter's FilterSettingFilter, which is rebuilt only when settingsData emits a new list
 * instance; a query with no match records the searched name and yields a "none" footer row.
 */
package com.telleria.circlehome.filter.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.binding.FilterSearchBinding
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.filter.viewmodels.FilterSearchViewModel
import com.telleria.circlehome.filter.viewmodels.FilterSearchViewModelFactory
import com.telleria.circlehome.filter.viewmodels.FilterSettingsViewModel
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.ui.BaseBindingFragment
import com.telleria.circlehome.ui.CircleHomeApplication
import com.tornevan.circle.R
import app.filter.ui.FilterListHelper
import app.filter.ui.OnFilterToggleListener
import javax.inject.Inject

class FilterSearchFragment : BaseBindingFragment<FilterSearchBinding>() {

    companion object {
        fun createFragment() = FilterSearchFragment()

        /**
         * Lets the nested adapter read the fragment's private view model.
         */
        private fun viewModelOf(fragment: FilterSearchFragment): FilterSearchViewModel {
            return fragment.mFilterSearchViewModel
        }

        private fun updateAdapterList(
            adapter: FilterSearchAdapter,
            list: List<FilterSetting>
        ) {
            adapter.setItems(list)
        }

        /**
         * INVISIBLE rather than GONE keeps the search view's space in the layout.
         */
        private fun applyEmptyState(fragment: FilterSearchFragment, isEmptyState: Boolean) {
            if (isEmptyState) {
                fragment.mFilterSearchView.visibility = View.INVISIBLE
            } else {
                fragment.mFilterSearchView.visibility = View.VISIBLE
            }
        }
    }

    @Inject
    lateinit var mProfileRepo: ProfileRepository

    @Inject
    lateinit var mFilterRepo: FilterRepository

    private lateinit var mFilterSearchView: SearchView
    private lateinit var mFilterSearchRv: RecyclerView

    /**
     * The factory reads the injected repositories, so this delegate must not be first touched
     * before inject(this) in onActivityCreated; being activity-scoped, the instance and its data
     * outlive this fragment.
     */
    private val mFilterSearchViewModel: FilterSearchViewModel by activityViewModels {
        val app = requireActivity()
        FilterSearchViewModelFactory(app, mFilterRepo, mProfileRepo)
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FilterSearchBinding
        get() = FilterSearchBinding::inflate

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // inject the repositories into this fragment
        val app = requireActivity().application as CircleHomeApplication
        // Injection comes first because mFilterSearchViewModel's lazy factory dereferences the
        // lateinit repositories.
        app.appComponent.inject(this)
        val activity = requireActivity()
        // Shares the activity scope, so this screen reads and changes the same settings state as
        // other fragments of the activity.
        val settingsViewModel =
            ViewModelProvider(activity).get(FilterSettingsViewModel::class.java)

        mFilterSearchRv = binding.filterSearchRv
        mFilterSearchView = binding.filterSearchView

        val adapter = FilterSearchAdapter(this, settingsViewModel)
        FilterListHelper.setupRecyclerView(mFilterSearchRv, adapter)
        // Observed with viewLifecycleOwner so updates stop when the view is destroyed; each
        // emission replaces the adapter's whole list.
        mFilterSearchViewModel.settingsData.observe(viewLifecycleOwner, { list ->
            updateAdapterList(adapter, list)
        })
        mFilterSearchViewModel.emptyStateFlag.observe(viewLifecycleOwner, { isEmptyState ->
            applyEmptyState(this, isEmptyState)
        })
        mFilterSearchView.setOnQueryTextListener(SearchQueryListener(adapter))
        // Seeds the search view model with the current app and site toggles, the empty-state
        // footer (type 11) and the header row (type 0).
        val appsAndSites: Map<String, String> =
            settingsViewModel.getAppsAndSitesToggles()

        val footer: FilterSetting = createEmptyFooter()
        val appsAndSitesFullHeader = createHeader()

        mFilterSearchViewModel.initRemainingHiddenApps(appsAndSites, footer, appsAndSitesFullHeader)
    }

    /**
     * Footer of viewType 11 used for the initial list; it differs from createNoneFooter only in
     * its title string.
     */
    private fun createEmptyFooter(): FilterSetting {
        val footerEmpty = FilterSetting()
        footerEmpty.name = getString(R.string.filter_search_footer_title_empty)
        footerEmpty.description = getString(R.string.filter_search_footer_msg)
        footerEmpty.viewType = 11
        return footerEmpty
    }

    private fun createHeader(): FilterSetting {
        val appsAndSitesFullHeader = FilterSetting()
        appsAndSitesFullHeader.name = getString(R.string.filter_search_header)
        appsAndSitesFullHeader.description = appsAndSitesFullHeader.name
        appsAndSitesFullHeader.viewType = 0
        return appsAndSitesFullHeader
    }

    /**
     * Called by the adapter's filter each time a query matches nothing, so each such result gets a
     * fresh instance.
     */
    fun createNoneFooter(): FilterSetting {
        val footerNone = FilterSetting()
        footerNone.name = getString(R.string.filter_search_footer_title_none)
        footerNone.description = getString(R.string.filter_search_footer_msg)
        footerNone.viewType = 11
        return footerNone
    }

    /**
     * Search-results adapter: row clicks go to an empty handler, and expand toggles go through
     * ExpandToggleListener.
     */
    class FilterSearchAdapter(
        private val fragment: FilterSearchFragment,
        private val model: FilterSettingsViewModel
    ) : FilterSettingAdapter() {

        override val itemClickListener: View.OnClickListener
            get() = View.OnClickListener { v: View -> handleClick(v) }

        // clicks on search results do nothing
        private fun handleClick(v: View) {
        }

        /**
         * Cached filter and the settings list it was built from, compared by identity in
         * getFilter.
         */
        private var mFilter: Filter? = null
        private var mFilterSettings: List<FilterSetting>? = null

        override fun getFilter(): Filter {
            // Reads settingsData at the moment getFilter is called, and builds a new filter only
            // when that snapshot has changed. The value is null before the first emission.
            val settings: List<FilterSetting>? = FilterSearchFragment.viewModelOf(fragment)
                .settingsData.value
            val cached = mFilter
            // Example: settingsData emits list A, so the first call builds a filter over A and
            // later calls return it; once B is emitted, the next call builds a new filter over B.
            // Before any emission both lists are null, but mFilter is null too, so a filter is
            // still built.
            if (cached != null && settings === mFilterSettings) {
                return cached
            }
            mFilterSettings = settings
            return object : FilterSettingFilter(settings) {
                /**
                 * Stores the unmatched query name in the settings view model before returning the
                 * "none" footer.
                 */
                override fun createNoResultItem(name: String?): FilterSetting {
                    model.setSelectedName(name)
                    return fragment.createNoneFooter()
                }
            }.also { mFilter = it }
        }

        /**
         * A new listener is created on each access.
         */
        override val imageLoader: OnFilterToggleListener
            get() = ExpandToggleListener(model, this)

        class ExpandToggleListener(
            private val model: FilterSettingsViewModel,
            private val adapter: FilterSearchAdapter
        ) : OnFilterToggleListener {
            override fun onSettingToggled(
                viewHolder: RecyclerView.ViewHolder,
                filterSetting: FilterSetting,
                expanded: Boolean
            ) {

                // Both view model updates run before the redraw so the rebind sees the new state.
                model.toggleHiddenApps(filterSetting, expanded)
                model.updateRecentlySearched(filterSetting, expanded)
                adapter.apply {
                    notifyItemChanged(viewHolder.adapterPosition)
                }
            }

        }
    }

    class SearchQueryListener(
        private val adapter: FilterSearchAdapter
    ) : SearchView.OnQueryTextListener {

        /**
         * Each access calls adapter.filter again, producing a filter over the latest
         * settingsData.
         */
        val settingFilter: FilterSettingAdapter.FilterSettingFilter
            get() = adapter.filter as FilterSettingAdapter.FilterSettingFilter

        /**
         * Returning false lets the SearchView also run its default submit handling.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            adapter.filter.filter(query)
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            // Clearing the query restores the filter's item list, or an empty list when it is
            // null, without running the filter.
            if (newText.isEmpty()) {
                val settings = settingFilter.items ?: listOf()
                adapter.setItems(settings)
            } else {
                settingFilter.filter(newText)
            }
            return false
        }
    }
}
