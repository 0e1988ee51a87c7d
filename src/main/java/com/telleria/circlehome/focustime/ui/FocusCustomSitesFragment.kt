package com.telleria.circlehome.focustime.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Filter
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.binding.FocusTimeAppsFragmentBinding
import app.filter.ui.FilterListHelper
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.focustime.viewmodels.FocusTimeViewModel
import com.telleria.circlehome.ui.BaseBindingFragment
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.utils.SimpleTextWatcher
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import listener.FocusTimeItemToggleListener
import java.util.Locale

class FocusCustomSitesFragment : BaseBindingFragment<FocusTimeAppsFragmentBinding>() {

    override val bindingInflater: (
        LayoutInflater, ViewGroup?, Boolean
    ) -> FocusTimeAppsFragmentBinding
        get() = FocusTimeAppsFragmentBinding::inflate

    /**
     * Wires up the views once the host activity exists; the view model is shared with the
     * activity, so it outlives this fragment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Get a reference to the shared view model
        val sharedViewModel = activityViewModels<FocusTimeViewModel>()
        // Reading the Lazy here resolves the activity-scoped view model, so it is fetched or
        // created at this point rather than at the first toggle.
        AppLog.logDebug(TAG, "//DEBUG View model in custom sites: " + getViewModel(sharedViewModel).focusTimeLiveData.value)

        //Hide filter search view and show edit text view
        AppLog.logDebug(TAG, "//DEBUG Hide search view and show edit text")
        binding.focusTimeSearchView.setVisibility(View.GONE)
        binding.customSitesET.setText("")
        // The watcher only logs the trimmed text; nothing is stored until the keyboard action
        // listener below runs.
        binding.customSitesET.addTextChangedListener(object : SimpleTextWatcher(){
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                super.onTextChanged(s, start, before, count)

                //read site
                val site = binding.customSitesET.text.toString().trim()
                AppLog.logDebug(TAG, "onTextChanged website = " + site)

            }
        })
        // Returns true only when a site was added; every other path returns false, which leaves
        // the editor's default handling of the action in place.
        binding.customSitesET.setOnEditorActionListener { v, actionId, event ->
            //check for actionIds done/go/next/search/send
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND
                ) {

                //read site
                var site = binding.customSitesET.text.toString().lowercase(Locale.getDefault())
                    .trim().replace("www.", "")
                if (Validation.isValidWebsite(site)) {
                    AppLog.logDebug(TAG, "//DEBUG adding a custom site")
                    //Don't allow duplicates
                    if (isSiteAdded(site)) {
                        // The field keeps its text on a duplicate, so the user can edit it instead
                        // of retyping.
                        val toast = Toast.makeText(
                            requireActivity().applicationContext,
                            R.string.customfilterexisting_msg, Toast.LENGTH_LONG
                        )
                        toast.show()
                        return@setOnEditorActionListener false
                    }

                    //Create new focus time item and save it to view model
                    val item = FocusTimeItem(-1, site, "", true, 3)
                    // The list on screen is not touched directly; the new row appears when
                    // urlsLiveData emits and the observer below calls updateItems.
                    getViewModel(sharedViewModel).addCustomSite(item)

                    //Empty out edit text
                    binding.customSitesET.setText(getString(R.string.empty))

                    //Hide keyboard
                    UiHelper.hideKeyboard(requireActivity().applicationContext, v)
                    binding.customSitesET.requestLayout()
                    return@setOnEditorActionListener true
                } else {
                    //warn if url is not in right form
                    val toast = Toast.makeText(
                        requireActivity().applicationContext,
                        R.string.filter_custom_warning_txt, Toast.LENGTH_LONG
                    )
                    // As with a duplicate, the invalid text stays in the field.
                    toast.show()
                    return@setOnEditorActionListener false
                }
            }

            // Reached for any action id outside the five listed above.
            false
        }

        // Set up the list adapter
        val adapter = FocusCustomSitesAdapter(sharedViewModel)
        adapter.setHasStableIds(true)
        binding.focusTimeAppsRv.adapter = adapter
        FilterListHelper.addDividerDecoration(binding.focusTimeAppsRv)

        //Submit list whenever it changes
        getViewModel(sharedViewModel).urlsLiveData.observe(
            viewLifecycleOwner) { items: List<FocusTimeItem> ->
            submitList(adapter, items)
        }

    }

    /**
     * Uses ViewModelProvider keyed on the same activity as activityViewModels, so both see the
     * same model instance. If urlsLiveData has no value yet, it reports that the site is not
     * added. Because names are compared ignoring case, "example.com" matches a stored
     * "Example.com".
     */
    fun isSiteAdded(site: String): Boolean {
        val model = ViewModelProvider(
            requireActivity()
        ).get(FocusTimeViewModel::class.java)

        val items = model.urlsLiveData.value ?: return false

        val isAdded = items.any {
            site.equals(it.name, ignoreCase = true)
        }
        return isAdded
    }

    private class FocusCustomSitesAdapter(private val viewModel: Lazy<FocusTimeViewModel>) :
        FocusTimeAdapter() {

        /**
         * The filter is built over an empty list and has no placeholder row, so this tab has
         * nothing to search.
         */
        override fun getFilter(): Filter {
            return object : FocusTimeFilter(emptyList<FocusTimeItem>()) {
                override fun getPlaceholderItem(): FocusTimeItem? {
                    return null
                }
            }
        }

        /**
         * A new listener is created on each call; it holds only the Lazy, not a resolved model.
         */
        override fun getCheckListener(): FocusTimeItemToggleListener {
            return SiteCheckListener(viewModel)
        }

        /**
         * Hands the toggle to toggleCustomSite; unlike the apps tab, this listener does not notify the
         * adapter.
         */
        private class SiteCheckListener(private val viewModel: Lazy<FocusTimeViewModel>) : FocusTimeItemToggleListener {
            override fun onToggle(
                viewHolder: RecyclerView.ViewHolder, focusTimeItem: FocusTimeItem, isChecked: Boolean
            ) {
                AppLog.logDebug(FocusTimeAdapter.TAG, "//DEBUG Custom site item checked")
                val sharedViewModel = getViewModel(viewModel)
                // The item's enabled flag is not set here; only toggleCustomSite receives the new
                // state.
                sharedViewModel.toggleCustomSite(focusTimeItem, isChecked)
            }
        }
    }

    companion object {
        private val TAG = FocusCustomSitesFragment::class.java.canonicalName

        private fun submitList(adapter: FocusCustomSitesAdapter, items: List<FocusTimeItem>) {
            adapter.updateItems(items)
        }

        /**
         * Calling value on the Lazy fetches the model on first use and returns the same instance
         * after that.
         */
        private fun getViewModel(model: Lazy<FocusTimeViewModel>) = model.value
    }
}
