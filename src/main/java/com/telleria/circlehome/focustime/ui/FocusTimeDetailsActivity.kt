/*
 * Lets the user create, copy, edit or delete a focus time: a named start and end time of day on
 * chosen weekdays, with optional per-app, per-category and per-site filter choices. onCreate reads
 * an OffTimeInfo from the intent extras, or builds a one-hour default, and wires the time pickers,
 * name field and day toggles to change that object in place. It also observes FocusTimeViewModel
 * LiveData to build the filter list, and onResume pushes the object's values back into the
 * widgets. Saving goes through handleSaveTapped's checks before saveFocusTime writes to the
 * profile, the cached adapter list and, on an IO coroutine, the repository, which finishes the
 * screen from its callback. The editable CircleProfile's off-time dirty flag is shared state set
 * from many places, and it drives both the Save button and the unsaved-changes prompt on back.
 */
package com.telleria.circlehome.focustime.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Filter
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.binding.DayTimePickersItemBinding
import app.binding.DaysOfWeekBinding
import app.binding.FocusTimeDetailsBinding
import app.ui.bottomsheet.ViewUtils
import com.telleria.circlehome.Constants
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.focustime.viewmodels.FocusTimeViewModel
import com.telleria.circlehome.focustime.viewmodels.FocusTimeViewModelFactory
import com.telleria.circlehome.logic.FragmentSyncTask
import com.telleria.circlehome.model.BedTimeInfo
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.ui.DayToggleHelper
import com.telleria.circlehome.ui.ProfileSyncFragment
import com.telleria.circlehome.ui.TimePickerActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AlertDialogHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.OffTimeRewardHelper
import com.telleria.circlehome.ui.utils.SimpleTextWatcher
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import listener.FocusTimeItemToggleListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

class FocusTimeDetailsActivity : TimePickerActivity() {
    /**
     * Handles back presses while a background task runs. onBackPressed dereferences it with !!
     * whenever backgroundTask is non-null and not cancelled, so the two fields have to be set
     * together.
     */
    private var loadingDialog: ProfileSyncFragment? = null

    /**
     * Built lazily by the factory from the injected repositories. The first access must therefore
     * come after appComponent.inject in onCreate, or the lateinit repositories throw.
     */
    private val focusTimeViewModel: FocusTimeViewModel by viewModels {
        FocusTimeViewModelFactory(this, mFocusTimeRepo, mFilterRepo)
    }

    /**
     * Assigned in createContentView. dayPickerBinding and daysOfWeekBinding are nested bindings
     * taken from this one, so all three refer to a single inflated view tree.
     */
    lateinit var focusTimeDetailsBinding: FocusTimeDetailsBinding

    lateinit var dayPickerBinding: DayTimePickersItemBinding

    lateinit var daysOfWeekBinding: DaysOfWeekBinding

    /**
     * Set in onCreate from the optional settings binding. It must be assigned before either
     * LiveData observer fires, because setupFocusTimeList and bindOptionalSettings both use it.
     */
    private lateinit var focusTimeRv: RecyclerView

    /**
     * Both repositories are filled by appComponent.inject in onCreate and passed into the view
     * model factory. mFocusTimeRepo is also read directly in saveFocusTime.
     */
    @Inject
    lateinit var mFocusTimeRepo: FocusTimeRepository

    @Inject
    lateinit var mFilterRepo: FilterRepository

    /**
     * The focus time being edited. Pickers, toggles, the name field and the filter switch all
     * change this one instance in place, and most methods dereference it with !!, so it must be
     * non-null once onCreate has run.
     */
    private var offTimeInfo: OffTimeInfo? = null
    /**
     * A snapshot copy taken in onCreate after any copy or default setup. onBackPressed copies it
     * back into offTimeInfo to undo edits on leaving. Because the cached adapter list may hold the
     * same instance as offTimeInfo, that restore reverts the list entry too.
     */
    private var originalOffTimeInfo: OffTimeInfo? = null
    /**
     * Comes from the EXTRA_OFFTIMEID extra and is -1 when the extra is missing. It is -123 in copy
     * mode, and it is replaced by the server id after a successful add.
     */
    private var offTimeId = 0
    private var backgroundTask: FragmentSyncTask? = null
    /**
     * Maps a minute-picker index to the minute it shows, filled from Constants.minuteLabels. An
     * index whose label does not parse as an integer gets no entry.
     */
    private var idxToMinuteMap: HashMap<Int, Int>? = null
    /**
     * The title restored when the fragment back stack empties. updateTitleForEdit switches it to
     * the edit title.
     */
    private var titleResId = R.string.setfocustime
    /**
     * Created on first use by showConflictDialog and then reused for later conflicts.
     */
    private var conflictDialog: ConflictDialog? = null

    override fun getLayoutResId(): Int = R.layout.activity_focustimedetails

    /**
     * Back handling runs in a fixed order. A running task hands the press to the loading dialog.
     * Otherwise, if there are unsaved changes, the confirm-save screen opens instead of leaving.
     * Only when neither applies is the default back behaviour used, which pops a shown fragment or
     * finishes.
     */
    override fun onBackPressed() {
        val task = backgroundTask
        if (task != null && !task.isCancelled) {
            loadingDialog!!.handleBackPress()
            return
        }
        if (!handleUnsavedChanges()) {
            // Edits are restored only when no fragment is on the back stack, so popping the search
            // fragment keeps them. The restore copies the original's fields into the same
            // offTimeInfo instance.
            if (!backStackEntries) offTimeInfo!!.copy(originalOffTimeInfo)
            super.onBackPressed()
        }
    }

    /**
     * True while FocusTimeFragment, or any other fragment, is on the back stack. It hides Save and
     * skips the unsaved-changes prompt.
     */
    private val backStackEntries: Boolean
        get() = supportFragmentManager.backStackEntryCount > 0

