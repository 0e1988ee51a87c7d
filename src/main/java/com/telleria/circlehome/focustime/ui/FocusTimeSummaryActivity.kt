/*
 * Hosts the focus-time summary screen: a list of focus times shown through OffTimeAdapter, plus
 * toolbar actions to go back, add and show help. The view model publishes two lists: the focus
 * times handed to the adapter, and summary items kept for cloning. onCreate must inject the
 * repositories before the view model is first touched, because its factory reads them. Every
 * onResume reloads data off the main thread and redraws the list, and a confirmed reward result
 * saves through the adapter and refreshes again.
 */
package com.telleria.circlehome.focustime.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.focustime.viewmodels.FocusTimeSummaryViewModel
import com.telleria.circlehome.focustime.viewmodels.FocusTimeSummaryViewModelFactory
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.OffTimeRewardHelper
import com.tornevan.circle.R

import app.binding.FocusTimeSummaryBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.Serializable

import javax.inject.Inject

class FocusTimeSummaryActivity : ToolbarActivity() {
    /**
     * The factory lambda runs only on first access of the view model, which happens in onCreate
     * after injection, so both injected repositories are set by then.
     */
    private val viewModelLazy = ViewModelLazy(
        FocusTimeSummaryViewModel::class,
        { viewModelStore },
        {
            FocusTimeSummaryViewModelFactory(
                this,
                mFocusTimeRepo,
                mProfileRepo
            )
        }
    )
    private val mFocusTimeSummaryViewModel: FocusTimeSummaryViewModel by viewModelLazy

    @Inject
    lateinit var mFocusTimeRepo: FocusTimeRepository
    @Inject
    lateinit var mProfileRepo: ProfileRepository


    /**
     * Set in onCreate; the !! reads in onFocusTimesChanged and refreshFocusTimeData assume it
     * exists by the time they run.
     */
    private var adapter: OffTimeAdapter? = null
    /**
     * Latest summary list from the view model; it starts empty, so the add action opens the
     * details screen until more than two items arrive.
     */
    private var offTimeInfos: List<OffTimeInfo?> = emptyList()
    private var layoutManager: LinearLayoutManager? = null
    lateinit var binding: FocusTimeSummaryBinding

    override fun getLayoutResId(): Int {
        return R.layout.activity_focustimesummary
    }

