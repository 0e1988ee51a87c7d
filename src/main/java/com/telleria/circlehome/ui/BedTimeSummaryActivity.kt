/*
 * Shows and edits one profile's weeknight and weekend bedtime schedules, with a card, a switch and
 * start/awake rows for each. In onCreate the view model is asked to load the data on the IO
 * dispatcher, and each pair it publishes through summaryLiveData goes to onBedTimePairChanged.
 * That method stores the pair as working copies, snapshots them in CacheMediator, binds both cards
 * and refreshes times, colors, switches and accessibility text. Flipping a switch edits the
 * working copy, then saveOrConfirmRewards either saves at once or first asks
 * ConfirmRewardsAffectedActivity when an off-time reward active today would be affected. Saves go
 * through BedTimeRepository with BedTimeSaveCallback, which chains a reward sync on success and
 * rolls back to the cached snapshot on error; details screens return through onActivityResult,
 * which reloads.
 */
package com.telleria.circlehome.ui

import app.analytics.AppEventLogger
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import app.control.AsyncCallback
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.model.BedTimeInfo
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.repositories.BedTimeRepository
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.BedTimeUtils
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.viewmodels.BedTimeSummaryViewModel
import com.telleria.circlehome.viewmodels.BedTimeSummaryViewModelFactory
import com.tornevan.circle.R
import app.binding.BedtimeSummaryBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This class is the screen where parent sets bed time for
 * a particular profile.
 */
class BedTimeSummaryActivity : ToolbarActivity() {

    /**
     * Filled by app.appComponent.inject in onCreate; it must be set before viewModel is first
     * read, because the factory passes it in.
     */
    @Inject
    lateinit var mBedTimeRepo: BedTimeRepository

    @Inject
    lateinit var mProfileRepo: ProfileRepository

    /**
     * viewModels is lazy, so this factory runs on first access, which is in onCreate right after
     * injection, when both lateinit repositories are set.
     */
    private val viewModel: BedTimeSummaryViewModel by viewModels {
        BedTimeSummaryViewModelFactory(this, mBedTimeRepo, mProfileRepo)
    }

    /**
     * Assigned in createContentView; every card view reference below is read out of this binding.
     */
    lateinit var binding: BedtimeSummaryBinding

    /**
     * True when the cache holds at least one profile; onBackPressed uses it to choose between
     * finish and navigating up.
     */
    private var setupComplete = false
    /**
     * -1 means no reward is affected; set by getAffectedBedTimeRewardId and read back in
     * onActivityResult for request 43 to pick the reward to remove.
     */
    private var affectedRewardId = -1

    /**
     * Working copies edited by the switches and sent by saveBedTimes; replaced on each LiveData
     * emission, and null while that schedule has not been loaded.
     */
    private var weekdayBedTimeInfo: BedTimeInfo? = null
    private var weekendBedTimeInfo: BedTimeInfo? = null

    /**
     * Empty-state view, built once by setupEmptyView and added to the root container.
     */
    private var emptyView: View? = null
    /**
     * Built in onCreate and attached to the empty view's start button; it opens weekday details
     * with saving enabled.
     */
    private var weekdayClickListener: View.OnClickListener? = null
    /**
     * Set in bindWeekendViews; updateWeekendViews puts it on the weekend card, where it opens
     * weekend details with saving disabled.
     */
    private var weekendClickListener: View.OnClickListener? = null

    /**
     * Weekday card views, filled by bindWeekdayViews; later methods dereference them with !!, so
     * binding must come first.
     */
    private var weekdayIcon: ImageView? = null
    private var weekdayTitle: TextView? = null
    private var weekdayStartLabel: TextView? = null
    private var weekdayStartValue: TextView? = null
    private var weekdayAwakeLabel: TextView? = null
    private var weekdayAwakeValue: TextView? = null
    private var weekdayContainer: ViewGroup? = null
    private var weekdayStartRow: View? = null
    private var weekdayAwakeRow: View? = null
    private var weekdaySwitch: SwitchCompat? = null
    /**
     * Kept so updateWeekdayViews can detach it around a programmatic setChecked and reattach it
     * afterwards.
     */
    private var weekdayCheckedListener: CompoundButton.OnCheckedChangeListener? = null
    /**
     * Put on the weekday card root by updateWeekdayViews; it opens weekday details without
     * enabling save.
     */
    private var weekdayRowClickListener: View.OnClickListener? = null

    /**
     * Weekend counterparts of the weekday fields, filled by bindWeekendViews.
     */
    private var weekendIcon: ImageView? = null
    private var weekendTitle: TextView? = null
    private var weekendStartLabel: TextView? = null
    private var weekendStartValue: TextView? = null
    private var weekendAwakeLabel: TextView? = null
    private var weekendAwakeValue: TextView? = null
    private var weekendContainer: ViewGroup? = null
    private var weekendStartRow: View? = null
    private var weekendAwakeRow: View? = null
    private var weekendSwitch: SwitchCompat? = null
    private var weekendCheckedListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Constrains the emptyView so it is visible centered in the
     * activity.
     *
     * @param parent - the activity's container
     */
    private fun constrainEmptyView(parent: ConstraintLayout) {
        // Cloning first carries over the parent's existing constraints, so applyTo changes only
        // the four connections added here.
        val set = ConstraintSet()
        set.clone(parent)
        //centers the empty view on parent
        val childId: Int = emptyView!!.id
        val parentId = parent.id
        set.connect(childId, ConstraintSet.START, parentId, ConstraintSet.START)
        set.connect(childId, ConstraintSet.END, parentId, ConstraintSet.END)
        set.connect(childId, ConstraintSet.TOP, parentId, ConstraintSet.TOP)
        set.connect(childId, ConstraintSet.BOTTOM, parentId, ConstraintSet.BOTTOM)
        set.applyTo(parent)
    }