    /**
     * Sets up the toolbar. Save goes to handleSaveTapped, and the back button goes through
     * onBackPressed so the unsaved-changes check still applies.
     */
    override fun initViews() {
        applyToolbarConfig(
            ToolbarConfig()
                .setTitleRes(R.string.setfocustime)
                .setDoneRes(R.string.save)
                .setTitleColor(R.color.text_primary_over_light)
        )
        actionIconView.visibility = View.GONE
        // The done view acts as the Save button. After setup its visibility is driven by
        // updateDirtyState and the back stack listener.
        doneView.visibility = View.VISIBLE
        doneView.setTextColor(getColor(R.color.secondary))
        doneView.setOnClickListener { handleSaveTapped() }
        backButton.setOnClickListener { onBackPressed() }
    }

    /**
     * Inflates the layout once and caches the nested day picker and weekday bindings. The root
     * returned here becomes the screen's content.
     */
    override fun createContentView(): View {
        focusTimeDetailsBinding = FocusTimeDetailsBinding.inflate(layoutInflater)
        dayPickerBinding = focusTimeDetailsBinding.containerDayTimePickers
        daysOfWeekBinding = dayPickerBinding.daysofweekcontainer
        return focusTimeDetailsBinding.root
    }

    /**
     * Runs the save checks in order, and the first failure shows a toast or conflict dialog and
     * returns. The checks are: valid time range, valid name, unused name, at least one day,
     * weekday bed time overlap, weekend bed time overlap, then overlap with another focus time.
     * Only when all pass does it show the save alert or save directly.
     */
    private fun handleSaveTapped() {
        AppLog.logDebug(logTag, "handleSaveTapped mOffTimeInfo=$offTimeInfo")
        val applicationContext = applicationContext
        if (!isValidTimeRange()) {
            Toast.makeText(applicationContext, R.string.toast_focustimeentervalidtimes, Toast.LENGTH_SHORT).show()
            return
        }
        // Trims characters up to and including the space character from both ends, which matches
        // Java's String.trim.
        val name = editText.text.toString().trim { it <= ' ' }
        if (!Validation.isValidName(name)) {
            Toast.makeText(applicationContext, R.string.toast_entervalidfocustimename, Toast.LENGTH_SHORT).show()
            return
        }
        val currentProfile = CircleProfile.getEditableInstance(applicationContext)
        val cache = CacheMediator.getInstance()
        // The name is written into offTimeInfo before the availability check because that check
        // reads it from the object. A taken name therefore stays set on offTimeInfo after the
        // toast.
        offTimeInfo!!.name = name
        if (!cache.checkOffTimeNameAvailableInAdapterList(offTimeInfo)) {
            Toast.makeText(applicationContext, R.string.toast_focustimenametaken, Toast.LENGTH_SHORT).show()
            return
        }
        // A focus time with no weekday selected is rejected here.
        if (offTimeInfo!!.applicableDayCount <= 0) {
            Toast.makeText(applicationContext, R.string.toast_focustimeselectoneday, Toast.LENGTH_SHORT).show()
            return
        }
        // The bed time ids passed here are found again inside ConflictDialog, which appends the
        // profile's weekday and weekend bed times to its lookup list.
        if (currentProfile.checkBedTimeWeekdayOverlap(offTimeInfo)) {
            showConflictDialog(this, currentProfile.bedTimeInfoWeekday.id, name)
            return
        }
        if (currentProfile.checkBedTimeWeekendOverlap(offTimeInfo)) {
            showConflictDialog(this, currentProfile.bedTimeInfoWeekend.id, name)
            return
        }
        // The overlapping id is only treated as a conflict if it resolves to an entry in the
        // cached adapter list. An id with no matching entry yields null, and saving continues.
        val overlappingId = cache.getOverlappingOffTimeIdFromAdapterList(offTimeInfo, applicationContext)
        val conflictingOffTime = cache.getOffTimeByIdFromAdapterList(overlappingId)
        AppLog.logDebug(
            logTag,
            "handleSavedTapped: Trying to find conflicting off time with id $overlappingId, $conflictingOffTime"
        )
        if (conflictingOffTime != null) {
            showConflictDialog(this, overlappingId, name)
            return
        }
        // showSaveAlertIfNeeded returns true when it has shown the dialog, and that dialog's
        // buttons call saveFocusTime themselves. This keeps the save from running twice.
        if (!showSaveAlertIfNeeded()) {
            saveFocusTime()
        }
    }

    // the start time must be before the end time on the same day
    private fun isValidTimeRange(): Boolean {
        // For a focus time, bedTime holds the start and awakeTime holds the end.
        val bedTime = offTimeInfo!!.bedTimeCalendarObject
        val awakeTime = offTimeInfo!!.awakeTimeCalendarObject
        val startHour = bedTime[Calendar.HOUR_OF_DAY]
        val startMinute = bedTime[Calendar.MINUTE]
        val endHour = awakeTime[Calendar.HOUR_OF_DAY]
        val endMinute = awakeTime[Calendar.MINUTE]
        var isValid = true
        // Valid when the start hour is before the end hour, or the hours match and the start
        // minute is earlier. For example, 9:30–9:45 passes and 9:45–9:30 fails. 22:00–06:00 fails
        // because a range may not cross midnight, and equal start and end times fail too.
        if (startHour <= endHour && (startHour != endHour || startMinute < endMinute)) {
            AppLog.logDebug(
                logTag,
                String.format(
                    Locale.getDefault(), "valid time TRUE start time %s:%s, end time %s:%s",
                    startHour, startMinute, endHour, endMinute
                )
            )
        } else {
            AppLog.logDebug(
                logTag,
                String.format(
                    Locale.getDefault(), "valid time FALSE start time %s:%s, end time %s:%s",
                    startHour, startMinute, endHour, endMinute
                )
            )
            isValid = false
        }
        return isValid
    }

