/*
 * A bottom-sheet picker that lists focus times and adds the chosen one through a view model. On
 * creation it shows the host activity's loading header, injects the repositories, mirrors the view
 * model's focus-time list into the adapter and starts a data refresh. Choosing an item closes the
 * sheet, which hides the header and pops the back stack. The selection is then saved in the
 * activity's scope. Injection must run before the view model is first read, because its factory
 * reads the injected repositories.
 */
package com.telleria.circlehome.focustime.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.focustime.viewmodels.FocusTimeSummaryViewModel
import com.telleria.circlehome.focustime.viewmodels.FocusTimeSummaryViewModelFactory
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.ui.DomainOptionsActivity
import com.telleria.circlehome.ui.ItemPickerBottomSheet
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * profileId and index are used only when an item is selected, passed to the view model with the
 * listener that receives the result.
 */
class FocusTimePickerFragment(
    val profileId: String?,
    val index: Int,
    val focusTimeUpdatedListener: FocusTimeRepository.FocusTimeUpdatedListener
) : ItemPickerBottomSheet() {

    /**
     * Set by the inject call in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mProfileRepo: ProfileRepository

    @Inject
    lateinit var mFocusTimeRepo: FocusTimeRepository

    companion object {
        private val TAG = FocusTimePickerFragment::class.java.canonicalName
    }

    /**
     * Lazy: the factory runs on first access, which is the observe call after injection, so both
     * repositories are set by then.
     */
    private val mFocusTimeSummaryViewModel: FocusTimeSummaryViewModel by viewModels {
        FocusTimeSummaryViewModelFactory(
            savedStateRegistryOwner = this,
            mFocusTimeRepo = mFocusTimeRepo,
            mProfileRepo = mProfileRepo
        )
    }

    /**
     * The cast throws ClassCastException unless the host is a DomainOptionsActivity.
     */
    private fun setActivityHeaderVisible(setVisible: Boolean) {
        (requireActivity() as DomainOptionsActivity).setLoading2(setVisible)
    }

    private fun closePicker() {
        // Undoes the header shown in onCreateView before the sheet leaves.
        setActivityHeaderVisible(false)
        requireActivity().supportFragmentManager.popBackStackImmediate()
    }

    /**
     * Any click on an item closes the picker; the selected value reaches the view model through
     * the adapter's listener instead.
     */
    override fun getItemClickListener(): View.OnClickListener {
        return View.OnClickListener { closePicker() }
    }

    override fun getTitleResId(): Int {
        return R.string.focustime
    }

    override fun getAdapter(): OffTimeAdapter {
        val offTimeAdapter = OffTimeAdapter(
            (requireActivity() as LoadingBaseActivity),
            rvItemPicker,
            CircleProfile.getEditableInstance(requireContext()),
            requireContext()
        )
        offTimeAdapter.setSwitchesVisible(false)
        offTimeAdapter.setListener(object : OffTimeAdapter.FocusTimeSelectedListener {
            override fun onFocusTimeSelected(focusTime: OffTimeInfo) {
                // Closing the picker comes first; the update then reports its result through
                // focusTimeUpdatedListener, not through this sheet. Closing destroys this sheet,
                // so the update runs in the activity's scope, which outlives it.
                val host = requireActivity()
                closePicker()

                // The main dispatcher keeps the view model call and the listener callback on the
                // UI thread.
                host.lifecycleScope.launch(context = Dispatchers.Main) {
                    mFocusTimeSummaryViewModel.addFilteredItemToFocusTime(
                        filteredItem = focusTime,
                        appId = index,
                        urlDomain = profileId,
                        focusTimeUpdatedListener = focusTimeUpdatedListener
                    )
                }
            }
        })
        return offTimeAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base sheet builds the view, including rvItemPicker, before this sheet adds its own
        // setup.
        val created = super.onCreateView(inflater, container, savedInstanceState)

        setActivityHeaderVisible(true)

        // Injects the repositories needed by the view model factory
        (requireActivity().application as CircleHomeApplication).appComponent.inject(this)

        // Each emission replaces the adapter's list; the observer is bound to this fragment's
        // lifecycle.
        mFocusTimeSummaryViewModel.getFocusTimeItems().observe(this) { otiList ->
            AppLog.logDebug(TAG, "getFocusTimeData: Observe: $otiList")
            // This cast throws ClassCastException if rvItemPicker holds any adapter other than a
            // OffTimeAdapter.
            val offTimeAdapter = rvItemPicker.adapter as OffTimeAdapter
            offTimeAdapter.setOffTimes(otiList, false)
        }

        // Runs after the observer is attached, so any list this refresh publishes through
        // getFocusTimeItems reaches the adapter.
        lifecycleScope.launch(context = Dispatchers.Main) {
            mFocusTimeSummaryViewModel.updateFocusTimeData()
        }

        return created
    }

}
