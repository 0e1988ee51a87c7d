/*
 * Hosts the Focus Time screen as a tabbed pager. It gets the activity-scoped FocusTimeViewModel
 * and asks it to initialise the category and URL lists before building the pager, so child pages
 * that share the model can use them. It then links the TabLayout to the ViewPager and labels each
 * tab by its position.
 */
package com.telleria.circlehome.focustime.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.binding.FocusTimeFragmentBinding
import com.telleria.circlehome.focustime.viewmodels.FocusTimeViewModel
import com.telleria.circlehome.ui.BaseBindingFragment
import com.telleria.circlehome.utils.AppLog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tornevan.circle.R

/**
 * Main shell fragment for Focus Time.
 */
class FocusTimeFragment : BaseBindingFragment<FocusTimeFragmentBinding>() {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FocusTimeFragmentBinding
        get() = FocusTimeFragmentBinding::inflate

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = ViewModelProvider(requireActivity()).get(FocusTimeViewModel::class.java)
        // Logs the current saved-items value, which is null if nothing has been set on that
        // LiveData yet.
        AppLog.logDebug(TAG, "//DEBUG View Model " + viewModel.savedItemsLiveData.value)
        viewModel.initCategoriesList()
        viewModel.initUrlsList()
        // Using childFragmentManager and the view's lifecycle ties the page fragments to this
        // fragment's view, not to the activity.
        binding.viewPager.adapter = FocusTimePagerAdapter(
                requireContext(), childFragmentManager, viewLifecycleOwner.lifecycle
        )
        // Tabs are created and kept in step with the pager only after attach() is called. The
        // strategy is called for each page position to set its title.
        TabLayoutMediator(
                binding.tabLayout, binding.viewPager,
                TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                    setTabTitle(tab, position)
                }).attach()
    }

    private fun setTabTitle(
            tab: TabLayout.Tab,
            position: Int
    ) {
        // Only positions 0 to 2 get a title, and any other position leaves the tab text unset.
        when (position) {
            0 -> {
                tab.text = getString(R.string.apps_and_website)
            }
            1 -> {
                tab.text = getString(R.string.categories)
            }
            2 -> {
                tab.text = getString(R.string.custom_websites)
            }

        }
    }

    companion object {
        private val TAG = FocusTimeFragment::class.java.canonicalName
    }
}