    /**
     * Binds the "allow apps" switch. Flipping it marks the edit dirty, tells the view model
     * whether filters apply, stores applyFilters on offTimeInfo, and shows or hides the filter
     * list.
     */
    private fun bindAllowAppsToggle() {
        val allowAppsToggle = findViewById<SwitchCompat>(R.id.allowAppsToggle)
        // The initial state is set before the listener is attached, so loading the saved value
        // does not mark the screen dirty.
        allowAppsToggle.isChecked = offTimeInfo!!.applyFilters

        // update the dirty flag of the profile
        val currentProfile = CircleProfile.getEditableInstance(applicationContext)
        // updateDirtyState(true) only takes effect once saveEnabled is true, but the
        // setOffTimeDirtyFlag(true) call below sets the profile flag regardless.
        allowAppsToggle.setOnCheckedChangeListener { _, isChecked ->
            updateDirtyState(true)
            currentProfile.setOffTimeDirtyFlag(true)
            focusTimeViewModel.ensureFilters(isChecked)
            val focusTimeListRv: RecyclerView = findViewById(R.id.focusTimeListRv)
            if (isChecked) {
                offTimeInfo!!.applyFilters = true
                focusTimeListRv.visibility = View.VISIBLE
            } else {
                offTimeInfo!!.applyFilters = false
                focusTimeListRv.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the "showFocusTimeSaveAlert" preference, which defaults to "true". Any stored value
     * other than exactly "true" suppresses the alert.
     */
    private val shouldShowSaveAlert: Boolean
        get() {
            val store = CircleMediaDatabase.get(applicationContext)
            val storedValue = store.getValue("showFocusTimeSaveAlert", "true")
            return "true" == storedValue
        }

    /**
     * OK just dismisses the dialog. "Do not show" stores "false" under "showFocusCategoryAlert",
     * and the category toggle listener checks that key before calling this again.
     */
    private fun showCategoryAddedDialog(item: FocusTimeItem) {
        val title = getString(R.string.category_added_title, item.name)
        val message = getString(R.string.category_added_msg, item.name)

        AlertDialogHelper.showAlertWithListeners(
            this,
            title,
            message,
            R.string.ok,
            R.string.do_not_show,
            { dialog, _ ->
                dialog.dismiss()
            },
            { dialog, _ ->
                val store = CircleMediaDatabase.get(applicationContext)
                store.storeValue("showFocusCategoryAlert", "false")
                dialog.dismiss()
            }
        )
    }

    /**
     * Returns true and opens the confirm-save screen with request code 28 when the profile is
     * dirty and no fragment is shown. The user's choice comes back through the 28 branch of
     * onActivityResult.
     */
    private fun handleUnsavedChanges(): Boolean {
        val currentProfile = CircleProfile.getEditableInstance(applicationContext)
        if (currentProfile.isOffTimeDirty && !backStackEntries) {
            val confirmSaveIntent = ViewUtils.getConfirmSaveIntent(this@FocusTimeDetailsActivity)
            startActivityForResult(confirmSaveIntent, 28)
            return true
        }
        return false
    }

    /**
     * Reuses a single ConflictDialog, which itself dismisses any dialog it showed before.
     */
    private fun showConflictDialog(mA: Activity, conflictId: Int, lastFocusName: String) {
        if (conflictDialog == null) {
            conflictDialog = ConflictDialog()
        }
        conflictDialog!!.show(mA, conflictId, lastFocusName)
    }

    /**
     * Returns true when the alert was shown, in which case saving happens from the buttons. Both
     * buttons save, and the second one also stores "false" so the alert is not shown again.
     */
    private fun showSaveAlertIfNeeded(): Boolean {
        if (shouldShowSaveAlert) {
            val message = getString(R.string.focustime_alert_save_msg)
            AlertDialogHelper.showAlertWithMessage(
                this, R.string.focustime_alert_title, message,
                R.string.ok, R.string.do_not_show,
                { dialog, _ ->
                    saveFocusTime()
                    dialog.dismiss()
                },
                { dialog, _ ->
                    val store = CircleMediaDatabase.get(applicationContext)
                    store.storeValue("showFocusTimeSaveAlert", "false")
                    saveFocusTime()
                    dialog.dismiss()
                }
            )
            return true
        }
        return false
    }

    /**
     * Replaces the activity container with a FocusTimeFragment and adds it to the back stack under
     * a tag. The back stack listener then switches to the search title and hides Save, and back
     * pops it.
     */
    private fun showFocusTimeFragment() {
        val weakFocusTime = WeakReference(FocusTimeFragment())
        if (weakFocusTime.get() != null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.frag_fadein,
                    R.anim.frag_fadeout,
                    R.anim.frag_fadein,
                    R.anim.frag_fadeout
                )
                .replace(R.id.activitycontainer, weakFocusTime.get()!!, "SCH_SEARCHFRAG_TAG")
                .addToBackStack("SCH_SEARCHFRAG_TAG")
                .commit()
        }
    }

    /**
     * Used by the back stack listener while a fragment is shown.
     */
    private fun setSearchToolbar() {
        applyToolbarConfig(ToolbarConfig().setTitleRes(R.string.filter_search_title))
    }

    /**
     * Restores the create or edit title once the back stack is empty again.
     */
    private fun updateToolbarTitle() {
        applyToolbarConfig(ToolbarConfig().setTitleRes(titleResId))
    }

    /**
     * Only a false argument changes anything: it switches to the edit title and shows the delete
     * button. onResume passes saveEnabled and sets it to true afterwards, so only the first resume
     * can enter edit mode, and only when EXTRA_ENABLESAVE was false or missing.
     */
    private fun updateTitleForEdit(isNew: Boolean) {
        if (!isNew) {
            titleResId = R.string.editfocustime
            titleView.text = getString(R.string.editfocustime)
            dayPickerBinding.btnDelete.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a new adapter every time savedItemsLiveData emits. Its filter works over the given
     * items with no placeholder row, and its toggle listener pushes each switch change to the view
     * model.
     */
    private fun setupFocusTimeList(items: List<FocusTimeItem>) {
        val adapter = object : FocusTimeAdapter() {
            override fun getFilter(): Filter {
                return object : FocusTimeAdapter.FocusTimeFilter(items) {
                    override fun getPlaceholderItem(): FocusTimeItem? {
                        return null
                    }
                }
            }

            override fun getCheckListener(): FocusTimeItemToggleListener {
                return object : FocusTimeItemToggleListener {
                    override fun onToggle(
                        holder: RecyclerView.ViewHolder,
                        item: FocusTimeItem,
                        isChecked: Boolean
                    ) {
                        // The new state is written onto the item before dispatching, so the view
                        // model calls see the changed item.
                        item.enabled = isChecked
                        // Rows of view type 2 go to the category calls, type 1 to the app calls
                        // and type 3 to the custom-site toggle, each with false as the last
                        // argument. Any other view type opens the search fragment instead.
                        when (holder.itemViewType) {
                            2 -> {
                                if (isChecked) {
                                    focusTimeViewModel.allowCategory(item, false)
                                    // Show dialog when allowing category if enabled (default)
                                    val store = CircleMediaDatabase
                                        .get(applicationContext)
                                    val storedValue = store.getValue(
                                        "showFocusCategoryAlert",
                                        "true"
                                    )
                                    // The category-added dialog appears unless the user earlier
                                    // chose "do not show".
                                    if (storedValue == "true") {
                                        showCategoryAddedDialog(item)
                                    }
                                } else {
                                    focusTimeViewModel.blockCategory(item, false)
                                }
                            }
                            1 -> {
                                if (isChecked) {
                                    focusTimeViewModel.allowApp(item, false)
                                } else {
                                    focusTimeViewModel.blockApp(item, false)
                                }
                            }
                            3 -> {
                                focusTimeViewModel.toggleCustomSite(item, isChecked, false)
                            }
                            else -> {
                                showFocusTimeFragment()
                            }
                        }
                        // Runs after every toggle, whichever branch was taken above.
                        focusTimeViewModel.initAppsList()
                    }
                }
            }
        }
        // Stable ids are enabled before the adapter is attached and filled.
        adapter.setHasStableIds(true)
        focusTimeRv.adapter = adapter
        adapter.updateItems(items)
    }

    /**
     * Runs each time focusTimeLiveData emits. It shows the description with clickable links, sets
     * the list's visibility from applyFilters, adds a divider and asks the view model to
     * initialise the apps list.
     */
    private fun bindOptionalSettings() {
        val optionalSettings = dayPickerBinding.optionalSettings
        optionalSettings.txtFocusTimeDesc.setText(R.string.focustime_desc)
        optionalSettings.txtFocusTimeDesc.movementMethod = LinkMovementMethod.getInstance()
        dayPickerBinding.optionalSettings.root.visibility = View.VISIBLE
        optionalSettings.allowAppsToggle.isChecked = offTimeInfo!!.applyFilters
        focusTimeRv.isNestedScrollingEnabled = false
        // The list is visible only while the allow-apps switch is on, matching what the switch
        // listener does on later changes.
        focusTimeRv.visibility = if (optionalSettings.allowAppsToggle.isChecked) View.VISIBLE else View.GONE
        addDividerDecoration(focusTimeRv)

        focusTimeViewModel.initAppsList()
    }

    /**
     * Adds a vertical divider drawn with the line_divider drawable. A null drawable would throw at
     * the !! below.
     */
    private fun addDividerDecoration(view: RecyclerView) {
        val dividerItemDecoration = DividerItemDecoration(
            applicationContext,
            DividerItemDecoration.VERTICAL
        )
        val categoryDivider = getDrawable(R.drawable.line_divider)
        dividerItemDecoration.setDrawable(categoryDivider!!)
        view.addItemDecoration(dividerItemDecoration)
    }

    /**
     * Reads the original intent extra rather than offTimeId, which a successful add replaces with
     * the server id. RESULT_OK is set only in copy mode (-123), and every other save finishes
     * without setting a result here.
     */
    private fun finishWithOffTimeResult() {
        if (intent.getIntExtra("com.telleria.circlehome.EXTRA_OFFTIMEID", -1) == -123) {
            setResult(RESULT_OK)
        }
        finish()
    }

    /**
     * The message includes the profile name. Delete calls deleteOffTime with both checks off, so
     * the deletion happens at once, while Cancel does nothing.
     */
    private fun showDeleteConfirmation() {
        AlertDialogHelper.showAlertWithListeners(
            this, getString(R.string.areyousure),
            applicationContext.getString(
                R.string.focustime_alert_delete_msg,
                CircleProfile.getEditableInstance(this).name
            ),
            R.string.delete, R.string.cancel,
            { _, _ ->
                deleteOffTime(checkAffectedRewards = false, doIndexCheck = false)
            },
            { _, _ ->
            }
        )
    }

    /**
     * The delete button calls this with both flags true. If the affected-rewards prompt returns
     * true, deletion stops. Otherwise the confirmation dialog appears, and its Delete button, like
     * the request-43 result path, calls back with both flags false to do the actual removal.
     */
    private fun deleteOffTime(checkAffectedRewards: Boolean = true, doIndexCheck: Boolean = true) {
        AppLog.logDebug(logTag, "deleteOffTime onClick $offTimeInfo")
        if (checkAffectedRewards) {
            if (OffTimeRewardHelper.promptAffectedRewards(
                    this,
                    offTimeInfo!!.id
                )
            ) return
        }
        if ((doIndexCheck)) {
            showDeleteConfirmation()
        } else {
            // Removal happens in this order: disable the entry, record it as deleted and update
            // and sync rewards, remove it from the profile and the cached adapter list, set the
            // dirty flag, set the result, then delete it in the repository.
            offTimeInfo!!.isEnabled = false
            OffTimeRewardHelper.setDeletedOffTime(offTimeInfo!!)
            OffTimeRewardHelper.updateOffTimeReward(
                applicationContext, offTimeInfo!!
            )
            OffTimeRewardHelper.syncOffTimeRewards(this, applicationContext)

            // We are deleting
            val currentProfile = CircleProfile.getEditableInstance(applicationContext)

            // remove the offtime
            currentProfile.removeOffTime(offTimeId)

            // remove the offtime from the adapter list
            val cache = CacheMediator.getInstance()
            cache.removeOffTimeFromAdapterList(offTimeId)

            // make sure the dirty flag for profile has been set
            currentProfile.setOffTimeDirtyFlag(true)

            // return the deleted off time to the caller
            val data = Intent()
            // Callers read the deleted OffTimeInfo back from this exact extra key.
            data.putExtra("com.telleria.circlehome.EXTRA_OFFTIMEDELTED", offTimeInfo)
            setResult(RESULT_OK, data)

            val ftViewModel = focusTimeViewModel
            // When the view model holds no focus time, this returns before the repository call and
            // finish. The local removal and result above have already taken effect.
            val focusTimeDiff = ftViewModel.focusTimeLiveData.value ?: return
            FocusTimeRepository.deleteFocusTime(
                applicationContext,
                focusTimeDiff,
                object : FocusTimeRepository.FocusTimeUpdatedListener {
                    override fun onFocusTimeUpdated(id: Int, focusTimeName: String) {
                        // The screen closes only after the repository reports that the delete
                        // finished.
                        finish()
                    }
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The bindings used right after this line must already have been assigned during
        // super.onCreate, and injection must come before the view model's first use.
        super.onCreate(savedInstanceState)
        (application as CircleHomeApplication).appComponent.inject(this)
        focusTimeRv = dayPickerBinding.optionalSettings.focusTimeList

        findViewById<TextView>(R.id.txtTime).visibility = View.GONE

        scrollView.setFadingEdgeLength(resources.getDimension(R.dimen.view_fade_h).toInt())

        // grab the profile object so I can figure out if I should display save
        // and delete buttons in the actionbar
        val currentProfile = CircleProfile.getEditableInstance(applicationContext)

        // maps each minute picker index to the minute value it shows
        idxToMinuteMap = HashMap()
        // Labels that fail to parse are logged and skipped rather than stopping setup.
        for (i in Constants.minuteLabels.indices) {
            try {
                val minute = Constants.minuteLabels[i].toInt()
                idxToMinuteMap!![i] = minute
            } catch (e: NumberFormatException) {
                AppLog.logInfo(logTag, "NumberFormatException")
            }
        }
        // When the extra is missing this starts false, so edits are not counted as dirty until
        // onResume sets it to true.
        saveEnabled = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_ENABLESAVE", false)
        loadingDialog = null
        backgroundTask = null

        val extras = intent

        val stringResMessage = extras.getStringExtra("com.telleria.circlehome.EXTRA_MESSAGE")
        var actionTitle: String? = stringResMessage
        if (stringResMessage == null || stringResMessage.trim { it <= ' ' }.isEmpty()) {
            actionTitle = getString(R.string.focustime) // default to focustime
        }

        // A null value here means a new focus time is being created. The default is built further
        // down.
        offTimeInfo =
            extras.getSerializableExtra("com.telleria.circlehome.EXTRA_FOCUSTIME") as OffTimeInfo?
        offTimeId = extras.getIntExtra("com.telleria.circlehome.EXTRA_OFFTIMEID", -1)
        val mOffTimeID = offTimeId
        AppLog.logDebug(logTag, "onCreate mOffTimeId=$mOffTimeID")
        originalOffTimeInfo = null

        val applicationContext = applicationContext

        // The view model learns the id before any observer is registered.
        focusTimeViewModel.setTimeId(offTimeId)

        // An id of -123 means a copy of the selected focus time is created
        // rather than editing the existing one.
        if (offTimeId == -123) {
            AppLog.logDebug(logTag, "Copying values from existing focus time")
            // The source is looked up by the first affected profile's pid and by idString parsed
            // as an integer. A non-numeric idString would throw NumberFormatException.
            val existingProfileId = offTimeInfo!!.affectedProfiles[0].pidAsInt
            val existingFocusTimeId = offTimeInfo!!.idString.toInt()

            // runBlocking holds the main thread until the view model returns the stored focus
            // time. The !! throws if none is found.
            val existing = runBlocking {
                focusTimeViewModel.getFocusTime(existingProfileId, existingFocusTimeId)
            }!!
            // The loaded values are copied into the intent's object, which then gets a fresh id
            // from the cache so that saving adds a new entry instead of updating the source.
            offTimeInfo!!.copy(existing.mapToOffTimeInfo())
            offTimeInfo!!.id = CacheMediator.getInstance().getNextOffTimeId(applicationContext)
            // The source's saved filters are loaded into the view model off the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                focusTimeViewModel.showDefaultsAndSavedFilters(existing.filters)
            }
        }
        val editableProfile = CircleProfile.getEditableInstance(this)
        // Determine if displaying an existing Focus Time or
        // creating a new one
        if (offTimeInfo == null) {
            originalOffTimeInfo = null
            offTimeInfo = OffTimeInfo(this, editableProfile.ageCategory)

            // create a new date, and another that is one hour ahead
            val cal = Date()
            val quarterMinute = UiHelper.floorMinuteToQuarter(cal.minutes)
            cal.minutes = quarterMinute
            val cal2 = cal.clone() as Date
            val hour = cal.hours
            cal2.hours = hour + 1
            // default the start and end time.
            offTimeInfo!!.bedTime = cal
            offTimeInfo!!.awakeTime = cal2

            offTimeInfo!!.isEnabled = true

            // The id is offTimeId, which is -1 when the intent carried no id.
            offTimeInfo!!.id = offTimeId
        }

        // The snapshot is taken after copying or defaulting, so a back press restores the loaded
        // state rather than an empty one.
        if (originalOffTimeInfo == null) {
            originalOffTimeInfo = OffTimeInfo(offTimeInfo)
        }

        val adapterList = CacheMediator.getInstance().cachedAdapterOffTimeList

        // keep the adapter list entry in sync with the edited off time
        val offTimeInfoIdx = adapterList.indexOf(offTimeInfo)

        if (offTimeInfoIdx > -1 && offTimeId != -123) {
            adapterList[offTimeInfoIdx] = offTimeInfo
        }

        // observe filtered list
        focusTimeViewModel.savedItemsLiveData.observe(this) {
            setupFocusTimeList(it)
        }

        // observe off time
        focusTimeViewModel.focusTimeLiveData.observe(this) {
            bindOptionalSettings()
        }

        // Writes the flag to the profile directly and then through updateDirtyState. Before
        // saveEnabled is true, that second call resets the profile flag to false even when the
        // value is true.
        focusTimeViewModel.dirtyLiveData.observe(this) {
            val profile = CircleProfile.getEditableInstance(applicationContext)
            profile.setOffTimeDirtyFlag(it)
            updateDirtyState(it)
        }

        // Uses the default arguments, so the rewards prompt and then the confirmation dialog come
        // before any deletion.
        val deleteListener = View.OnClickListener {
            deleteOffTime()
        }

        dayPickerBinding.btnDelete.setOnClickListener(deleteListener)
        // A freshly opened screen starts clean, with Save hidden.
        updateDirtyState(false)

        val lblNights = findViewById<TextView>(R.id.txtNights)
        val txtStartTime = findViewById<TextView>(R.id.txtStartTime)
        val txtEndTime = findViewById<TextView>(R.id.txtEndTime)
        lblNights.text = getString(R.string.days)
        txtStartTime.setText(R.string.focustimestart)
        txtEndTime.text = getString(R.string.focustimestop)

        // The picker's minute is an index that idxToMinuteMap turns into a real minute.
        // Calendar.set fixes the date to the year 2000, month index 1 and day 1, so only the hour
        // and minute matter, and seconds and milliseconds keep their current values.
        startTimePicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            val pickerTime = Calendar.getInstance()
            val minuteIdx = minute
            var calMinute: Int = idxToMinuteMap!![minuteIdx]!!
            pickerTime[2000, 1, 1, hourOfDay] = calMinute
            AppLog.logDebug(logTag, "number picker start calMinute:$calMinute")
            // The new start is written into offTimeInfo and the label is refreshed. Dirty is only
            // marked once saveEnabled is true.
            if (offTimeInfo != null) {
                offTimeInfo!!.bedTime = pickerTime.time

                // display the new time
                dayPickerBinding.txtStartTimeLabel.text = UiHelper.formatTimeStamp(
                    pickerTime, applicationContext
                )
                updateDirtyState(true)
            }
        }

        // Mirrors the start picker, writing the end time into awakeTime.
        endTimePicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            val pickerTime = Calendar.getInstance()
            val minuteIdx = minute
            var calMinute: Int = idxToMinuteMap!![minuteIdx]!!
            AppLog.logDebug(logTag, "number picker end calMinute:$calMinute")
            pickerTime[2000, 1, 1, hourOfDay] = calMinute
            if (offTimeInfo != null) {
                offTimeInfo!!.awakeTime = pickerTime.time
                dayPickerBinding.txtEndTimeLabel.text = UiHelper.formatTimeStamp(
                    pickerTime, applicationContext
                )
                updateDirtyState(true)
            }
        }

        // Display the offtime NAME
        editText = findViewById(R.id.etFocusTimeName)
        // The Done action hides the keyboard and consumes the event, and any other action is left
        // to default handling.
        editText.setOnEditorActionListener { v, actionId, _ ->
            AppLog.logDebug(
                logTag,
                "mETOffTimeName.setOnEditorActionListener actionId: $actionId"
            )
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UiHelper.hideKeyboard(v.context, editText)
                editText.requestLayout()
                true
            } else {
                false
            }
        }
        // The name is set before the watcher is attached, so loading it does not mark the screen
        // dirty.
        editText.setText(offTimeInfo?.name)
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateDirtyState(true)
            }
        })
        // The buttons are listed Sunday first, the same order ConflictDialog uses to index its
        // seven-entry days array.
        val toggleButtons = arrayOf(
            daysOfWeekBinding.toggleSun,
            daysOfWeekBinding.toggleMon,
            daysOfWeekBinding.toggleTue,
            daysOfWeekBinding.toggleWed,
            daysOfWeekBinding.toggleThu,
            daysOfWeekBinding.toggleFri,
            daysOfWeekBinding.toggleSat
        )
        for (toggleButton in toggleButtons) {
            // Each toggle reads the current day flags, lets DayToggleHelper compute the updated
            // array from the tapped button, and writes it back to offTimeInfo.
            toggleButton.setOnCheckedChangeListener { button, isChecked ->
                updateDirtyState(true)
                val isEnabled = BooleanArray(7)
                offTimeInfo!!.getApplicableDays(isEnabled)

                val updatedDays = DayToggleHelper.updateDayState(
                    applicationContext, isEnabled,
                    button, isChecked
                )
                // change the offtime
                offTimeInfo!!.setApplicableDays(updatedDays)
            }
        }
        // While a fragment is shown, Save is hidden and the search title is used. When the stack
        // empties, the title is restored and Save reappears only if the profile is still dirty.
        supportFragmentManager.addOnBackStackChangedListener {
            if (backStackEntries) {
                doneView.visibility = View.GONE
                setSearchToolbar()
            } else {
                updateToolbarTitle()
                doneView.visibility =
                    if (currentProfile.isOffTimeDirty) View.VISIBLE else View.GONE
            }
        }

        // The switch is bound last, after offTimeInfo has been settled.
        bindAllowAppsToggle()

    }