    /**
     * At this point the user has turned off or deleted all days
     * from the weeknight or weekend.
     */
    private fun disableWeekdayViews() {
        AppLog.logDebug(tag, "disableWeekdayViews()")
        // Disabled look: the disabled bedtime icon at 0.38 alpha and the gray ripple on the card.
        val ic_bedtime_disabled = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_bedtime_disabled, null
        )
        weekdayIcon!!.setImageDrawable(ic_bedtime_disabled)
        weekdayIcon!!.setAlpha(.38f)
        val ripple_disabled = ResourcesCompat.getDrawable(
            resources, R.drawable.ripple_grayonwhite, null
        )
        binding.weekdayBedTimeCard.root.background = ripple_disabled
        // Gray text for the weekday card; applyDayStyle colors the days from the profile's stored
        // weekday schedule, not from the working copy.
        applyDayStyle(true, true)
    }

    /**
     * At this point the user has turned off or deleted all days
     * from the weeknight or weekend.
     */
    private fun disableWeekendViews() {
        AppLog.logDebug(tag, "disableWeekendViews()")
        // Unlike the weekday version, the text style is applied before the icon and background.
        applyDayStyle(true, false)
        val ic_bedtime_disabled = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_bedtime_disabled, null
        )
        weekendIcon!!.setImageDrawable(ic_bedtime_disabled)
        weekendIcon!!.setAlpha(.38f)
        val ripple_disabled = ResourcesCompat.getDrawable(
            resources, R.drawable.ripple_grayonwhite, null
        )
        binding.weekendBedTimeCard.root.background = ripple_disabled
        // Keeps the switch in step with the disabled look. The checked listener stays attached,
        // and CompoundButton only notifies it when the state actually changes.
        weekendSwitch!!.setChecked(false)
    }

    /**
     * At this point the user has turned on at least one day
     * from the weeknight or weekend.
     */
    private fun enableWeekdayViews() {
        AppLog.logDebug(tag, "enableWeekdayViews()")
        // Makes sure the weekday card is shown before it is restyled as enabled.
        binding.weekdayBedTimeCard.root.visibility = View.VISIBLE
        val ic_bedtime = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_bedtime, null
        )
        weekdayIcon!!.setImageDrawable(ic_bedtime)
        weekdayIcon!!.setAlpha(1f)
        val ripple_enabled = ResourcesCompat.getDrawable(
            resources, R.drawable.ripple_flavoronwhite, null
        )
        binding.weekdayBedTimeCard.root.background = ripple_enabled
        applyDayStyle(false, true)
        // Re-renders the weekend card as well, so day changes made by onWeekendSwitchChanged show
        // at once. updateWeekendViews never calls back into the weekday path, so this cannot
        // recurse.
        updateWeekendViews()
    }

    /**
     * At this point the user has turned on at least one day
     * from the weeknight or weekend.
     */
    private fun enableWeekendViews() {
        AppLog.logDebug(tag, "enableWeekendViews()")
        val profile = CircleProfile.getEditableInstance(applicationContext)
        // Falls back to the profile's default weekend schedule when none is loaded, so later saves
        // and descriptions have one.
        if (weekendBedTimeInfo == null) {
            weekendBedTimeInfo = profile.getDefaultBedTimeInfoWeekend(applicationContext)
        }
        val ic_bedtime = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_bedtime, null
        )
        weekendIcon!!.setImageDrawable(ic_bedtime)
        weekendIcon!!.setAlpha(1f)
        val ripple_enabled = ResourcesCompat.getDrawable(
            resources, R.drawable.ripple_flavoronwhite, null
        )
        binding.weekendBedTimeCard.root.background = ripple_enabled
        applyDayStyle(false, false)
    }

    /**
     * @return the rewardId to check to see if save weekday could affect
     * -1 if there are no off time rewards.
     */
    private fun getAffectedBedTimeRewardId(): Int {
        // Reset on every call; the result is also left in the field for onActivityResult to use
        // once the user confirms.
        affectedRewardId = -1
        val profile = CircleProfile.getEditableInstance(this)
        val btItemWeekday = profile.bedTimeInfoWeekday
        val btItemWeekend = profile.bedTimeInfoWeekend
        // Ids come from the profile's stored schedules, with -1 when a schedule is absent; the
        // working copies decide below whether that reward is hit.
        val weekdayRewardId = btItemWeekday?.id ?: -1
        val weekendRewardId = btItemWeekend?.id ?: -1

        //Check to see if weeknight bedtime should affect the active off time rewards
        if (profile.getOffTimeRewardToday(weekdayRewardId) > 0) {
            if (!weekdayBedTimeInfo?.occursToday()!!) {
                affectedRewardId = weekdayRewardId
            } else if (!weekdayBedTimeInfo?.isEnabled!!) {
                affectedRewardId = weekdayRewardId
            }
        }
        //Check to see if weekend bedtime should affect the active off time rewards
        if (profile.getOffTimeRewardToday(weekendRewardId) > 0) {
            if (!weekendBedTimeInfo?.occursToday()!!) {
                affectedRewardId = weekendRewardId
            } else if (!weekendBedTimeInfo?.isEnabled!!) {
                affectedRewardId = weekendRewardId
            }
        }
        AppLog.logDebug(tag, "getAffectedBedTimeRewardId retval: $affectedRewardId")
        return affectedRewardId
    }

    private fun createWeekdayClickListener(): View.OnClickListener? {
        // Opens weekday details with save enabled (createFlag true), so the empty state can start
        // a new schedule.
        return View.OnClickListener { v -> onWeekdayCardClicked(v) }
    }

    private fun onWeekdayCardClicked(v: View) {
        openBedTimeDetails(true, true)
    }

    private fun saveBedTimes() {
        // Copies each non-null working schedule into the profile and sends it to the repository.
        val profile = CircleProfile.getEditableInstance(applicationContext)
        val pid: Int = profile.pidAsInt
        // The loading state is cleared by handleSyncFailure or handleSyncSuccess, which the
        // callback chain reaches.
        setLoading(true)
        // One callback serves both requests, so with both schedules present each result arrives
        // separately, and each success starts its own reward sync.
        val callback = BedTimeSaveCallback(applicationContext, this)
        if (weekdayBedTimeInfo != null) {
            profile.bedTimeInfoWeekday = weekdayBedTimeInfo
            BedTimeRepository.updateBedTimeState(applicationContext, pid, weekdayBedTimeInfo!!, callback)
        }
        if (weekendBedTimeInfo != null) {
            profile.bedTimeInfoWeekend = weekendBedTimeInfo
            BedTimeRepository.updateBedTimeState(applicationContext, pid, weekendBedTimeInfo!!, callback)
        }
    }

    /**
     * Function to save weekday or weekend bed times. First checks to see if bed time
     * affects off time rewards and if so give notice to parent that their bed time has
     * affected an off time reward and if parent saves bed time, removes that off time
     * reward.
     */
    private fun saveOrConfirmRewards() {
        val profile = CircleProfile.getEditableInstance(this)
        val affectedRewardId = getAffectedBedTimeRewardId()
        // No affected reward, so the save goes ahead without asking; otherwise confirmation is
        // needed first.
        if (affectedRewardId == -1) {
            //there are no affected rewards, but save the ids just in case they've changed
            profile.bedTimeInfoWeekday = weekdayBedTimeInfo
            profile.bedTimeInfoWeekend = weekendBedTimeInfo
            AppLog.logDebug(tag, "BedtimeSummaryActivity ids: " + weekdayBedTimeInfo + " " + weekendBedTimeInfo)
            saveBedTimes()
        } else { //get confirmation from parent since it affects offtime rewards
            // Launched with request code 43. onActivityResult either removes the reward and saves,
            // or rolls back to the cached snapshot. The count is always 1, because only one reward
            // id is tracked.
            val intent = Intent()
            intent.setClass(this, ConfirmRewardsAffectedActivity::class.java)
            intent.putExtra(
                "com.telleria.circlehome.EXTRA_REWARDSAFFECTEDCOUNT", 1
            )
            intent.putExtra(
                "com.telleria.circlehome.EXTRA_COLOR", accentColor
            )
            startActivityForResult(intent, 43)
        }
    }

    private fun handleSyncFailure() {
        AppLog.logDebug(tag, "handleSyncFailure")
        // Ends the loading state and tells the user the save did not reach the service.
        hideLoadingAnimation { true }
        Toast.makeText(this, R.string.cantconnecttocircle, Toast.LENGTH_SHORT).show()
    }

    private fun handleSyncSuccess() {
        AppLog.logDebug(tag, "handleSaveSuccess, mSetupComplete: $setupComplete")
        // The refresh runs on IO; hiding the loading animation and logging the set-bedtime event
        // must run on the main thread, hence the switch back.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.updateBedTimeData()
            withContext(Dispatchers.Main) {
                hideLoadingAnimation { true }
                AppEventLogger.trackSetBedtime(applicationContext)
            }
        }
    }

    private fun onBackButtonClick(v: View) {
        onBackPressed()
    }

    private fun onHelpClick(v: View) {
        // Shows the help dialog with the bedtime title, description and a video link.
        UiHelper.showHelpWithVideo(
            this,
            R.string.bedtime_help_title,
            R.string.bedtime_help_description,
            "https://videos.example/bedtime-help"
        )
    }

    /**
     * Init and bind weekday (top) UI
     */
    private fun bindWeekdayViews() {
        // The start and awake rows share one row layout, so both are searched for the same ids
        // (txtStartTime, txtTimeValue) inside their own row root.
        weekdayIcon = binding.weekdayBedTimeCard.imgBedTimeIcon
        weekdayTitle = binding.weekdayBedTimeCard.txtStartTimeLabel
        weekdayTitle?.setText(R.string.weeknight)
        weekdaySwitch = binding.weekdayBedTimeCard.switchTime
        weekdayContainer = binding.weekdayBedTimeCard.txtWeekContainer.getRoot()
        weekdayStartRow = binding.weekdayBedTimeCard.containerStartTime.getRoot()
        weekdayStartLabel = weekdayStartRow!!.findViewById(R.id.txtStartTime)
        weekdayStartValue = weekdayStartRow!!.findViewById(R.id.txtTimeValue)
        weekdayAwakeRow = binding.weekdayBedTimeCard.containerEndTime.getRoot()
        weekdayAwakeLabel = weekdayAwakeRow!!.findViewById(R.id.txtStartTime)
        weekdayAwakeValue = weekdayAwakeRow!!.findViewById(R.id.txtTimeValue)
        // Not attached here; updateWeekdayViews installs it on the card root.
        weekdayRowClickListener = View.OnClickListener { v -> onWeekdayRowClicked(v) }

        weekdayCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onWeekdaySwitchChanged(buttonView, isChecked)
        }
        // This runs on every LiveData emission, so the listeners are recreated and reattached each
        // time.
        weekdaySwitch?.setOnCheckedChangeListener(weekdayCheckedListener)
    }

    private fun onWeekdayRowClicked(v: View) {
        openBedTimeDetails(true, false)
    }

    /**
     * All scenarios where user turns on the switch, the activity must remain in the foreground
     * in case they want to cancel
     */
    private fun onWeekdaySwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // No weekday schedule yet: the profile default is stored. Only turning the switch on opens
        // details, with save enabled so the user can create the schedule.
        if (weekdayBedTimeInfo == null) {
            val profile = CircleProfile.getEditableInstance(applicationContext)
            weekdayBedTimeInfo = profile.getDefaultBedTimeInfoWeekday(applicationContext)
            if (isChecked) {
                openBedTimeDetails(true, true)
            }
        } else if (weekdayBedTimeInfo!!.daysList.isEmpty()) { //systemically weekday disabled
            if (isChecked) {
                // A schedule with no days opens details without enabling save, so the user can
                // pick days before anything is stored.
                openBedTimeDetails(true, false)
            }
        } else {
            // Normal case: the flag is set and the save (or confirmation) starts before the card
            // is restyled.
            weekdayBedTimeInfo!!.isEnabled = isChecked
            saveOrConfirmRewards()
            if (!isChecked) {
                disableWeekdayViews()
            } else { //enable weekday
                enableWeekdayViews()
            }
            val desc = BedTimeUtils.getBedTimeSwitchDesc(
                applicationContext,
                isChecked,
                true
            )
            // Keeps the spoken switch state in line with the new checked value.
            weekdaySwitch?.contentDescription = desc
        }
    }

    /**
     * Init and bind weekend (bottom) UI
     */
    private fun bindWeekendViews() {
        weekendIcon = binding.weekendBedTimeCard.imgBedTimeIcon
        weekendTitle = binding.weekendBedTimeCard.txtStartTimeLabel
        weekendTitle?.setText(R.string.weekend)
        weekendSwitch = binding.weekendBedTimeCard.switchTime
        weekendContainer = binding.weekendBedTimeCard.txtWeekContainer.getRoot()
        weekendStartRow = binding.weekendBedTimeCard.containerStartTime.getRoot()
        weekendStartLabel = weekendStartRow!!.findViewById(R.id.txtStartTime)
        weekendStartValue = weekendStartRow!!.findViewById(R.id.txtTimeValue)
        weekendAwakeRow = binding.weekendBedTimeCard.containerEndTime.getRoot()
        weekendAwakeLabel = weekendAwakeRow!!.findViewById(R.id.txtStartTime)
        weekendAwakeValue = weekendAwakeRow!!.findViewById(R.id.txtTimeValue)
        // Row listener for weekend details without save enabled; updateWeekendViews later puts it
        // on the card root.
        weekendClickListener = View.OnClickListener { v -> onWeekendRowClicked(v) }

        // A view holds one click listener, so updateWeekendViews replaces this save-enabled
        // handler with weekendClickListener once a weekend schedule exists.
        binding.weekendBedTimeCard.root.setOnClickListener(::onWeekendCardClicked)
        weekendCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onWeekendSwitchChanged(buttonView, isChecked)
        }
        weekendSwitch?.setOnCheckedChangeListener(weekendCheckedListener)
    }

    private fun onWeekendRowClicked(v: View) {
        openBedTimeDetails(false, false)
    }

    private fun onWeekendCardClicked(v: View) {
        openBedTimeDetails(false, true)
    }

    /**
     * All scenarios where user turns on the switch, the activity must remain in the foreground
     * in case they want to cancel
     */
    private fun onWeekendSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Unlike the weekday path, no default is stored here; only switching on has an effect,
        // opening details with save enabled.
        if (weekendBedTimeInfo == null) {
            if (isChecked) {
                openBedTimeDetails(false, true)
            }
        } else if (weekendBedTimeInfo!!.daysList.isEmpty()) { //systemically weekend disabled
            if (isChecked) {
                openBedTimeDetails(false, false)
            }
        } else {
            // Switching on with no applicable weekend days changes the day sets of both schedules:
            // the weekday one gets setWeekendDays(false) and the weekend one setWeekendDays(true).
            // This needs a non-null weekday schedule.
            weekendBedTimeInfo!!.isEnabled = isChecked
            if (!isChecked) { //disable weekend
                disableWeekendViews()
            } else { //enable weekend
                if (weekendBedTimeInfo!!.applicableDayCount <= 0) {
                    weekdayBedTimeInfo!!.setWeekendDays(false)
                    weekendBedTimeInfo!!.setWeekendDays(true)
                    // The weekday card is re-rendered only when weekday is on, since only then
                    // does its enabled styling show the changed days.
                    if (weekdayBedTimeInfo!!.isEnabled) {
                        enableWeekdayViews()
                    }
                }
                enableWeekendViews()
            }
            // Saved after the styling branch, so any day-set change made above is part of what is
            // sent.
            saveOrConfirmRewards()
            val desc = BedTimeUtils.getBedTimeSwitchDesc(
                applicationContext,
                isChecked,
                false
            )
            weekendSwitch?.contentDescription = desc
        }
    }

    private fun onBedTimePairChanged(
        btPair: Pair<BedTimeInfo?, BedTimeInfo?>
    ) {
        // The pair is ordered weekday first, weekend second; either may be null.
        weekdayBedTimeInfo = btPair.first
        weekendBedTimeInfo = btPair.second
        AppLog.logDebug(tag, "getBedTimePairData: Observe mBedTimeInfoWeekday=$weekdayBedTimeInfo")
        AppLog.logDebug(tag, "getBedTimePairData: Observe mBedTimeInfoWeekend=$weekendBedTimeInfo")
        // The copies become the rollback snapshot that restoreCache puts back into the profile
        // after a failed or cancelled save.
        val cache = CacheMediator.getInstance()
        cache.cachedBedTimeInfoWeekday = BedTimeUtils.copyBedTime(weekdayBedTimeInfo)
        cache.cachedBedTimeInfoWeekend = BedTimeUtils.copyBedTime(weekendBedTimeInfo)
        // Binding must come before the updates, which dereference the views with !!.
        // setupEmptyView comes next, and descriptions come last because they read the label texts
        // the updates set.
        bindWeekdayViews()
        bindWeekendViews()
        updateWeekdayViews()
        updateWeekendViews()
        setupEmptyView()
        updateContentDescriptions()
    }

    /**
     * @param requestCode true for the weeknight bed time, false for the weekend
     * @param createFlag  whether saving is enabled right away in BedTimeDetailsActivity
     */
    private fun openBedTimeDetails(requestCode: Boolean, createFlag: Boolean) {
        // The Boolean named requestCode selects weekday (true) or weekend (false). It picks the
        // title and the EXTRA_ISWEEKDAY flag; both schedules are always sent.
        val intent = Intent()
        intent.setClass(applicationContext, BedTimeDetailsActivity::class.java)
        intent.putExtra(
            "com.telleria.circlehome.EXTRA_MESSAGE",
            if (requestCode) getString(R.string.weeknight_bedtime) else getString(
                R.string.weekend_bedtime
            )
        )
        intent.putExtra(
            "com.telleria.circlehome.EXTRA_ISWEEKDAY", requestCode
        )
        intent.putExtra("com.telleria.circlehome.EXTRA_ENABLESAVE", createFlag)
        //Weekday BedTime
        intent.putExtra(
            "com.telleria.circlehome.EXTRA_BEDTIME_WEEKDAY", weekdayBedTimeInfo
        )
        intent.putExtra(
            "com.telleria.circlehome.EXTRA_BEDTIME_WEEKEND", weekendBedTimeInfo
        )
        // Request code 73 is handled in onActivityResult by reloading the data, whatever result
        // comes back.
        startActivityForResult(intent, 73)
    }

    private fun applyDayStyle(isDisabled: Boolean, isWeekday: Boolean) {
        // Picks the weekday or weekend view set and the profile's stored schedule for that half;
        // day colors are drawn from that stored schedule.
        val profile = CircleProfile.getEditableInstance(applicationContext)
        val title: TextView?
        val dayStartLabel: TextView?
        val dayStartValue: TextView?
        val wakeLabel: TextView?
        val wakeValue: TextView?
        val container: ViewGroup?
        val bedTimeInfo: BedTimeInfo?
        if (isWeekday) {
            title = weekdayTitle
            dayStartLabel = weekdayStartLabel
            dayStartValue = weekdayStartValue
            wakeLabel = weekdayAwakeLabel
            wakeValue = weekdayAwakeValue
            container = weekdayContainer
            bedTimeInfo = profile.bedTimeInfoWeekday
        } else {
            title = weekendTitle
            dayStartLabel = weekendStartLabel
            dayStartValue = weekendStartValue
            wakeLabel = weekendAwakeLabel
            wakeValue = weekendAwakeValue
            container = weekendContainer
            bedTimeInfo = profile.bedTimeInfoWeekend
        }
        UiHelper.applyBedTimeDayColors(
            applicationContext, container, bedTimeInfo, isDisabled
        )
        // When disabled, the title and the two time values get secondary text colors and the
        // labels keep their color. When enabled, the values use R.color.secondary and the labels
        // are recolored below.
        if (isDisabled) {
            UiHelper.setSecondaryTextColors(
                applicationContext, title, dayStartValue, wakeValue
            )
        } else {
            UiHelper.setTextColors(
                applicationContext, R.color.secondary,
                dayStartValue, wakeValue
            )
        }

        //labels use the text_over_light color when enabled
        if (!isDisabled) {
            UiHelper.setTextColors(
                applicationContext, R.color.text_over_light,
                title, dayStartLabel, wakeLabel
            )
        }
    }

    /**
     * builds content descriptions of switches, card, rows, and cells
     */
    private fun updateContentDescriptions() {
        // update content descriptions for switches
        val switches = arrayOf<SwitchCompat?>(
            weekdaySwitch, weekendSwitch
        )
        // Index 0 is the weekday switch and 1 the weekend switch; both must already be bound,
        // because of the !!.
        for (i in switches.indices) {
            val sw = switches[i]
            val checked = sw!!.isChecked
            val isWeekday = i == 0
            val desc = BedTimeUtils.getBedTimeSwitchDesc(
                applicationContext, checked, isWeekday
            )
            sw.contentDescription = desc
        }

        // precompute labels
        val weekdayRowLabels = arrayOf(
            weekdayTitle, weekdayStartLabel, weekdayStartValue,
            weekdayAwakeLabel, weekdayAwakeValue
        )
        val weekendRowLabels = arrayOf(
            weekendTitle, weekendStartLabel, weekendStartValue,
            weekendAwakeLabel, weekendAwakeValue
        )
        val allLabels = arrayOf(
            weekdayRowLabels, weekendRowLabels
        )
        // Each non-null label is described from its current text plus a weekday or weekend marker,
        // so this must run after the times and labels are set.
        for (whichRow in allLabels.indices) {
            val isWeekday = whichRow == 0
            val labels = allLabels[whichRow]
            for (label in labels) {
                if (label == null) continue
                val desc = BedTimeUtils.getWeekdayOrWeekendLabel(
                    applicationContext, isWeekday, label.text.toString()
                )
                label.contentDescription = desc
            }
        }
        // The Boolean tells start values (true) apart from awake values (false).
        BedTimeUtils.appendStateDescription(
            applicationContext, arrayOf(weekdayStartValue, weekendStartValue), true
        )
        BedTimeUtils.appendStateDescription(
            applicationContext, arrayOf(weekdayAwakeValue, weekendAwakeValue), false
        )

        //finally, the whole container
        val containers = arrayOf<ViewGroup?>(
            weekdayContainer, weekendContainer
        )
        // A container is described only when its schedule is loaded; a null schedule keeps its old
        // description.
        for (i in containers.indices) {
            val isWeekday = i == 0
            val bedTimeInfo = if (isWeekday) weekdayBedTimeInfo else weekendBedTimeInfo
            if (bedTimeInfo != null) {
                val desc = BedTimeUtils.getFullBedTimeContentDesc(
                    applicationContext, bedTimeInfo
                )
                containers[i]!!.contentDescription = desc
            }
        }
    }

    /**
     * Helper method to set the empty state view
     */
    private fun setupEmptyView() {
        // Whether the screen counts as empty depends only on a weekday schedule being present; the
        // weekend schedule is not considered.
        val btUpdated = weekdayBedTimeInfo != null
        AppLog.logDebug(tag, "setEmptyView bt updated before? $btUpdated")
        // Built and added once; later calls only change visibility or the button listener.
        if (emptyView == null) {
            AppLog.logDebug(tag, "setEmptyView emptyView null")
            val icon = R.drawable.image_bedtime_empty
            val title = getString(R.string.bedtimeempty_title)
            val msg = getString(R.string.bedtimeempty_msg)
            emptyView = UiHelper.getFeatureEmptyView(
                this,
                icon, title, msg, true, false
            )
            if (emptyView != null) {
                val layout = findViewById<ConstraintLayout>(R.id.bedtimeRootContainer)
                // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height.
                layout.addView(emptyView, -1, -1)
                // ConstraintSet.connect works with view ids, so a generated id is needed before
                // constrainEmptyView runs.
                emptyView!!.id = View.generateViewId()
                constrainEmptyView(layout)
            } else {
                AppLog.logDebug(tag, "setEmptyView mEmptyView null, not inflated")
            }
        }
        if (emptyView != null) {
            // With a weekday schedule the empty view is hidden; without one, its start button
            // opens weekday details with save enabled.
            if (btUpdated) {
                emptyView!!.visibility = View.GONE
            } else {
                val btnFinish = emptyView!!.findViewById<Button>(R.id.btnEmptyStart)
                btnFinish.setOnClickListener(weekdayClickListener)
            }
        } else {
            AppLog.logDebug(tag, "setEmptyView emptyView null")
        }
    }

    private fun bindTimes(
        context: Context,
        info: BedTimeInfo,
        startView: TextView?,
        awakeView: TextView?
    ) {
        // Both times are formatted by UiHelper from the schedule's calendar objects; both target
        // views must be bound, because of the !!.
        var time: String = UiHelper.formatTimeStamp(
            info.bedTimeCalendarObject, context
        )
        startView!!.text = time
        time = UiHelper.formatTimeStamp(
            info.awakeTimeCalendarObject, context
        )
        awakeView!!.text = time
    }

    private fun updateWeekdayViews() {
        val profile = CircleProfile.getEditableInstance(applicationContext)
        // Nothing is drawn until a weekday schedule exists, and the switch keeps its previous
        // state.
        if (weekdayBedTimeInfo == null) {
            return
        }
        AppLog.logDebug(
            tag, "setWeekdayVisibility mBedTimeInfoWeekday.isEnabled="
                    + weekdayBedTimeInfo!!.isEnabled
        )
        // The weekday times are reset to age-level defaults only in one case. The weekday must be
        // off with at least 7 applicable days, and the weekend must exist, be off and have no
        // days. For example, an all-week weekday schedule that is off with an empty weekend gets
        // default times.
        if (!weekdayBedTimeInfo!!.isEnabled) {
            if (weekdayBedTimeInfo!!.applicableDayCount >= 7) {
                if (weekendBedTimeInfo != null && !weekendBedTimeInfo!!.isEnabled
                ) {
                    if (weekendBedTimeInfo!!.applicableDayCount <= 0) {
                        weekdayBedTimeInfo!!.setDefaultTimeForAgeLevel(
                            applicationContext,
                            profile.ageCategory
                        )
                    }
                }
            }
        }
        weekdayStartLabel!!.setText(R.string.bedtime)
        weekdayAwakeLabel!!.setText(R.string.awake)
        bindTimes(
            applicationContext, weekdayBedTimeInfo!!, weekdayStartValue,
            weekdayAwakeValue
        )
        UiHelper.applyBedTimeDays(
            applicationContext, weekdayContainer,
            weekdayBedTimeInfo
        )
        val isDisabled = !weekdayBedTimeInfo!!.isEnabled

        //ensures the listener is not triggered
        weekdaySwitch!!.setOnCheckedChangeListener(null)
        weekdaySwitch!!.setChecked(!isDisabled)
        // Reattached only after the switch reflects the schedule, so later user taps still reach
        // onWeekdaySwitchChanged.
        weekdaySwitch!!.setOnCheckedChangeListener(weekdayCheckedListener)
        // The card root opens details without enabling save, because a schedule already exists
        // here.
        binding.weekdayBedTimeCard.root.setOnClickListener(weekdayRowClickListener)
        if (isDisabled) {
            disableWeekdayViews()
        } else {
            enableWeekdayViews()
        }
    }

    private fun updateWeekendViews() {
        val profile = CircleProfile.getEditableInstance(applicationContext)
        // Labels are set before the null check, so the default-only view shows them too.
        weekendStartLabel!!.setText(R.string.bedtime)
        weekendAwakeLabel!!.setText(R.string.awake)
        // No weekend schedule: profile default times are shown in the disabled style. The method
        // returns before the switch or card listener is touched.
        if (weekendBedTimeInfo == null) {
            val weekend = profile.getDefaultBedTimeInfoWeekend(applicationContext)
            bindTimes(
                applicationContext, weekend!!, weekendStartValue, weekendAwakeValue
            )
            disableWeekendViews()
            return
        }
        // A weekend that is off with no applicable days is reset to age-level default times before
        // being drawn.
        if (!weekendBedTimeInfo!!.isEnabled) {
            if (weekendBedTimeInfo!!.applicableDayCount <= 0) {
                weekendBedTimeInfo!!.setDefaultTimeForAgeLevel(
                    applicationContext, profile.ageCategory
                )
            }
        }
        bindTimes(
            applicationContext, weekendBedTimeInfo!!, weekendStartValue,
            weekendAwakeValue
        )
        UiHelper.applyBedTimeDays(
            applicationContext, weekendContainer,
            weekendBedTimeInfo
        )
        val isDisabled = !weekendBedTimeInfo!!.isEnabled

        //ensures the listener is not triggered
        weekendSwitch!!.setOnCheckedChangeListener(null)
        weekendSwitch!!.setChecked(!isDisabled)
        weekendSwitch!!.setOnCheckedChangeListener(weekendCheckedListener)
        // Replaces the save-enabled card handler set in bindWeekendViews with the row listener.
        binding.weekendBedTimeCard.root.setOnClickListener(weekendClickListener)
        if (isDisabled) {
            disableWeekendViews()
        } else {
            enableWeekendViews()
        }
    }

    /**
     * Function to pull off the copy of bed time profiles from the cache
     * and set them back to the original copy of profile
     */
    private fun restoreCache() {
        // Puts the snapshot taken in onBedTimePairChanged back into the profile, undoing edits
        // made to the stored schedules.
        val cache = CacheMediator.getInstance()
        val profile = CircleProfile.getEditableInstance(this)
        val weekdayCopy = cache.cachedBedTimeInfoWeekday
        val weekendCopy = cache.cachedBedTimeInfoWeekend
        profile.bedTimeInfoWeekday = weekdayCopy
        profile.bedTimeInfoWeekend = weekendCopy
        // The cache is refilled through copyBedTime rather than with the same references just
        // handed to the profile, the same way onBedTimePairChanged fills it.
        cache.cachedBedTimeInfoWeekday = BedTimeUtils.copyBedTime(weekdayCopy)
        cache.cachedBedTimeInfoWeekend = BedTimeUtils.copyBedTime(weekendCopy)
    }

    /**
     * Receives each bedtime save result. An error rolls back and reports failure; a success starts
     * the reward sync, whose outcome ends the loading state.
     */
    class BedTimeSaveCallback(private val context: Context,
                              private val activity: BedTimeSummaryActivity)
        : AsyncCallback<Int>() {
        override fun onError(e: Throwable) {
            activity.restoreCache()
            activity.handleSyncFailure()
        }

        override fun onSuccess(result: Int) {
            // Reward sync runs only after a successful bedtime save; its result decides between
            // handleSyncSuccess and handleSyncFailure.
            BedTimeRepository.updateBedTimeRewards(
                context, FlexOffTimeSyncCallback(activity)
            )
        }

        class FlexOffTimeSyncCallback(private val activity: BedTimeSummaryActivity)
            : AsyncCallback<Boolean>() {

            override fun onError(ex: Throwable) {
                AppLog.logDebug(tag, "syncFlexOffTimeRewards failure: ${ex.message}")
                activity.handleSyncFailure()
            }

            override fun onSuccess(m: Boolean) {
                AppLog.logDebug(tag, "syncFlexOffTimeRewards success: $m")
                activity.handleSyncSuccess()
            }
        }
    }

    override fun createContentView(): View {
        // Inflates the view binding; bindWeekdayViews and bindWeekendViews depend on it.
        binding = BedtimeSummaryBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bedtimesummary
    }

    override fun initViews() {
        // Toolbar titled with the bedtime string; the action icon is shown here and acts as a help
        // button.
        applyToolbarConfig(ToolbarActivity.ToolbarConfig().setTitleRes(R.string.bedtime))
        backButton.setOnClickListener(::onBackButtonClick)
        actionIconView.visibility = View.VISIBLE
        actionIconView.setOnClickListener(::onHelpClick)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        val profile = CircleProfile.getEditableInstance(this)
        val cache = CacheMediator.getInstance()
        when (requestCode) {
            // Returning from bedtime details reloads the data on IO, and the observer redraws the
            // screen from what is loaded.
            73 -> {
                AppLog.logDebug(tag, "onActivityResult: REQUESTCODE_BEDTIME_DETAILS")
                lifecycleScope.launch(Dispatchers.IO) { viewModel.updateBedTimeData() }
            }
            // Anything other than RESULT_OK counts as a cancel: the profile is rolled back to the
            // snapshot and the data reloaded.
            43 -> if (resultCode != RESULT_OK) {
                restoreCache()
                lifecycleScope.launch(Dispatchers.IO) { viewModel.updateBedTimeData() }
                AppLog.logDebug(
                    tag, "onActivityResult CONFIRMREWARDSAFFECTED cancel"
                            + cache.cachedBedTimeInfoWeekday
                )
            } else {
                // Confirmed: the affected reward is removed from the profile's map using the id
                // kept in affectedRewardId, and then both schedules are saved.
                profile.offTimeRewardsMap.remove(affectedRewardId)
                saveBedTimes()
            }
            else -> {}
        }
    }

    override fun onBackPressed() {
        // With profiles already cached the activity just finishes; otherwise it navigates up to
        // its parent. super.onBackPressed runs in both cases.
        if (setupComplete) {
            finish()
        } else {
            androidx.core.app.NavUtils.navigateUpFromSameTask(this)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before viewModel is touched on the next line, because its factory
        // reads the injected repositories.
        val app = application as CircleHomeApplication
        app.appComponent.inject(this)
        viewModel.summaryLiveData.observe(this, ::onBedTimePairChanged)
        // The first load runs on IO; its result reaches onBedTimePairChanged through the observer
        // registered above.
        lifecycleScope.launch(Dispatchers.IO) { viewModel.updateBedTimeData() }

        // Stored in the companion, so it is shared by all instances; it is passed to the
        // confirmation screen as its color.
        accentColor = ContextCompat.getColor(applicationContext, R.color.secondary)
        val cache = CacheMediator.getInstance()
        setupComplete = cache.cachedProfileCount > 0
        affectedRewardId = -1
        // Created here, before any emission reaches setupEmptyView, since LiveData only delivers
        // values once the activity is started.
        weekdayClickListener = createWeekdayClickListener()
        AnalyticsLogger.logEvent(
            AbsAppEventProxy.EventType.CREATE_ACTIVITY_BEDTIME,
            applicationContext
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        AppLog.logDebug(tag, "onNewIntent " + CircleUtils.describeIntent(intent))
    }

    override fun onResume() {
        super.onResume()
        AppLog.logDebug(tag, "onResume")
    }

    companion object {
        /**
         * tag is used by every log call, including those in the nested callbacks; accentColor
         * lives here and so outlives any single instance.
         */
        private val tag = BedTimeSummaryActivity::class.java.canonicalName
        private var accentColor = 0
    }
}