    override fun createContentView(): View {
        // binding is lateinit and must be assigned here before any view access, or reading it
        // throws UninitializedPropertyAccessException.
        binding = FocusTimeSummaryBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        applyToolbarConfig(
            ToolbarConfig()
                .setTitleRes(R.string.focustime)
                .setActionIcon(R.drawable.ic_add_black_24dp)
                .setActionIconColor(R.color.toolbar_icon)
        )
        backButton.setOnClickListener { v: View -> onBackClicked(v) }
        actionIconView.setOnClickListener { v: View -> onActionClicked(v) }
        extraIconView.visibility = View.VISIBLE
        extraIconView.setOnClickListener { v: View -> onHelpClicked(v) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.logDebug(
            LOG_TAG,
            "onActivityResult requestCode: $requestCode resultCode: $resultCode"
        )
        val context = applicationContext
        // Only request code 43 is handled; any other result is ignored apart from the log line.
        when (requestCode) {
            // Confirmation of a reward that affects a focus time
            43 -> {
                AppLog.logDebug(
                    LOG_TAG,
                    "onActivityResult confirm reward affected focus time"
                )
                // Only RESULT_OK saves, with promptForAffected false so no further confirmation is
                // asked; the list reloads when the repository reports the update, and other result
                // codes save nothing.
                if (resultCode == RESULT_OK) {
                    AppLog.logDebug(LOG_TAG, "onActivityResult: Confirm save")
                    if (adapter != null) adapter!!.saveOffTime(
                        promptForAffected = false,
                        listener = object : FocusTimeRepository.FocusTimeUpdatedListener {
                            override fun onFocusTimeUpdated(id: Int, focusTimeName: String) {
                                AppLog.logDebug(
                                    LOG_TAG,
                                    "onActivityResult: onFocusTimeUpdated"
                                )
                                refreshFocusTimeData()
                            }
                        })
                }
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as CircleHomeApplication).appComponent.inject(this)

        // Observers are registered before the adapter exists; LiveData delivers values only once
        // the activity is started, by which point onCreate has created the adapter.
        mFocusTimeSummaryViewModel.getSummaryItems().observe(this,
            { data: List<OffTimeInfo> -> onCloneFocusTimesChanged(data) })
        mFocusTimeSummaryViewModel.getFocusTimeItems().observe(this,
            { data: List<OffTimeInfo> -> onFocusTimesChanged(data) })
        val context = applicationContext

        val profile = CircleProfile.getEditableInstance(context)
        // The editable profile's off-time dirty flag is cleared each time this screen is created.
        setOffTimeDirty(false)
        adapter = OffTimeAdapter(
            this, binding.rvOffTimeSummaryList, profile,
            context
        )
        // Stable ids must be set before the adapter is attached to the RecyclerView, which is why
        // this precedes the assignment below.
        adapter!!.setHasStableIds(true)
        binding.rvOffTimeSummaryList.adapter = adapter
        binding.rvOffTimeSummaryList.isVerticalFadingEdgeEnabled = true
        val fadeHeight =
            resources.getDimensionPixelOffset(R.dimen.view_fade_h)
        binding.rvOffTimeSummaryList.setFadingEdgeLength(fadeHeight)
        layoutManager = LinearLayoutManager(context)
        binding.rvOffTimeSummaryList.layoutManager = layoutManager
        AnalyticsLogger.logEvent(
            AbsAppEventProxy.EventType.CREATE_ACTIVITY_OFFTIME,
            context
        )
    }

    override fun onResume() {
        super.onResume()
        AppLog.logDebug(LOG_TAG, "onResume")
        // Reloads on every resume, including the first one after onCreate, so coming back to this
        // screen shows current data.
        refreshFocusTimeData()
    }

    private fun onBackClicked(target: View?) {
        onBackPressed()
    }

    private fun onActionClicked(target: View?) {
        AppLog.logDebug(LOG_TAG, "mImgAction onClick")
        // Example: with three summary items the whole list is passed as a Serializable array to
        // the create-options screen; with two or fewer the details screen opens directly.
        if (hasCloneableFocusTimes()) {
            val cloneIntent = Intent(
                applicationContext,
                CreateOptionsActivity::class.java
            )
            cloneIntent.putExtra(
                "com.telleria.circlehome.EXTRA_CLONEFOCUSTIMES",
                offTimeInfos.toTypedArray() as Serializable
            )
            startActivity(cloneIntent)
        } else {
            OffTimeRewardHelper.openFocusTimeDetails(this@FocusTimeSummaryActivity)
        }
    }

    private fun onHelpClicked(target: View) {
        UiHelper.showHelpWithVideo(
            this@FocusTimeSummaryActivity,
            R.string.focustime_help_title, R.string.focustime_help_description,
            "https://vimeo.com/540895767/4dfa913590"
        )
    }

    /**
     * Only stores the list; it is read later by the add action and not shown in the adapter.
     */
    private fun onCloneFocusTimesChanged(data: List<OffTimeInfo>) {
        AppLog.logDebug(LOG_TAG, "getCloneFocusTimeData: Observe: $data")
        offTimeInfos = data
    }

    private fun onFocusTimesChanged(data: List<OffTimeInfo>) {
        AppLog.logDebug(LOG_TAG, "getFocusTimeData: Observe: $data")
        adapter!!.setOffTimes(data, true)
    }

    private fun refreshFocusTimeData() {
        // updateFocusTimeData runs on Dispatchers.Default, off the main thread; the adapter is
        // touched only after switching to Main, as view updates require. lifecycleScope cancels
        // the work if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Default) {
            mFocusTimeSummaryViewModel.updateFocusTimeData()

            withContext(Dispatchers.Main) {
                adapter!!.refreshUi()
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    private fun setOffTimeDirty(dirty: Boolean) {
        CircleProfile.getEditableInstance(applicationContext).setOffTimeDirtyFlag(dirty)
    }

    private fun hasCloneableFocusTimes(): Boolean {
        // More than two items are required: a list of 3 gives true, a list of 2 gives false.
        return offTimeInfos.size > 2
    }

    companion object {
        private val LOG_TAG = FocusTimeSummaryActivity::class.java.canonicalName
    }
}