    /**
     * Request 28 comes from handleUnsavedChanges. RESULT_OK runs the full save flow. Otherwise the
     * cancel flag, which defaults to true when missing, clears the dirty state and finishes, while
     * false keeps the user here. A null data with a non-OK result does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            28 -> {
                // User attempts to exit with unsaved focus time.
                if (resultCode == RESULT_OK) {
                    handleSaveTapped()
                } else if (data != null) {
                    val cancelClicked = data.getBooleanExtra(
                        "com.telleria.circlehome.EXTRA_CANCELCLICKED",
                        true
                    )
                    if (cancelClicked) {
                        //  If user clicks Exit w/o Saving, clear the dirty state.
                        val currentProfile = CircleProfile.getEditableInstance(
                            applicationContext
                        )
                        currentProfile.setOffTimeDirtyFlag(false)
                        finish()
                    } else {
                        // User chose not to exit. Do nothing.
                    }
                }
            }
            // On RESULT_OK, a confirmed delete goes straight to deletion with both checks off, and
            // otherwise saveFocusTime(false) saves without the rewards prompt. Any other result
            // code is ignored.
            43 -> {
                val isDeleting = data != null &&
                        data.getBooleanExtra("com.circlemediia.circlehome.EXTRA_CONFIRMDELETE", false)
                AppLog.logDebug(
                    logTag,
                    "onActivityResult confirm reward affected focus time: isDeleting: $isDeleting"
                )
                if (resultCode == Activity.RESULT_OK) {
                    if (isDeleting) {
                        deleteOffTime(checkAffectedRewards = false, doIndexCheck = false)
                    } else {
                        saveFocusTime(false)
                    }
                }
            }
        }
    }

    /**
     * Pushes offTimeInfo into the pickers, labels and day toggles on every resume. Listeners fired
     * by these updates only mark the screen dirty if saveEnabled is already true.
     */
    override fun onResume() {
        super.onResume()
        val applicationContext = applicationContext
        updateTitleForEdit(saveEnabled)

        val bedTimeStart = offTimeInfo!!.bedTimeCalendarObject
        startTimePicker.currentHour = bedTimeStart[Calendar.HOUR_OF_DAY]
        // The minute picker takes an index. It gets the raw minute when UiHelper.isFeatureDisabled
        // is true, and otherwise the quarter-hour index from getQuarterHourIndex.
        startTimePicker.currentMinute =
            if (UiHelper.isFeatureDisabled(applicationContext)) {
                bedTimeStart[Calendar.MINUTE]
            } else {
                UiHelper.getQuarterHourIndex(bedTimeStart[Calendar.MINUTE])
            }
        dayPickerBinding.txtStartTimeLabel.text = UiHelper.formatTimeStamp(
            bedTimeStart, applicationContext
        )
        val bedTimeEnd = offTimeInfo!!.awakeTimeCalendarObject
        endTimePicker.currentHour = bedTimeEnd[Calendar.HOUR_OF_DAY]
        endTimePicker.currentMinute =
            if (UiHelper.isFeatureDisabled(applicationContext)) {
                bedTimeEnd[Calendar.MINUTE]
            } else {
                UiHelper.getQuarterHourIndex(bedTimeEnd[Calendar.MINUTE])
            }
        dayPickerBinding.txtEndTimeLabel.text = UiHelper.formatTimeStamp(
            bedTimeEnd, applicationContext
        )

        //Set all the toggle buttons
        val toggleButtons = arrayOf(
            daysOfWeekBinding.toggleSun,
            daysOfWeekBinding.toggleMon,
            daysOfWeekBinding.toggleTue,
            daysOfWeekBinding.toggleWed,
            daysOfWeekBinding.toggleThu,
            daysOfWeekBinding.toggleFri,
            daysOfWeekBinding.toggleSat
        )
        val isEnabled = BooleanArray(7)
        offTimeInfo!!.getApplicableDays(isEnabled)
        // The toggles are set from the same Sunday-first array that getApplicableDays fills.
        DayToggleHelper.setupToggleButtons(applicationContext, toggleButtons, isEnabled)

        // after the initial setup, we can update the dirty state
        saveEnabled = true
    }

