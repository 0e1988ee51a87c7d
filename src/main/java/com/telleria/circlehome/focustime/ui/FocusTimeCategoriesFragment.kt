/*
 * Shows Focus Time categories in a list and turns each switch toggle into an allow or block call
 * on the shared FocusTimeViewModel. The list is fed by the view model's categoriesLiveData. Every
 * toggle goes to ItemSwitchListener, which picks an app or category action from the row's view
 * type. After a category is allowed, an explanatory dialog appears unless the user has stored
 * "false" under CATEGORY_ALERT through that dialog's "do not show" button.
 */
package com.telleria.circlehome.focustime.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.binding.FocusTimeAppsFragmentBinding
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.focustime.viewmodels.FocusTimeViewModel
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.ui.BaseBindingFragment
import com.telleria.circlehome.utils.AlertDialogHelper
import com.tornevan.circle.R
import app.filter.ui.FilterListHelper
import listener.FocusTimeItemToggleListener

class FocusTimeCategoriesFragment : BaseBindingFragment<FocusTimeAppsFragmentBinding>() {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FocusTimeAppsFragmentBinding
        get() = FocusTimeAppsFragmentBinding::inflate

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model comes from the activity, so this page shares the instance that
        // FocusTimeFragment fills with initCategoriesList before the pager is built.
        val viewModel = ViewModelProvider(requireActivity()).get(FocusTimeViewModel::class.java)
        val adapter = FocusTimeAppsAdapter(viewModel, this)
        adapter.setHasStableIds(true)
        binding.focusTimeAppsRv.adapter = adapter
        FilterListHelper.addDividerDecoration(binding.focusTimeAppsRv)

        // Observing with viewLifecycleOwner stops list updates once this fragment's view is
        // destroyed, so the adapter is never fed after its RecyclerView is gone.
        viewModel.categoriesLiveData.observe(viewLifecycleOwner) {
            adapter.updateItems(it)
        }
        // The layout's search view and custom-sites input are not used on this page, so both are
        // hidden.
        binding.focusTimeSearchView.visibility = View.GONE
        binding.customSitesET.visibility = View.GONE
    }

    /**
     * The positive button only closes the dialog. The negative button stores "false" under
     * CATEGORY_ALERT, and the check in onToggle then skips this dialog for every later category.
     */
    private fun showCategoryAdded(item: FocusTimeItem) {
        val title = getString(R.string.category_added_title, item.name)
        val msg = getString(R.string.category_added_msg, item.name)
        AlertDialogHelper.showAlertWithListeners(requireActivity(), title, msg,
            R.string.ok, R.string.do_not_show,
            { di, _ -> di.dismiss() }, { di, _ ->
                CircleMediaDatabase.get(requireContext())
                    .storeValue(
                        CATEGORY_ALERT,
                        "false"
                    )
                di.dismiss()
            })
    }

    class FocusTimeAppsAdapter(
        private val model: FocusTimeViewModel,
        private val fragment: FocusTimeCategoriesFragment
    ) :
        FocusTimeAdapter() {
        override fun getCheckListener() = ItemSwitchListener(model, fragment)

        override fun getFilter(): Filter {
            // The filter is built over an empty list and returns no placeholder item.
            return object : FocusTimeAdapter.FocusTimeFilter(emptyList()) {
                override fun getPlaceholderItem(): FocusTimeItem? {
                    return null
                }
            }
        }

        class ItemSwitchListener(
            private val model: FocusTimeViewModel,
            private val fragment: FocusTimeCategoriesFragment
        ) : FocusTimeItemToggleListener {
            override fun onToggle(
                viewHolder: RecyclerView.ViewHolder,
                focusTimeItem: FocusTimeItem,
                isChecked: Boolean
            ) {
                // The item's enabled flag is changed in place before the view model call, so the
                // item passed on already carries the new state.
                focusTimeItem.enabled = isChecked
                // View type 1 rows are treated as apps and type 2 rows as categories. Any other
                // type still gets its enabled flag set but causes no view model call.
                when (viewHolder.itemViewType) {
                    1 -> {
                        if (isChecked) {
                            model.allowApp(focusTimeItem)
                        } else {
                            model.blockApp(focusTimeItem)
                        }
                    }

                    2 -> {
                        if (isChecked) {
                            model.allowCategory(focusTimeItem)
                            // A missing value defaults to "true". Allowing a category therefore
                            // shows the dialog until the user picks "do not show", and only an
                            // exact "true" shows it.
                            val alertPref = CircleMediaDatabase.get(fragment.requireContext())
                                .getValue(CATEGORY_ALERT, "true")
                            if (alertPref == "true") {
                                fragment.showCategoryAdded(focusTimeItem)
                            }
                        } else {
                            model.blockCategory(focusTimeItem)
                        }
                    }

                    else -> {} // Ignore
                }
            }
        }
    }

    companion object {
        /**
         * Key in CircleMediaDatabase for the stored "true"/"false" string that controls the
         * category-added dialog.
         */
        private const val CATEGORY_ALERT = "showFocusCategoryAlert"
    }
}