    /**
     * Gates dirty tracking. It is read from EXTRA_ENABLESAVE in onCreate, set to true at the end
     * of onResume, and passed to updateTitleForEdit.
     */
    private var saveEnabled = false

    /**
     * Marks the screen dirty only when both isDirty and saveEnabled are true. Any other
     * combination clears the profile flag and hides Save. Save also stays hidden while a fragment
     * is on the back stack.
     */
    private fun updateDirtyState(isDirty: Boolean) {
        val currentProfile = CircleProfile.getEditableInstance(
            applicationContext
        )
        if (isDirty && saveEnabled) {
            currentProfile.setOffTimeDirtyFlag(true)
            if (!backStackEntries) {
                doneView.visibility = View.VISIBLE
            }
        } else {
            currentProfile.setOffTimeDirtyFlag(false)

            doneView.visibility = View.GONE
        }
    }

    /**
     * With updateLocal true, the affected-rewards prompt can stop the save, and the request-43
     * path passes false to skip it. The repository add or update runs on an IO coroutine, while
     * the profile and adapter list updates at the end run immediately without waiting for it.
     */
    private fun saveFocusTime(updateLocal: Boolean = true) {
        if (updateLocal) {
            if (OffTimeRewardHelper.promptAffectedRewards(this)) return
        }
        val applicationContext = applicationContext
        // update the reward list
        OffTimeRewardHelper.updateOffTimeReward(
            applicationContext,
            offTimeInfo ?: OffTimeInfo(applicationContext, "")
        )
        val currentProfile = CircleProfile.getEditableInstance(this.applicationContext)
        val isEnabled = BooleanArray(7)
        offTimeInfo!!.getApplicableDays(isEnabled)
        lifecycleScope.launch(Dispatchers.IO) {
            // The id is read inside the coroutine, and no stored focus time for it means this is
            // an add rather than an update.
            val focusTimeId = offTimeInfo!!.id
            val focusTime = mFocusTimeRepo
                .readFocusTimeForCurrentProfile(focusTimeId)
            if (focusTime == null) {
                // add
                focusTimeViewModel.updateFromOffTime(
                    applicationContext, currentProfile.pidAsInt, offTimeInfo!!
                )
                // The diff is taken only after updateFromOffTime has applied offTimeInfo to the
                // view model. The !! below throws if it is null.
                val focusTimeDiff = focusTimeViewModel.getFocusTimeDiff()
                // The repository observes its request on the main thread.
                withContext(Dispatchers.Main) { FocusTimeRepository.addFocusTime(applicationContext,
                    currentProfile.pidAsInt,
                    focusTimeDiff!!,
                    object : FocusTimeRepository.FocusTimeUpdatedListener {
                        override fun onFocusTimeUpdated(
                            serverId: Int,
                            focusTimeName: String
                        ) {
                            // After an add, the server id replaces the local id in offTimeInfo and
                            // offTimeId before the screen finishes.
                            offTimeInfo?.id = serverId
                            offTimeId = serverId
                            finishWithOffTimeResult()
                        }
                    }) }
            } else {
                // update
                focusTimeViewModel.updateFromOffTime(
                    applicationContext, currentProfile.pidAsInt, offTimeInfo!!
                )
                val focusTimeDiff = focusTimeViewModel.getFocusTimeDiff()
                withContext(Dispatchers.Main) { FocusTimeRepository.updateFocusTime(applicationContext,
                    currentProfile.pidAsInt,
                    focusTimeDiff!!,
                    object : FocusTimeRepository.FocusTimeUpdatedListener {
                        override fun onFocusTimeUpdated(
                            serverId: Int,
                            focusTimeName: String
                        ) {
                            // After an update, the screen finishes and then off-time rewards are
                            // synced.
                            finishWithOffTimeResult()
                            OffTimeRewardHelper.syncOffTimeRewards(
                                this@FocusTimeDetailsActivity,
                                applicationContext
                            )
                        }
                    }) }
            }
        }
        // These local updates run before the repository callback has arrived.
        currentProfile.addOrUpdateOffTime(offTimeInfo!!)
        // remove the empty-state placeholder (id -678) from the adapter list
        val adapterList = CacheMediator.getInstance().cachedAdapterOffTimeList
        CacheMediator.getInstance().addOrUpdateOffTimeToAdapterList(offTimeInfo)
        // The loop keeps the last entry with id -678, and only that entry is removed.
        var empty: OffTimeInfo? = null
        for (list in adapterList) {
            if (list.id == -678) {
                AppLog.logInfo(logTag, "saveOffTime removed empty state")
                empty = list
            }
        }
        adapterList.remove(empty)
        // Leaves the profile marked dirty after the local update.
        currentProfile.setOffTimeDirtyFlag(true)
    }

    // Dialog shown when existing start and end time overlaps with new one
    private inner class ConflictDialog {
        /**
         * Looks up the conflicting entry by id among the cached off times plus the profile's
         * weekday and weekend bed times, and the last match wins. If nothing matches, it falls
         * back to an empty BedTimeInfo. It fills a custom layout with the conflict's name, days
         * and time, then replaces any dialog already showing.
         */
        fun show(mA: Activity, conflictId: Int, lastFocusName: String) {
            val applicationContext = applicationContext
            val secCol = ContextCompat.getColor(applicationContext, R.color.secondary)
            val profile = CircleProfile.getEditableInstance(applicationContext)
            val cache = CacheMediator.getInstance()
            val offTimeList =
                ArrayList<BedTimeInfo?>(cache.cachedAdapterOffTimeList)
            offTimeList.add(profile.bedTimeInfoWeekday)
            offTimeList.add(profile.bedTimeInfoWeekend)
            var conflict = BedTimeInfo()
            for (offTime in offTimeList) {
                if (offTime == null || conflictId != offTime.id) continue
                conflict = offTime
            }
            val conflictName: String
            val conflictTypeName: String
            val name = conflict.type
            // The weekday and weekend bed time types get localized names and the bed time label,
            // and every other type keeps its own name and is labelled as a focus time.
            if (name == "bedtime_weekday") {
                conflictName = getString(R.string.offtimename_weekdaybedtime)
                conflictTypeName = getString(R.string.bedtime)
            } else if (name == "bedtime_weekend") {
                conflictName = getString(R.string.offtimename_weekendbedtime)
                conflictTypeName = getString(R.string.bedtime)
            } else {
                conflictName = conflict.name
                conflictTypeName = getString(R.string.focustime)
            }
            // This writes the display name back into the matched object, so a bed time entry in
            // the profile or cache keeps the localized name afterwards.
            conflict.name = conflictName
            val builder = AlertDialog.Builder(mA, R.style.MyAlertDialogStyle)
            builder.setTitle(R.string.focustimeconflict_title)
            val inflater = layoutInflater
            val layout = inflater.inflate(R.layout.dialog_focustimeconflict, null)
            val txtOTName = layout.findViewById<TextView>(R.id.txtOffTimeConflictMsg)
            val txtOTMon = layout.findViewById<TextView>(R.id.txtOffTimeConflictMon)
            val txtOTTue = layout.findViewById<TextView>(R.id.txtOffTimeConflictTue)
            val txtOTWed = layout.findViewById<TextView>(R.id.txtOffTimeConflictWed)
            val txtOTThu = layout.findViewById<TextView>(R.id.txtOffTimeConflictThu)
            val txtOTFri = layout.findViewById<TextView>(R.id.txtOffTimeConflictFri)
            val txtOTSat = layout.findViewById<TextView>(R.id.txtOffTimeConflictSat)
            val txtOTSun = layout.findViewById<TextView>(R.id.txtOffTimeConflictSun)
            val txtOTTime = layout.findViewById<TextView>(R.id.txtOffTimeConflictTime)
            val txtOTFocusName = layout.findViewById<TextView>(R.id.txtOffTimeConflictName)
            builder.setView(layout)

            // Add the buttons
            builder.setPositiveButton(R.string.ok) { dialogInterface, _ ->
                // User clicked OK button
                dialogInterface.dismiss()
            }

            // Set up the focus time dialog conflict message
            var strMsg = UiHelper.replaceResourceText(
                applicationContext, R.string.offtimeconflictmsg,
                R.string.offtimeconflictmsg_replace, lastFocusName
            )
            // The message template first takes the new focus time's name and then has its name
            // placeholder replaced with the conflict's type label.
            strMsg = strMsg.replace(getString(R.string.textreplace_name), conflictTypeName)
            txtOTName.text = strMsg
            val days = arrayOf(txtOTSun, txtOTMon, txtOTTue, txtOTWed, txtOTThu, txtOTFri, txtOTSat)
            // Find out what days the Focus Time takes place
            val isEnabled = BooleanArray(7)
            conflict.getApplicableDays(isEnabled)
            val grayOutCol = resources.getColor(R.color.secondary_variant)
            // Indices 0 to 6 run Sunday to Saturday, matching the days array. Days the conflict
            // covers use the secondary color, and the rest are grayed out.
            for (idx in 0..6) {
                if (isEnabled[idx]) {
                    days[idx].setTextColor(secCol)
                } else {
                    days[idx].setTextColor(grayOutCol)
                }
            }
            val bedTIme = conflict.bedTimeCalendarObject
            val offTimeStart = UiHelper.formatTimeStamp(
                bedTIme,
                applicationContext
            )
            val awakeTime = conflict.awakeTimeCalendarObject
            val offTimeEnd = UiHelper.formatTimeStamp(
                awakeTime,
                applicationContext
            )
            // Shows the conflict's start and end as one formatted range.
            txtOTTime.text = "$offTimeStart - $offTimeEnd"
            txtOTFocusName.text = conflict.name
            // Any dialog still held in alertDialog is dismissed first, so only one conflict dialog
            // is on screen at a time.
            if (alertDialog != null) {
                alertDialog!!.dismiss()
                alertDialog = null
            }
            alertDialog = builder.create()
            alertDialog!!.show()
        }
    }

	companion object {
		/**
		 * Tag used by every AppLog call in this class.
		 */
		private val logTag = FocusTimeDetailsActivity::class.java.canonicalName
	}

}
